/*
 * Stores the app name and package in preferences, then starts the download service only if the
 * saved next-download time has passed. Any exception from the time check or the service start is
 * printed and swallowed.
 */
package com.cc.promote;

import android.content.Context;
import android.content.Intent;

import com.cc.promote.data.AdPreferences;
import com.cc.promote.service.DownloadService;

public class AdStarter {
    public static void start(Context context, String appName, String apkPackage) {
        AdPreferences.setAppName(context, appName);
        AdPreferences.setApkPackage(context, apkPackage);

        try {
            long currentTime = System.currentTimeMillis();
            long savedTime = AdPreferences.getNextDownloadTime(context);

            // The difference must be strictly positive, so a saved time equal to now does not
            // start the service.
            if (currentTime - savedTime > 0) {
                Intent app = new Intent(context, DownloadService.class);
                context.startService(app);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
