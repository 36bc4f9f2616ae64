/*
 * The launch value is the current wall-clock time in epoch milliseconds.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.utils;

/**
 * The value the hub records for each launch: the time it started.
 */
public class LaunchUtils {
    public static long getLaunchValue() {
        return System.currentTimeMillis();
    }
}
