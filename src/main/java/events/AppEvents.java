/*
 * Each getInstance call builds a new small object holding the application context. post queues a
 * local broadcast whose action is the event name, delivered only within this process.
 */
package events;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Posts an app event (e.g. "SETTINGFRAGMENT_REMOVEAD_EVENT") as a local broadcast whose action
 * is the event's name, so any screen can listen for it with LocalBroadcastManager.
 */
public class AppEvents {
    private final Context context;

    private AppEvents(Context context) {
        // Keeping the application context means no Activity is held.
        this.context = context.getApplicationContext();
    }

    public static AppEvents getInstance(Context context) {
        return new AppEvents(context);
    }

    public void post(String event) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(event));
    }
}
