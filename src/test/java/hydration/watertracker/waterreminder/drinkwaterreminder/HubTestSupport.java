package hydration.watertracker.waterreminder.drinkwaterreminder;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hydration.watertracker.waterreminder.core.KeyValueStore;
import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.MemoryCache;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.WaterDbManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.fcm.FcmSender;
import hydration.watertracker.waterreminder.drinkwaterreminder.fcm.FcmStore;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app's screens as Android would for the hub tests; each test starts from a fresh app. */
public final class HubTestSupport {
    private HubTestSupport() {
    }

    /**
     * Drops the singletons that hold the previous test's app and the process-wide hub state; points
     * the push and error-report servers at this machine.
     */
    public static AppPreferences freshApp() {
        dropSingletons();
        state.AppState.currentTab = 1;
        state.AppState.openSource = state.AppState.OpenSource.None;
        Context app = RuntimeEnvironment.getApplication();
        FcmSender.getInstance().setServerUrl(app, "http://127.0.0.1:9/");
        LogUtils.setReportUrl(app, "http://127.0.0.1:9/");
        return AppPreferences.getInstance(app);
    }

    /**
     * Drops the process-wide objects that hold an earlier test's application, its settings or its
     * data, once the work that test handed to other threads has ended.
     */
    public static void dropSingletons() {
        awaitBackgroundWork();
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        ReflectionHelpers.setStaticField(KeyValueStore.class, "instance", null);
        ReflectionHelpers.setStaticField(FcmStore.class, "sInstance", null);
        ReflectionHelpers.setStaticField(LogUtils.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(MemoryCache.class, "instance", ReflectionHelpers.callConstructor(MemoryCache.class));
        // JobIntentService keeps each service's work queue, with the job scheduler of the first
        // application that used it, for the life of the process
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
        // the database stays bound to the application that opened it while its open count is up
        WaterDbManager.getInstance().close();
        ((AtomicInteger) ReflectionHelpers.getStaticField(WaterDbManager.class, "openCounter")).set(0);
        MainActivity.instance = null;
        // work of an earlier test that ended after Robolectric's reset may have made pending
        // intents with its own context; getBroadcast with FLAG_UPDATE_CURRENT would hand them on
        ShadowPendingIntent.reset();
    }

    /**
     * Waits until no other thread runs the app's code: what the app handed to RxJava's threads, its
     * executors and threads of its own has ended. Such work, left running, would make the
     * singletons anew for an application that is gone, and open its database.
     */
    public static void awaitBackgroundWork() {
        // a worker goes from one queued task to the next without the app's code on its stack
        for (int idle = 0, i = 0; idle < 3 && i < 6000; i++) {
            idle = appCodeRunsElsewhere() ? 0 : idle + 1;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static boolean appCodeRunsElsewhere() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("hydration.")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The hub of an onboarded user, past its startup dialogs. */
    public static ActivityController<MainActivity> startHub(Intent intent) {
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setFirstBoot(false);
        prefs.setBoolean("feature_new_cups", false);
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle(1000);
        return hub;
    }

    /** Clicks the hub's tab as a user would. */
    public static void clickTab(MainActivity hub, int position) {
        ViewGroup strip = (ViewGroup) ((TabLayout) hub.findViewById(R.id.main_tab)).getChildAt(0);
        strip.getChildAt(position).performClick();
        idle(500);
    }

    /** The text view under root that shows text, or null. */
    public static TextView withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The settings tab's row with this title, or null. */
    public static View settingsRow(MainActivity hub, String title) {
        RecyclerView list = hub.findViewById(R.id.setting_list2);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), title) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
