// Stand-in for the Dropbox Core SDK (2.0-beta API: DbxFiles, DbxUsers, client.files), which no
// registry serves, and for the Dropbox server, which cannot be reached here. A small working
// replacement of the classes the app calls: "Dropbox" is a folder on the device,
// files/dropbox/<account>/, holding each uploaded file and its revision; sign-in (android.Auth)
// completes the sign-in the user starts and registers a token for the local account.
package com.dropbox.core.android;

import android.content.Context;
import android.content.Intent;

import com.dropbox.core.LocalDropbox;

public class Auth {

    /** Opens the sign-in screen for the app key; its token is then read with getOAuth2Token. */
    public static void startOAuth2Authentication(Context context, String appKey) {
        LocalDropbox.init(context);
        AuthActivity.result = null;
        // The sign-in screen here finishes at once with no user step; the real call opens the
        // Dropbox app or a browser for approval.
        Intent intent = new Intent(context, AuthActivity.class).putExtra(AuthActivity.EXTRA_APP_KEY, appKey);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The token of the sign-in that has just completed, or null when none has; it is handed out
     * once, so a later resume does not link again after an unlink.
     */
    public static String getOAuth2Token() {
        String token = AuthActivity.result;
        AuthActivity.result = null;
        return token;
    }
}
