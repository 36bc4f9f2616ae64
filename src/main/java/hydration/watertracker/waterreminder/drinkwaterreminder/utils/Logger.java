package hydration.watertracker.waterreminder.drinkwaterreminder.utils;

import com.b.a.a_2;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class Logger {

    public static void logMessage(String message) {
        // Logging is skipped entirely unless io.a.a.a.c.j() returns true.
        if (!io.a.a.a.c.j()) {
            return;
        }
        // Failures while logging are caught so that logging never throws to the caller.
        try {
            a_2.a(message);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static void logException(Throwable e) {
        if (!io.a.a.a.c.j()) {
            return;
        }
        try {
            a_2.a(e);
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }
}
