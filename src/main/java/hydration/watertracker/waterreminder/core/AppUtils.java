/*
 * Answers questions about installed packages through PackageManager: this app's version name and
 * code, whether another package is installed, and which app is the home screen. It also opens a
 * package's store page. Each lookup turns a not-found failure into a neutral value ("", 0 or
 * false) instead of throwing.
 */
package hydration.watertracker.waterreminder.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

/**
 * Facts about this app and the apps installed beside it.
 */
public class AppUtils {

    public static String getVersionName(Context context) {
        try {
            // A failed lookup of the app's own package becomes "" rather than an exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            // Reads the int versionCode field of PackageInfo; a failed lookup gives 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra details; only whether the lookup throws matters here.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The package of the home screen app, or "" when none is found.
     */
    public static String getLauncherPackageName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // MATCH_DEFAULT_ONLY resolves to the default home activity. When several home apps exist
        // and none is the default, the platform can resolve to its chooser activity instead, and
        // that package is returned.
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null) {
            return "";
        }
        return info.activityInfo.packageName;
    }

    /**
     * Opens the app's page in the store app, or in the browser when there is no store app.
     */
    public static void openStore(Activity activity, String packageName) {
        try {
            // The market: scheme is tried first, then the web page. If neither has a handler, the
            // call does nothing and shows no message.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
