package update;

import android.content.Context;
import android.content.SharedPreferences;

import com.cc.promote.data.AdPreferences;

/**
 * The app-update notice the promotion config brings (JSON with "url_market"), kept under
 * "updateinfoCode" in the promotion library's preferences.
 */
public class UpdatePrefs {
    public static SharedPreferences getPreferences(Context context) {
        return AdPreferences.getPreferences(context);
    }

    /**
     * Null when no update notice is stored.
     */
    public static String getUpdateInfo(Context context) {
        return getPreferences(context).getString("updateinfoCode", null);
    }
}
