/*
 * Passes the app name and package from ConfigSource straight to AdStarter.start; it keeps no state
 * and adds no checks.
 */
package config;

import android.content.Context;

import com.cc.promote.AdStarter;

import configsource.ConfigSource;

/**
 * Fetches the remote (house-ad and promotion) config for this app; AdStarter starts the download
 * only once the saved next-download time has passed.
 */
public class ConfigLoader {
    public static void load(Context context, ConfigSource source) {
        AdStarter.start(context, source.appName, source.apkPackage);
    }
}
