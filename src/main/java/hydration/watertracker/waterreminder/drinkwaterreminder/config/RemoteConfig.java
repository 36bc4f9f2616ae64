/*
 * Reads integer and string settings from two sources: the "common_config" JSON string held by
 * ConfigManager, and the remote config JSON cached in AdPreferences. getConfigInt asks
 * ConfigManager first, but only while isUseRemoteConfig reports true. It then falls back to the
 * cached JSON and finally to the caller's default. The typed getters just fix a key and a default.
 * The cached JSON's "use_remote_config" flag therefore gates the first source for every integer
 * lookup.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.config;

import android.content.Context;
import android.text.TextUtils;

import com.cc.promote.data.AdPreferences;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.northpark.config.ConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfig {

    /**
     * Returns 0 when neither config source holds "rate_mode".
     */
    public static int getRateMode(Context context) {
        return getConfigInt(context, "rate_mode", 0);
    }

    /**
     * SendFCMJobService multiplies this factor by a random 0..59 to get a delay in seconds, so the
     * default 10 gives at most 590 s.
     */
    public static int getSyncServerDelay(Context context) {
        return getConfigInt(context, "sync_server_delay", 10);
    }

    // Milliseconds the start screen shows before it moves on.
    public static int getSplashShowTime(Context context) {
        return getConfigInt(context, "splash_show_time", 3500);
    }

    /**
     * The "setting" JSON of the cached remote config, "" when there is none.
     */
    public static String getSetting(Context context) {
        String json = AdPreferences.getRemoteConfigJson(context);
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        try {
            return new JSONObject(json).optString("setting", "");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * True unless the cached JSON holds "use_remote_config" with a value other than 1. A missing
     * or unparsable cache, or a missing key, keeps it true; for example {"use_remote_config":0}
     * gives false.
     */
    public static boolean isUseRemoteConfig(Context context) {
        boolean useRemoteConfig = true;
        String json = AdPreferences.getRemoteConfigJson(context);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("use_remote_config")) {
                    int int_flag = jsonObject.optInt("use_remote_config", 1);
                    useRemoteConfig = (int_flag == 1);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return useRemoteConfig;
    }

    /**
     * A key present in common_config wins even if the cached JSON also has it. optInt returns
     * dft_value when the stored value is not a number.
     */
    public static int getConfigInt(Context context, String key, int dft_value) {
        if (isUseRemoteConfig(context)) {
            try {
                ConfigManager manager = ConfigManager.getInstance();
                String cc_config = manager.getString("common_config");
                // An empty common_config, or one without the key, falls through to the cached
                // JSON.
                if (!TextUtils.isEmpty(cc_config)) {
                    JSONObject config = new JSONObject(cc_config);
                    if (config.has(key)) {
                        return config.optInt(key, dft_value);
                    }
                }
            } catch (Throwable e) {
                // Any failure, including one from ConfigManager, is logged and handled like a
                // miss.
                ThrowableExtension.printStackTrace(e);
            }
        }

        String json = AdPreferences.getRemoteConfigJson(context);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // No has() check is needed here, since optInt returns dft_value for a missing key.
                return jsonObject.optInt(key, dft_value);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return dft_value;
    }
}
