/*
 * Builds an AlertDialog whose three buttons map one to one onto the callback, reports a cancel
 * (back key or outside touch) as Close, and reports onShown once the dialog is on screen.
 */
package rating;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;

import ratingcallback.RateCallback;

/**
 * Asks the user whether they like the app and would rate it: "Like" and "Rate" both lead on to
 * the store (the callback decides), "Close" or back closes it.
 */
public class RateDialog {
    private final CharSequence title;

    /**
     * A null title shows the default one.
     */
    public RateDialog(CharSequence title) {
        this.title = title;
    }

    public void show(Activity activity, final RateCallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title != null ? title : activity.getString(R.string.hub_rate_title))
                .setMessage(R.string.hub_rate_message)
                .setPositiveButton(R.string.hub_rate_rate, (d, which) -> callback.onRateClicked())
                .setNeutralButton(R.string.hub_rate_like, (d, which) -> callback.onLikeClicked())
                .setNegativeButton(R.string.hub_rate_close, (d, which) -> callback.onCloseClicked())
                .setOnCancelListener(d -> callback.onCloseClicked())
                .create();
        // Set on the built dialog, because AlertDialog.Builder takes no show listener.
        dialog.setOnShowListener(d -> callback.onShown());
        dialog.show();
    }
}
