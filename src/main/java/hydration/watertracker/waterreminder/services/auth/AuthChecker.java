/*
 * Looks for a Google account already signed in on the device and, when there is none, launches the
 * default sign-in screen from the given activity. A false result therefore means sign-in has just
 * been started, not that it failed.
 */
package hydration.watertracker.waterreminder.services.auth;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Checks the Google sign-in before a cloud operation. When nobody is signed in it starts the
 * sign-in for the activity with request code 0, whose result the activity hands back to the
 * caller's onActivityResult; the operation goes on from there.
 */
public class AuthChecker {

    public static boolean isSignedIn(Activity activity) {
        if (GoogleSignIn.getLastSignedInAccount(activity) != null) {
            return true;
        }
        // Request code 0 is fixed here, so the activity's onActivityResult has to tell this result
        // apart from any other request that also uses 0.
        activity.startActivityForResult(
                GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN).getSignInIntent(), 0);
        return false;
    }
}
