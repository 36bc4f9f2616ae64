/*
 * Keeps two static fields that are written through the Companion singleton. onResume sets the
 * foreground flag, and onPause clears it and records the wall-clock time in milliseconds.
 */
package manager;

/**
 * Notes when the hub comes to the front and leaves it: whether it is on show, and when it last
 * went to the background.
 */
public final class LifecycleMonitor {
    public static final Companion Companion = new Companion();

    private static boolean inForeground;
    /**
     * Zero until the first onPause.
     */
    private static long lastPauseTime;

    private LifecycleMonitor() {
    }

    public static final class Companion {
        private Companion() {
        }

        public void onResume() {
            inForeground = true;
        }

        public void onPause() {
            inForeground = false;
            lastPauseTime = System.currentTimeMillis();
        }
    }
}
