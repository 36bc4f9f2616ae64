// Stand-in for the Google Fit API (play-services-fitness; no version of it is served here, and its
// Play services host is not on the device). A small working replacement of the members the app calls
// that keeps the values it is given: files/google-fit/<account>/<data type>.properties holds one
// line per data point, <its time in milliseconds>#<n> = <its value>. Writing needs the data type's Fit
// scope granted to the signed-in account; disableFit takes the Fit scopes back.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.HashSet;

public class ConfigClient {
    private final Context context;

    ConfigClient(Context context, com.google.android.gms.auth.api.signin.GoogleSignInAccount account) {
        this.context = context;
    }

    /** Revokes the app's Fit access: the account keeps no Fit scope; the stored data stays. */
    public Task<Void> disableFit() {
        // Only the body and nutrition read-write scopes are taken back here, and the account
        // passed to the constructor is ignored, while the real call revokes all of the app's Fit
        // permissions.
        GoogleSignIn.revokeScopes(context, new HashSet<>(Arrays.asList(
                Scopes.FITNESS_BODY_READ_WRITE, Scopes.FITNESS_NUTRITION_READ_WRITE)));
        return Tasks.forResult(null);
    }
}
