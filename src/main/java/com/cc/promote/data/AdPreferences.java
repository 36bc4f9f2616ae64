/*
 * Wraps one private SharedPreferences file under fixed key names. Every setter writes with apply,
 * which updates the in-memory copy at once and writes to disk later, so a read in the same process
 * straight after a write sees the new value. Keys never written read as defaults: 0 for numbers,
 * "" for strings, -1 for the consent state and UNKNOWN for the consent status.
 */
package com.cc.promote.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.mopub.common.privacy.ConsentStatus;

import java.io.File;

/**
 * The promote library's stored settings: the config fetched by DownloadService, the interstitial
 * and splash counters, the card ad switches and the consent state.
 */
public class AdPreferences {
    /**
     * Changing this name would leave everything already stored behind, including the consent
     * decision.
     */
    private static final String PREFS_NAME = "promote_ad_prefs";

    /**
     * Every accessor goes through here; any Context of the app reaches the same file.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // App identity, saved by AdStarter

    public static void setAppName(Context context, String appName) {
        getPrefs(context).edit().putString("app_name", appName).apply();
    }

    public static void setApkPackage(Context context, String apkPackage) {
        getPrefs(context).edit().putString("apk_package", apkPackage).apply();
    }

    /**
     * 0 until the first fetch, so AdStarter starts DownloadService on first run.
     */
    public static long getNextDownloadTime(Context context) {
        return getPrefs(context).getLong("next_download_time", 0);
    }

    /**
     * Called as a fetch starts: the next fetch is due update_interval hours from now (5 until a
     * config has set it).
     */
    public static void resetUpdate(Context context) {
        // The stored interval is in hours. For example, the default 5 gives 5 × 60 × 60 × 1000 =
        // 18,000,000 ms. The 60L literals keep the product a long, so it cannot overflow int.
        long interval = getPrefs(context).getInt("update_interval", 5) * 60L * 60L * 1000L;
        // Stamped when the fetch starts rather than when it ends, so even a fetch that fails waits
        // a full interval before the next try.
        getPrefs(context).edit().putLong("next_download_time", System.currentTimeMillis() + interval).apply();
    }

    // The fetched config, written by DownloadService

    public static int getVersion(Context context) {
        return getPrefs(context).getInt("version", 0);
    }

    public static void setVersion(Context context, int version) {
        getPrefs(context).edit().putInt("version", version).apply();
    }

    public static void setShow(Context context, int show) {
        getPrefs(context).edit().putInt("show", show).apply();
    }

    public static void setUpdateInterval(Context context, int updateInterval) {
        getPrefs(context).edit().putInt("update_interval", updateInterval).apply();
    }

    public static void setMoreApp(Context context, String moreApp) {
        getPrefs(context).edit().putString("moreapp", moreApp).apply();
    }

    public static String getImgAd(Context context) {
        return getPrefs(context).getString("imgad", "");
    }

    public static void setImgAd(Context context, String imgAd) {
        getPrefs(context).edit().putString("imgad", imgAd).apply();
    }

    public static void setTextAd(Context context, String textAd) {
        getPrefs(context).edit().putString("textad", textAd).apply();
    }

    public static String getExitAd(Context context) {
        return getPrefs(context).getString("exitad", "");
    }

    public static void setExitAd(Context context, String exitAd) {
        getPrefs(context).edit().putString("exitad", exitAd).apply();
    }

    public static void setUpdate(Context context, String update) {
        getPrefs(context).edit().putString("update", update).apply();
    }

    public static void setAdType(Context context, int adType) {
        getPrefs(context).edit().putInt("ad_type", adType).apply();
    }

    /**
     * The house ads list (JSON array) that RecommendNativeBanner draws from.
     */
    public static String getSelfAds(Context context) {
        return getPrefs(context).getString("self_ads", "");
    }

    public static void setSelfAds(Context context, String selfAds) {
        getPrefs(context).edit().putString("self_ads", selfAds).apply();
    }

    public static void setExtendsData(Context context, String extendsData) {
        getPrefs(context).edit().putString("extends_data", extendsData).apply();
    }

    /**
     * The remote config JSON is the config's extends_data object (interstitial cap and gap,
     * "splashAd", app settings); "" until a fetch has stored one.
     */
    public static String getRemoteConfigJson(Context context) {
        // Reads the same key that setExtendsData writes, so both names refer to one stored value.
        return getPrefs(context).getString("extends_data", "");
    }

    /**
     * Folder for the images DownloadService caches, under the app's files folder.
     */
    public static String getCacheDir(Context context) {
        // Only builds the path; the folder is not created here.
        return new File(context.getFilesDir(), "promote_ads").getAbsolutePath();
    }

    /**
     * Whether the house ad for a package was already shown in the given ad type.
     */
    public static boolean isAdShown(Context context, String packageName, int adType) {
        // The key joins the type and the package. For example, type 2 and package com.example.app
        // give ad_shown_2_com.example.app. A key that is not set reads false.
        return getPrefs(context).getBoolean("ad_shown_" + adType + "_" + packageName, false);
    }

    // Card ad switches

    /**
     * Off by default: a tap on the particles would tear the card down without closing its screen.
     */
    public static boolean isCloseOnEffectsClick(Context context) {
        return getPrefs(context).getBoolean("close_on_effects_click", false);
    }

    public static boolean isRefreshEnabled(Context context) {
        // Defaults to on when the switch has never been stored.
        return getPrefs(context).getBoolean("card_refresh_enabled", true);
    }

    // Consent, kept by ConsentManager

    /**
     * -1 undecided, 1 consent dialog needed, 0 not needed.
     */
    public static int getConsentState(Context context) {
        return getPrefs(context).getInt("consent_state", -1);
    }

    public static void setConsentState(Context context, int state) {
        getPrefs(context).edit().putInt("consent_state", state).apply();
    }

    public static ConsentStatus getConsentStatus(Context context) {
        // Stored as the enum constant's name; a missing key falls back to UNKNOWN's name.
        String name = getPrefs(context).getString("consent_status", ConsentStatus.UNKNOWN.name());
        try {
            return ConsentStatus.valueOf(name);
        } catch (IllegalArgumentException e) {
            // A stored name that matches no ConsentStatus constant also reads as UNKNOWN instead
            // of throwing.
            return ConsentStatus.UNKNOWN;
        }
    }

    public static void setConsentStatus(Context context, ConsentStatus status) {
        // status must not be null, because name() is called on it.
        getPrefs(context).edit().putString("consent_status", status.name()).apply();
    }
}
