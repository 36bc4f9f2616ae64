/*
 * Two static checks, each reading its source on every call: the remote delay value decides whether
 * the send job waits, and the debug flag in AppPreferences decides whether send errors are
 * reported.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.utils;

import android.content.Context;

import hydration.watertracker.waterreminder.drinkwaterreminder.config.RemoteConfig;

/**
 * App-wide switches for the push-server sync, read from the remote config and the settings.
 */
public class AppConfig {

    /**
     * The send job waits a random multiple of "sync_server_delay" seconds; a delay of 0 or less
     * turns the wait off.
     */
    public static boolean isDelayEnabled(Context context) {
        return RemoteConfig.getSyncServerDelay(context) > 0;
    }

    /**
     * Send errors are reported to analytics except in debug mode, where they would only mix the
     * developer's own tries into the numbers.
     */
    public static boolean shouldReportError(Context context) {
        return !AppPreferences.getInstance(context).isDebug();
    }
}
