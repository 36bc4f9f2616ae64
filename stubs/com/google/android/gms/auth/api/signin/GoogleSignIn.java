// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth). The sign-in service needs Google
// Play services, so this plain local stand-in completes the sign-in the user starts: the sign-in
// screen (internal.SignInHubActivity) signs in this device's local account at once, granting the
// scopes asked for, and the account stays signed in (in the "google_sign_in" preferences) until
// signOut.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public final class GoogleSignIn {
    private static final String PREFS = "google_sign_in";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_SCOPES = "scopes";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** The signed-in account, or null when nobody is signed in. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        String email = prefs.getString(KEY_EMAIL, null);
        if (email == null) {
            return null;
        }
        Set<Scope> scopes = new HashSet<>();
        for (String uri : prefs.getStringSet(KEY_SCOPES, new HashSet<String>())) {
            scopes.add(new Scope(uri));
        }
        // Only the email and granted scopes are set here; the real account also carries an id,
        // display name and tokens.
        return new GoogleSignInAccount(email, scopes);
    }

    /** The account the sign-in screen returned, or a failed task when it returned none. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(SignInHubActivity.EXTRA_ACCOUNT) == null) {
            return Tasks.forException(new ApiException(new Status(12501)));
        }
        Set<Scope> scopes = new HashSet<>();
        if (data.getStringArrayListExtra(SignInHubActivity.EXTRA_SCOPES) != null) {
            for (String uri : data.getStringArrayListExtra(SignInHubActivity.EXTRA_SCOPES)) {
                scopes.add(new Scope(uri));
            }
        }
        // The account holds only the email and scopes from the screen's extras; no server has
        // checked them, unlike a real sign-in result.
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(SignInHubActivity.EXTRA_ACCOUNT), scopes));
    }

    /** Records the sign-in: the account and every scope it granted so far. */
    public static void signIn(Context context, String email, Set<String> scopes) {
        Set<String> granted = new HashSet<>(scopes);
        if (email.equals(prefs(context).getString(KEY_EMAIL, null))) {
            granted.addAll(prefs(context).getStringSet(KEY_SCOPES, new HashSet<String>()));
        }
        prefs(context).edit().putString(KEY_EMAIL, email).putStringSet(KEY_SCOPES, granted).commit();
    }

    /** Takes scopes back from the signed-in account (the account stays signed in). */
    public static void revokeScopes(Context context, Set<String> scopes) {
        Set<String> granted = new HashSet<>(prefs(context).getStringSet(KEY_SCOPES, new HashSet<String>()));
        granted.removeAll(scopes);
        prefs(context).edit().putStringSet(KEY_SCOPES, granted).commit();
    }

    static void signOut(Context context) {
        prefs(context).edit().clear().commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
