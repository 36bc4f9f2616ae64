/*
 * Reads the stored update notice from a private preferences file named update_prefs. getUpdateInfo
 * goes through getPreferences, so both always use the same file.
 */
package update;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored app-update notice (JSON with "url_market", under "updateinfoCode"). Nothing in the
 * support line fetches one, so it stays empty unless written.
 */
public class UpdatePrefs {
    public static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences("update_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Null when no update notice is stored.
     */
    public static String getUpdateInfo(Context context) {
        return getPreferences(context).getString("updateinfoCode", null);
    }
}
