// Stand-in for the Dropbox Core SDK (2.0-beta API: DbxFiles, DbxUsers, client.files), which no
// registry serves, and for the Dropbox server, which cannot be reached here. A small working
// replacement of the classes the app calls: "Dropbox" is a folder on the device,
// files/dropbox/<account>/, holding each uploaded file and its revision; sign-in (android.Auth)
// completes the sign-in the user starts and registers a token for the local account.
package com.dropbox.core.android;

import android.app.Activity;
import android.os.Bundle;

import com.dropbox.core.LocalDropbox;

import java.io.IOException;

/** Completes the sign-in the user started: the device's local account gets a new token. */
public class AuthActivity extends Activity {
    static final String EXTRA_APP_KEY = "com.dropbox.core.android.APP_KEY";
    /** The one account this device signs in with. */
    private static final String LOCAL_ACCOUNT = "Dropbox on this device";

    static volatile String result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalDropbox.init(this);
        try {
            // No approval and no network: every launch hands out a new token for the one local
            // account, and a failed write leaves none.
            result = LocalDropbox.signIn(LOCAL_ACCOUNT);
        } catch (IOException e) {
            result = null;
        }
        finish();
    }
}
