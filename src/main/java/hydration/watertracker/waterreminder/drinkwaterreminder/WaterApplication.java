/*
 * Sets up the process in order: RxJava's purge setting before any RxJava class loads, MultiDex
 * before onCreate, then Crashlytics on a background thread and one CrashHandler as the default
 * handler.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder;

import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.f;

import hydration.watertracker.waterreminder.core.CrashHandler;

import io.fabric.sdk.android.Fabric;

public class WaterApplication extends Application {

    static {
        // Set in a static block so it is in place before RxJava reads it when its schedulers first
        // load.
        System.setProperty("rx2.purge-enabled", "false");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        WaterApplication.initAnalytics(this);
        // Checked so a second CrashHandler is not installed when one is already the default.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext()));
        }
        f.a("YOUR_TEST_DEVICE_HASH");
    }
    public static void initAnalytics(Context context){
        // Initialization runs on a low-priority background thread
        new Thread(){
            @Override
            public void run() {
                super.run();
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                Fabric.with(context, new Crashlytics());
            }
        }.start();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate touches classes from secondary dex
        // files.
        MultiDex.install(this);
    }
}
