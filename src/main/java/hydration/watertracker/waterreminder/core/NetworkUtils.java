/*
 * Reports whether any network known to ConnectivityManager is connected right now. It returns
 * false when the service is missing, when there are no networks, or when any exception occurs, and
 * it also sends that exception to AnalyticsTracker.
 */
package hydration.watertracker.waterreminder.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class NetworkUtils {
    /**
     * Check the network
     *
     * @return True means the network is available,otherwise the network is unavailable
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {

                NetworkInfo[] info = cm.getAllNetworkInfo();

                if (info != null) {
                    // Scans every network, not only the active one; null entries are skipped, and
                    // the first connected one returns true at once.
                    for (int i = 0; i < info.length; i++) {

                        if (info[i] != null) {
                            if (info[i].isConnected()) {
                                return true;
                            }
                        }
                    }
                }
            }

            return false;
        } catch (Exception e) {
            AnalyticsTracker.logException(context, "NetWorkUtils", e, false);
            ThrowableExtension.printStackTrace(e);
            return false;
        }
    }

}
