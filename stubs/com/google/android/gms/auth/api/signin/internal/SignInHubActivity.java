// Stand-in for Google Sign-In's sign-in screen (play-services-auth): see GoogleSignIn. It completes
// the sign-in the user started: the device's local account is signed in with the scopes asked for,
// and the screen returns it to the caller.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.util.ArrayList;
import java.util.HashSet;

public class SignInHubActivity extends Activity {
    public static final String EXTRA_SCOPES = "com.google.android.gms.auth.api.signin.scopes";
    public static final String EXTRA_ACCOUNT = "com.google.android.gms.auth.api.signin.account";
    /** The one account this device signs in with. */
    private static final String LOCAL_ACCOUNT = "local.account@device";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> scopes = getIntent().getStringArrayListExtra(EXTRA_SCOPES);
        if (scopes == null) {
            scopes = new ArrayList<>();
        }
        // Signs in one fixed local account at once, with no account picker or consent screen,
        // unlike the real sign-in screen.
        GoogleSignIn.signIn(this, LOCAL_ACCOUNT, new HashSet<>(scopes));
        setResult(RESULT_OK, new Intent()
                .putExtra(EXTRA_ACCOUNT, LOCAL_ACCOUNT)
                .putStringArrayListExtra(EXTRA_SCOPES, scopes));
        finish();
    }
}
