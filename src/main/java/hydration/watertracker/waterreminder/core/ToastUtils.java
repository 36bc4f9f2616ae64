/*
 * Shows one toast at a time. Each call cancels the toast kept in the static field, then makes and
 * shows a new one, so rapid calls replace each other and do not queue.
 */
package hydration.watertracker.waterreminder.core;

import android.content.Context;
import android.widget.Toast;

/**
 * The util class for displaying toast
 */
public class ToastUtils {
    private static Toast toast;

    public static void showToast(Context context, String message) {
        showToastWithDuration(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToastWithDuration(Context context, String message, int duration) {
        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(context, message, duration);
        toast.show();
    }

}
