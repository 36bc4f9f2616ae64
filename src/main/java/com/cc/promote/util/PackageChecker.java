/*
 * Answers whether a package is installed, through a shared singleton that caches each answer by
 * package name. It also checks whether a package's enabled setting is one of two accepted values.
 * Both checks return false on a lookup failure rather than throwing.
 */
package com.cc.promote.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.HashMap;
import java.util.Map;

public class PackageChecker {
    private static PackageChecker instance = null;
    /**
     * Caches true and false alike for the life of the singleton, so a package installed or removed
     * after its first query keeps that first answer.
     */
    private Map<String, Boolean> installedCache = new HashMap<>();

    private PackageChecker() {
    }

    public static synchronized PackageChecker getInstance() {
        if (instance == null) {
            instance = new PackageChecker();
        }

        return instance;
    }

    public boolean isInstalled(Context context, String packageName) {
        if (this.installedCache != null && this.installedCache.containsKey(packageName)) {
            return this.installedCache.get(packageName);
        } else {
            PackageInfo packageInfo = null;

            // Any Exception, such as the lookup failing for an absent package, is dropped
            // silently, and any Error is logged; either way packageInfo stays null and the package
            // is reported and cached as not installed.
            try {
                PackageManager pm = context.getPackageManager();
                packageInfo = pm.getPackageInfo(packageName, 8192);
            } catch (Exception e) {
            } catch (Error e) {
                ThrowableExtension.printStackTrace(e);
            }

            if (packageInfo == null) {
                if (this.installedCache != null) {
                    this.installedCache.put(packageName, false);
                }

                return false;
            } else {
                if (this.installedCache != null) {
                    this.installedCache.put(packageName, true);
                }

                return true;
            }
        }
    }
    //判断该应用是否处于启用状态（默认或已启用）
    public static boolean isAppEnabled(Context context, String packageName) {
        // A null context or package name returns false without calling PackageManager.
        if (context != null && packageName != null) {
            PackageManager packageManager = context.getPackageManager();

            try {
                int enabled = packageManager.getApplicationEnabledSetting(packageName);
                return enabled == 0 || enabled == 1;
            } catch (IllegalArgumentException e) {
                ThrowableExtension.printStackTrace(e);
                return false;
            } catch (Throwable e) {
                ThrowableExtension.printStackTrace(e);
                return false;
            }

        } else {
            return false;
        }
    }
}
