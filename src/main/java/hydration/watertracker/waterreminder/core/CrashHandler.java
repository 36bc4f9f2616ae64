/*
 * Forwards an uncaught exception to LogUtils twice, once to log it and once to report it, and then
 * hands it on to the handler that was the default when this object was built. That chaining lets
 * the platform's normal crash handling still end the process.
 */
package hydration.watertracker.waterreminder.core;

import android.content.Context;

/**
 * Writes an uncaught exception to the app's log and sends the crash report, then lets the
 * handler that was there before end the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context) {
        this.context = context;
        // Captures whatever default handler exists at construction time. The object must therefore
        // be built before it is installed as the default; otherwise previous would be this handler
        // and the chaining would loop.
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            LogUtils.getInstance(context).logException(throwable, true);
            LogUtils.reportThrowable(context, throwable, true);
        } finally {
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }
}
