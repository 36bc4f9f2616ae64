/*
 * Robolectric tests of the settings tab start a fresh hub and open the tab before each test. The
 * first test goes through the Other screen and checks that its FAQ, thanks and privacy rows each
 * open a screen whose WebView loads the matching page. The second test taps the version row and
 * checks that the Developer Console row appears only after ten taps on a version name that ends
 * with a letter. It then opens the console and checks the reminder log it shows.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.settings;

import static hydration.watertracker.waterreminder.drinkwaterreminder.FreshStart.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import hydration.watertracker.waterreminder.drinkwaterreminder.FreshStart;
import hydration.watertracker.waterreminder.drinkwaterreminder.MainActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.developer.DeveloperConsoleActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.HubTestSupport;

/**
 * The 1400dp height gives the settings list room to lay out rows that sit far down the tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class SettingFragmentTest {

    private MainActivity hub;
    private RecyclerView tab;

    @Before
    public void openTheSettingsTab() {
        HubTestSupport.freshApp();
        hub = SettingsTab.startHub();
        tab = SettingsTab.open(hub);
    }

    /**
     * start checks that the intent targets the expected screen, builds that screen, and lets
     * queued work run before returning it.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(screen, intent).setup().get();
        run(300);
        return started;
    }

    private static String page(Activity screen) {
        // The page is the last URL the screen's More_webView was asked to load.
        return shadowOf((WebView) screen.findViewById(R.id.More_webView)).getLastLoadedUrl();
    }

    @Test
    public void faqThanksAndPrivacyOpenFromTheirRowsUnderOther() {
        OtherSettingsActivity other = start(OtherSettingsActivity.class,
                SettingsTab.tap(hub, tab, hub.getString(R.string.other)));
        RecyclerView rows = other.findViewById(R.id.setting_list2);

        FAQActivity faq = start(FAQActivity.class, SettingsTab.tap(other, rows, other.getString(R.string.faq)));
        // The URL itself is the failure message, and only the file name at its end is checked.
        assertTrue(page(faq), page(faq).endsWith("/FAQ.html"));
        ThanksActivity thanks = start(ThanksActivity.class,
                SettingsTab.tap(other, rows, other.getString(R.string.acknowledgments)));
        assertTrue(page(thanks), page(thanks).endsWith("/thanks.html"));
        PrivacyPolicyActivity privacy = start(PrivacyPolicyActivity.class,
                SettingsTab.tap(other, rows, other.getString(R.string.privacy_policy)));
        assertTrue(page(privacy), page(privacy).endsWith("/privacypolicy.html"));
    }

    @Test
    public void tenTapsOnTheVersionRowRevealTheDeveloperConsoleWithItsReminderLog() {
        // The row is found by its subtitle, formatted with the release version 1.0.
        View versionRow = SettingsTab.row(tab, String.format(hub.getString(R.string.app_ver_subtitle), "1.0"));
        // A release version ("1.0") keeps the toggle shut.
        for (int i = 0; i < 10; i++) {
            versionRow.performClick();
        }
        run(300);
        assertNull(SettingsTab.row(tab, "Developer Console"));

        // A test build's version ends with a letter: ten taps open debug mode, nine do not.
        shadowOf(hub.getPackageManager()).getInternalMutablePackageInfo(hub.getPackageName()).versionName = "1.0b";
        // The ten taps made under 1.0 do not count: nine more still leave the console row hidden.
        for (int i = 0; i < 9; i++) {
            versionRow.performClick();
        }
        run(300);
        assertNull(SettingsTab.row(tab, "Developer Console"));
        versionRow.performClick();
        run(300);
        DeveloperConsoleActivity console = start(DeveloperConsoleActivity.class,
                SettingsTab.tap(hub, tab, "Developer Console"));

        RecyclerView rows = console.findViewById(R.id.setting_list2);
        // The first tap shows a reminder notification, and the second shows the log of notified
        // times in this row's subtitle.
        SettingsTab.tap(console, rows, "Show Water Drink Reminder Notification");
        SettingsTab.tap(console, rows, "Show Notified Water Drink Reminder Times");
        TextView log = SettingsTab.row(rows, "Show Notified Water Drink Reminder Times")
                .findViewById(R.id.list_item_subtitle);
        assertEquals(View.VISIBLE, log.getVisibility());
        // The log's last line ends with a tab and the word Alarm.
        assertTrue(log.getText().toString(), log.getText().toString().endsWith("\tAlarm\n"));
    }
}
