/*
 * Sends the app's widget refresh broadcasts, limited by setPackage to this app's own receivers,
 * and checks whether an Intent has an activity that can handle it.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import hydration.watertracker.waterreminder.core.LogUtils;

import java.util.List;

public class IntentUtils {
    public static void sendAppWidgetUpdate(Context context){
        Intent updateIntent = new Intent("hydration.watertracker.waterreminder.drinkwaterreminder.appwidget.update");
        updateIntent.setPackage(context.getPackageName());
        context.sendBroadcast(updateIntent);
    }

    public static void sendAppWidgetUiUpdate(Context context){
        Intent updateIntent = new Intent("hydration.watertracker.waterreminder.drinkwaterreminder.appwidget.uiupdate");
        updateIntent.setPackage(context.getPackageName());
        context.sendBroadcast(updateIntent);
    }

    /**
     * MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which are the ones
     * an implicit startActivity can launch. Each matching package is logged, and the result is
     * true when at least one activity matched.
     */
    public static boolean isIntentResolvable(Context context,Intent intent){
        PackageManager mPackageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = mPackageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);

        if (resolveInfos!=null && resolveInfos.size()>0){
            for(ResolveInfo resolveInfo:resolveInfos){
                LogUtils.getInstance(context).info("IntentHelper",resolveInfo.activityInfo.packageName);
            }
        }
        return resolveInfos.size() > 0;
    }
}
