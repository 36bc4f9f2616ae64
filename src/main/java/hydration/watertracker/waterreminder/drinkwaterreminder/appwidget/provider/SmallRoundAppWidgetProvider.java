/*
 * Turns update broadcasts for the small round widget into queued work for
 * SmallRoundAppWidgetUpdateService. Only the platform's APPWIDGET_UPDATE action and the app's own
 * "appwidget.update" action lead to work; any other action is only logged. The enqueued intent
 * carries nothing, because the service redraws the widget the same way whatever it receives.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.appwidget.provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import hydration.watertracker.waterreminder.drinkwaterreminder.appwidget.service.SmallRoundAppWidgetUpdateService;

public class SmallRoundAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (context == null) {
            return;
        }
        try {
            if (intent != null && intent.getAction() != null) {
                Log.d("SmallRoundAppWidget", intent.getAction());
            }
            // Click and lifecycle broadcasts fall outside this filter, so they never cause a
            // redraw here; a null intent skips the block as well.
            if (intent != null && ( AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())
                                    || "hydration.watertracker.waterreminder.drinkwaterreminder.appwidget.update".equals(intent.getAction()) ) ) {
                ComponentName appWidget = new ComponentName(context, SmallRoundAppWidgetProvider.class);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(appWidget);
                // No placed small round widgets means nothing to update, so the service is not
                // started.
                if(appWidgetIds != null && appWidgetIds.length > 0) {
                    for(int id : appWidgetIds) {
                        Log.d("SmallRoundAppWidget", id+"");
                    }
                    // An empty intent is enough, since the service's onHandleWork never reads its
                    // intent.
                    Intent widgetIntent = new Intent();
                    // Job id 1004 must stay the same for this service on every call and differ
                    // from the rectangle service's 1002.
                    SmallRoundAppWidgetUpdateService.enqueueWork(context,
                            new ComponentName(context.getPackageName(), SmallRoundAppWidgetUpdateService.class.getCanonicalName()),
                            1004,
                            widgetIntent
                    );
                }

            }
        } catch (Exception e ) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
