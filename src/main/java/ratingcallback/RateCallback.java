/*
 * RateDialog calls onShown when the dialog appears, and then one of the three click methods for
 * each button press or cancel.
 */
package ratingcallback;

/**
 * What the user did with the rating dialog.
 */
public interface RateCallback {
    void onShown();

    void onLikeClicked();

    void onRateClicked();

    void onCloseClicked();
}
