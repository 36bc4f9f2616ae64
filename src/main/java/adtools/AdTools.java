/*
 * Keeps the process-wide ad switch that AdConfigManager reads, and builds a JSON description of
 * this client. applySetting has to run before isAdEnabled is read; until then the default of true
 * holds.
 */
package adtools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Small helpers the start screen's ads share: the remote ad setting, and a description of this
 * client for the promotion server.
 */
public class AdTools {
    /**
     * Starts true, so ads stay on until a setting turns them off.
     */
    private static boolean adEnabled = true;

    /**
     * The remote setting (JSON) turns the start screen's full-screen ad off with "show_ad": 1,
     * the flag the splash ad config uses; an empty or unreadable setting leaves it on.
     */
    public static void applySetting(Activity activity, String setting) {
        // Reset first, so an empty or unreadable setting turns ads back on even if an earlier call
        // turned them off.
        adEnabled = true;
        if (TextUtils.isEmpty(setting)) {
            return;
        }
        try {
            // A missing key reads as 0 and leaves ads on. For example, {"show_ad":1} gives false
            // and {"show_ad":2} gives true.
            adEnabled = new JSONObject(setting).optInt("show_ad", 0) != 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean isAdEnabled() {
        return adEnabled;
    }

    /**
     * This app, its version, the device's language and country and the Android version, as JSON.
     */
    public static String getClientInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("package", context.getPackageName());
            try {
                info.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                // An unknown package still gets a version key, set to 0, rather than leaving the
                // key out.
                info.put("version", 0);
            }
            info.put("language", Locale.getDefault().getLanguage());
            info.put("country", Locale.getDefault().getCountry());
            info.put("sdk", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If put fails partway, the keys added before the failure are still returned.
        return info.toString();
    }
}
