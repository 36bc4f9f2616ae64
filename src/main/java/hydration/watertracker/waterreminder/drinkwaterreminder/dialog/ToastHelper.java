/*
 * Static helpers that hand a message to ToastUtils, either as given or after resolving a string
 * resource through the context. Nothing is kept between calls.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.dialog;

import android.content.Context;

import hydration.watertracker.waterreminder.core.ToastUtils;

/**
 * Short toasts for dialogs and screens, by text or by string resource. Both go through
 * ToastUtils, so a new toast replaces the one still showing.
 */
public class ToastHelper {

    public static void show(Context context, String message) {
        ToastUtils.showToast(context, message);
    }

    public static void showToast(Context context, int resId) {
        // The id is resolved through the passed context, so that context must still be able to
        // read resources when this is called.
        ToastUtils.showToast(context, context.getString(resId));
    }
}
