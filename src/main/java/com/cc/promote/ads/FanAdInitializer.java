/*
 * Calls i.a on the application context only when the device runs API 17 or later and one of three
 * listed packages is enabled. Success is cached in a static flag, so later calls return true at
 * once.
 */
package com.cc.promote.ads;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.cc.promote.util.PackageChecker;
import com.facebook.ads.i;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class FanAdInitializer {

    private static Boolean initialized;

    /**
     * 初始化Facebook SDK
     * @return 初始化状态:true=已初始化；false=未初始化
     */
    public static boolean initialize(Context context) {
        // Null means not yet done. A failed check or a thrown error leaves it null, so every later
        // call retries.
        if (initialized == null) {
            try {
                if (Build.VERSION.SDK_INT > 16
                        && (PackageChecker.isAppEnabled(context, "com.facebook.katana")
                        || PackageChecker.isAppEnabled(context, "com.facebook.orca")
                        || PackageChecker.isAppEnabled(context, "com.instagram.android"))) {
                    i.a(context.getApplicationContext());
                    initialized = true;
                }
            } catch (Throwable e) {
                ThrowableExtension.printStackTrace(e);
                Log.e("FanAdSdkWrapper", "Init TTADdSdk failed.");
            }
        }
        return initialized != null && initialized;
    }
}
