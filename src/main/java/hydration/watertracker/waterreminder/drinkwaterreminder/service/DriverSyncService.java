/*
 * Started service that only logs when it starts and when it is destroyed. START_STICKY asks the
 * system to restart it after it is killed. Any message sent to its handler stops it, and binding
 * returns null.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import hydration.watertracker.waterreminder.core.LogUtils;

public class DriverSyncService extends Service {

    /**
     * Any message on this main-thread handler stops the service, whatever its contents.
     */
    private final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            LogUtils.getInstance(DriverSyncService.this).debug("DriverSyncService","stop auto upload back file server DriverSyncService");
            stopSelf();
        }
    };

    public DriverSyncService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.getInstance(this).debug("DriverSyncService","onStartCommand auto upload backup to google driver");
        // START_STICKY makes the system recreate the service if its process is killed while it is
        // started.
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.getInstance(this).debug("DriverSyncService","auto upload backup to google driver service onDestroy." );
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
