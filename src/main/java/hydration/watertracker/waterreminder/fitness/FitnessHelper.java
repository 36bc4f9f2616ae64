/*
 * Static helpers used alongside GoogleFitManager. sendSyncBroadcast addresses FitSyncReceiver
 * directly. The two dialogs offer to install Fit or report a connection error. getSignInOptions
 * fixes the two Fit scopes that connect checks the signed-in account against. The install check
 * and both store links use the Fit package name held here.
 */
package hydration.watertracker.waterreminder.fitness;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;

import hydration.watertracker.waterreminder.core.AppUtils;
import hydration.watertracker.waterreminder.core.DialogHost;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.services.PlayStoreChecker;

/**
 * Google Fit helpers: whether the Fit app is installed, its install and error dialogs, and the
 * broadcast that syncs one day's weight and drinks to Fit.
 */
public class FitnessHelper {
    /**
     * Both the sender and FitSyncReceiver compare against this action.
     */
    public static final String ACTION_SYNC = "hydration.watertracker.waterreminder.fitness.action.SYNC";
    public static final String EXTRA_DATE = "date";

    /**
     * Package name used both for the install check and in the store links.
     */
    private static final String FIT_PACKAGE = "com.google.android.apps.fitness";
    /** ConnectionResult.NETWORK_ERROR */
    private static final int NETWORK_ERROR = 7;

    /**
     * Asks FitSyncReceiver to send the weight and the drinks of the date (yyyy-MM-dd) to Fit; it
     * does nothing unless Fit sync is on.
     */
    public static void sendSyncBroadcast(Context context, String date) {
        // An explicit component, so only FitSyncReceiver gets the broadcast; the action is still
        // set because the receiver checks it.
        Intent intent = new Intent(context, FitSyncReceiver.class);
        intent.setAction(ACTION_SYNC);
        intent.putExtra(EXTRA_DATE, date);
        context.sendBroadcast(intent);
    }

    public static boolean isFitInstalled(Context context) {
        return AppUtils.isAppInstalled(context, FIT_PACKAGE);
    }

    /**
     * Offers to install Fit from the store (or its web page when the store app is missing).
     */
    public static void showInstallDialog(Activity activity, DialogHost dialogHost) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.google_fit)
                .setMessage(R.string.fit_install_tip)
                .setPositiveButton(R.string.fit_install, (d, which) -> openStore(activity))
                .setNegativeButton(R.string.btnCancel, null)
                .create();
        // Handed to dialogHost to show instead of being shown here.
        dialogHost.show(dialog);
    }

    public static void showErrorDialog(Activity activity, int error) {
        // A finishing activity's window is going away, so no dialog is shown.
        if (activity.isFinishing()) {
            return;
        }
        // Example: error 7 shows the network text, while error 4 from a failed sign-in fills 4
        // into the connect-failed text.
        String message = error == NETWORK_ERROR ? activity.getString(R.string.fit_error_network)
                : activity.getString(R.string.fit_error_connect, error);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.google_fit)
                .setMessage(message)
                .setPositiveButton(R.string.btnOK, null)
                .show();
    }

    /** The sign-in that grants writing body (weight) and nutrition (hydration) data. */
    static GoogleSignInOptions getSignInOptions() {
        // connect compares these scopes with the account's granted ones, so adding a scope here
        // sends users who are already connected through sign-in again.
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope(Scopes.FITNESS_BODY_READ_WRITE), new Scope(Scopes.FITNESS_NUTRITION_READ_WRITE))
                .build();
    }

    private static void openStore(Activity activity) {
        Intent intent;
        if (PlayStoreChecker.getInstance().isPlayStoreInstalled(activity)) {
            // The market link is pinned to the store package, so it opens in the store app.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + FIT_PACKAGE));
            intent.setPackage("com.android.vending");
        } else {
            // Without the store app, the web page opens in whatever app handles https links.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + FIT_PACKAGE));
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
