/*
 * An immutable pair, built only through get, holding the app_name string resource and the running
 * package name read from the given context.
 */
package configsource;

import android.content.Context;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;

/**
 * The app as the remote config server knows it: its name and package.
 */
public class ConfigSource {
    public final String appName;
    public final String apkPackage;

    private ConfigSource(String appName, String apkPackage) {
        this.appName = appName;
        this.apkPackage = apkPackage;
    }

    /**
     * Builds a new instance on every call.
     */
    public static ConfigSource get(Context context) {
        return new ConfigSource(context.getString(R.string.app_name), context.getPackageName());
    }
}
