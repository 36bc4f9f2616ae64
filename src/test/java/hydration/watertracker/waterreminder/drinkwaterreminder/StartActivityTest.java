/*
 * Tests the launcher's splash screen under Robolectric. It checks which screen the splash opens
 * once its delay runs out, that pressing back during the splash opens nothing afterwards, that a
 * loaded full-screen ad lets the splash wait while its window has lost focus and still move on,
 * and that a crash at startup is written to the file log and sent to a report server. Each test
 * begins with freshApp. Time on the main looper moves only through idle, so each timed step of the
 * splash runs at a known point.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder;

import static hydration.watertracker.waterreminder.drinkwaterreminder.HubTestSupport.freshApp;
import static hydration.watertracker.waterreminder.drinkwaterreminder.HubTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;

import com.cc.promote.MoPubInterstitialManager;
import com.mopub.mobileads.MoPubInterstitial;
import com.sun.net.httpserver.HttpServer;

import fullad.FullAdManager;

import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.guide.GuideAnimatorActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /** Starts the launcher, lets the splash run out and returns what it opened. */
    private static Intent splash() {
        // the logo's animation must not move the clock on by itself
        ShadowChoreographer.setPaused(true);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Three seconds into the splash it has not yet started another screen.
        idle(3000);
        assertNull("the splash stays 3.5 s", shadowOf(start).getNextStartedActivity());
        // One more second brings the clock to four seconds in all, past the splash's delay, so the
        // activity is finishing and its next screen has been started.
        idle(1000);
        assertTrue(start.isFinishing());
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void firstRunOpensTheGuideLaterRunsTheHub() throws Exception {
        AppPreferences prefs = freshApp();
        // With the preferences as freshApp leaves them, the splash opens the guide; after first
        // boot is cleared in the same preferences, a second splash opens the hub.
        assertEquals(GuideAnimatorActivity.class.getName(), splash().getComponent().getClassName());
        prefs.setFirstBoot(false);
        assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());
    }

    @Test
    public void backOnTheSplashOpensNothingAfterwards() throws Exception {
        freshApp().setFirstBoot(false);
        ShadowChoreographer.setPaused(true);
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        idle(1000);
        // Back is pressed one second in, well before the delay ends, and then the activity is torn
        // down; five more seconds pass the delay with room to spare.
        start.get().onBackPressed();
        start.pause().stop().destroy();
        idle(5000);
        assertNull(shadowOf(start.get()).getNextStartedActivity());
    }

    @Test
    public void aCachedAdWaitsOutALossOfFocusAndTheSplashStillMovesOn() throws Exception {
        freshApp().setFirstBoot(false);
        // a full ad has loaded before the splash starts
        MoPubInterstitial loaded = new MoPubInterstitial(null, "splash");
        // The interstitial gets a non-null custom-event adapter and is put into the manager held
        // by the FullAdManager singleton, which the comment above calls a loaded full ad.
        ReflectionHelpers.setField(loaded, "mCustomEventInterstitialAdapter", new Object());
        MoPubInterstitialManager ad = new MoPubInterstitialManager();
        ReflectionHelpers.setField(ad, "interstitial", loaded);
        ReflectionHelpers.setField(FullAdManager.getInstance(), "ad", ad);
        try {
            ShadowChoreographer.setPaused(true);
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            start.onWindowFocusChanged(true);
            idle(1000);
            // a dialog of the system covers the window when the ad is due
            start.onWindowFocusChanged(false);
            // Ten seconds without focus, far beyond the splash's usual delay, still start nothing.
            idle(10000);
            assertNull(shadowOf(start).getNextStartedActivity());
            start.onWindowFocusChanged(true);
            idle(100);
            // Once focus returns, 100 ms is enough for the hub to open.
            Intent next = shadowOf(start).getNextStartedActivity();
            // The null check turns a missing start into a failed assertion rather than a
            // NullPointerException.
            assertEquals(MainActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
        } finally {
            // freshApp does not reset FullAdManager, so the ad is cleared here to keep it out of
            // later tests.
            ReflectionHelpers.setField(FullAdManager.getInstance(), "ad", null);
        }
    }

    @Test
    public void aCrashIsWrittenToTheFileLogAndReported() throws Exception {
        freshApp();
        CountDownLatch reported = new CountDownLatch(1);
        // Port 0 lets the system choose a free port, which is read back when the report URL is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only a request that carries a body counts as a report.
            if (exchange.getRequestBody().readAllBytes().length > 0) {
                reported.countDown();
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            LogUtils.setReportUrl(app, "http://127.0.0.1:" + server.getAddress().getPort() + "/errorreport.php");
            // the process starts: the app installs its crash handler
            Thread.setDefaultUncaughtExceptionHandler(null);
            app.onCreate();
            // The handler is called directly with the test's thread, so the crash is reported
            // without any exception actually being thrown.
            Thread.getDefaultUncaughtExceptionHandler()
                    .uncaughtException(Thread.currentThread(), new IllegalStateException("boom at start"));
            // the log is written on the log's own thread, in the order of its messages
            CountDownLatch written = new CountDownLatch(1);
            ((Handler) ReflectionHelpers.getField(LogUtils.getInstance(app), "handler")).post(written::countDown);
            // The posted task runs only after the log messages queued before it, so the crash line
            // is in the file once the latch opens.
            assertTrue(written.await(10, TimeUnit.SECONDS));
            File log = new File(app.getFilesDir(), "share/tracker.log");
            assertTrue(read(log).contains("IllegalStateException: boom at start"));
            // The report is sent from another thread, so the test waits for the server to receive
            // it.
            assertTrue(reported.await(5, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
