/*
 * Appends timestamped error entries to one string stored under the Errors key in KeyValueStore,
 * and can delete that string.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.developer;

import android.content.Context;

import hydration.watertracker.waterreminder.core.KeyValueStore;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ErrorLogger {

    public static void logError(Context context, String methodName, String message,
                                String description) {
        KeyValueStore prefs = KeyValueStore.getInstance(context);
        // Each call adds a new Errors header after the old text, then one entry: a local timestamp
        // line, then method, message and description separated by tabs.
        String errors = prefs.getString("Errors") + " Errors:\n";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        prefs.putString("Errors",
                errors + format.format(Calendar.getInstance().getTime()) + "\n" +
                        methodName + "\t"
                        + message + "\t" + description + "\n");
    }

    public static void clearErrors(Context context) {
        KeyValueStore prefs = KeyValueStore.getInstance(context);
        prefs.remove("Errors");
    }
}
