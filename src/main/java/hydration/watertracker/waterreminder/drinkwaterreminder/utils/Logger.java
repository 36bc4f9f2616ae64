/*
 * Forwards log messages and exceptions to Crashlytics, but only once Fabric is initialized. Errors
 * thrown by the reporting call are printed rather than propagated, so callers never fail because
 * of logging.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.utils;

import com.crashlytics.android.Crashlytics;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import io.fabric.sdk.android.Fabric;

public class Logger {

    public static void logMessage(String message) {
        // Logging is skipped entirely unless Fabric has been started.
        if (!Fabric.isInitialized()) {
            return;
        }
        // An exception thrown inside Crashlytics is printed and swallowed.
        try {
            Crashlytics.log(message);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static void logException(Throwable e) {
        if (!Fabric.isInitialized()) {
            return;
        }
        try {
            Crashlytics.logException(e);
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }
}
