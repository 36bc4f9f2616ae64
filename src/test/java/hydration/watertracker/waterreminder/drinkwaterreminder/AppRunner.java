/*
 * Walks the app screen by screen from its launcher intent, following each activity's next start up
 * to eight times. Each activity is captured soon after it starts, then given ten more seconds. If
 * it started another activity, the walk moves on to that one. Otherwise the walk captures a
 * showing dialog and every tab page. Captures share one counter, so the PNG names sort in the
 * order they were taken; show both draws the view and prints its texts.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.fcm.FcmSender;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the program as Android would, with Robolectric as its host: the manifest's launcher
 * activity on a fresh app, the splash left to run out, then each activity it starts in turn. Each
 * screen reached is written to target/screens/ as a PNG and its visible texts are printed.
 * Not a test: the README's start command runs it (-Donboarded=true marks onboarding done first).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {

    /**
     * The path is relative to the working directory the run starts in.
     */
    private final File dir = new File("target/screens");
    /**
     * Numbers the captures from 1 across the whole run.
     */
    private int shots;

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the push and error-report servers: this machine
        FcmSender.getInstance().setServerUrl(app, "http://127.0.0.1:9/");
        LogUtils.setReportUrl(app, "http://127.0.0.1:9/");
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case;
        // if it is absent, first boot is left as it is.
        if (Boolean.getBoolean("onboarded")) {
            AppPreferences.getInstance(app).setFirstBoot(false);
        }
        // Old screenshots are deleted, so each run's files start from 1 with no leftovers.
        dir.mkdirs();
        for (File old : dir.listFiles()) {
            old.delete();
        }
        // This is null if the manifest has no launcher activity, and then the loop never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // At most 8 activities are visited, so two screens that start each other cannot loop
        // forever.
        for (int n = 0; intent != null && n < 8; n++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Half a second lets posted startup work run before the first capture.
            idle(Duration.ofMillis(500));
            String name = cls.getSimpleName();
            show(name, activity.getWindow().getDecorView());
            // long enough for the splash to run out and for the screen's delayed dialogs
            idle(Duration.ofSeconds(10));
            // Only the latest start is followed; a screen that moves on gets no dialog or tab
            // captures.
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                continue;
            }
            // Only the latest dialog is captured, and only if it is still showing; it is then
            // dismissed so it does not cover the tab captures.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                show(name + "-dialog", dialog.getWindow().getDecorView());
                dialog.dismiss();
                idle(Duration.ofMillis(500));
            }
            // a screen with tabs: each tab's page
            TabLayout tabs = find(activity.getWindow().getDecorView(), TabLayout.class);
            for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
                tabs.getTabAt(i).select();
                idle(Duration.ofSeconds(1));
                show(name + "-tab" + i, activity.getWindow().getDecorView());
            }
        }
    }

    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private void show(String name, View root) throws Exception {
        // For example, the third capture, taken on MainActivity, becomes 3-MainActivity.png.
        File png = new File(dir, ++shots + "-" + name + ".png");
        // The bitmap is sized from the view's laid-out size; a view with zero width or height
        // makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " -> " + png);
        printTexts(root);
    }

    private static <T extends View> T find(View view, Class<T> cls) {
        // The view itself is checked before its children, so the match nearest the root along the
        // first path wins.
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        // An unshown or fully clipped view ends the walk for its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                // Each text is trimmed, flattened to one line and indented under its capture's
                // header.
                System.out.println("   " + text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
