/*
 * Relays broadcasts for the rectangle widget to RectangleAppWidgetUpdateService as queued
 * background work. When a context and an intent are present and at least one rectangle widget is
 * placed, onReceive copies the incoming action and any "cup_id" extra into a new intent for the
 * service. It tags that intent with the first widget id and enqueues it under job id 1002. The
 * service picks what to draw from the action, so each click action set on the widget's views comes
 * back through this path.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.appwidget.provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import hydration.watertracker.waterreminder.drinkwaterreminder.appwidget.service.RectangleAppWidgetUpdateService;

public class RectangleAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class runs its own dispatch first (onUpdate, onDeleted and so on); the
        // forwarding below then happens for every action, including the standard update broadcast.
        super.onReceive(context, intent);
        Log.d("RectangleAppWidget", "onReceive");
        if (context == null) {
            return;
        }
        try {
            if (intent != null && intent.getAction() != null) {
                Log.d("RectangleAppWidget", intent.getAction());
            }
            if (intent != null) {
                ComponentName appWidget = new ComponentName(context, RectangleAppWidgetProvider.class);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(appWidget);
                // With no placed widgets there is nothing to redraw, so no work is enqueued.
                if(appWidgetIds != null && appWidgetIds.length > 0) {
                    for(int id : appWidgetIds) {
                        Log.d("RectangleAppWidget", id+"");
                    }
                    // Forward the action and the clicked cup to the update service
                    Intent widgetIntent = new Intent(context, RectangleAppWidgetUpdateService.class);
                    if (intent.getAction() != null) {
                        widgetIntent.setAction(intent.getAction());
                    }
                    // Only the first id is passed, but the service updates by provider
                    // ComponentName, so every placed instance gets the same views.
                    widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[0]);
                    // The extra is copied only when present; without it the service reads the
                    // default 0, which recordCupIntake treats as "no cup" and so records nothing.
                    if (intent.hasExtra("cup_id")) {
                        widgetIntent.putExtra("cup_id", intent.getIntExtra("cup_id", 0));
                    }
                    // JobIntentService expects one job id per service class, so 1002 must stay
                    // fixed for this service and differ from the small round widget's 1004.
                    RectangleAppWidgetUpdateService.enqueueWork(
                            context,
                            new ComponentName(context.getPackageName(), RectangleAppWidgetUpdateService.class.getCanonicalName()),
                            1002,
                            widgetIntent
                    );

                }
            }
        } catch (Exception e ) {
            // Any failure is only printed, so a bad broadcast never crashes the receiver.
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }
}
