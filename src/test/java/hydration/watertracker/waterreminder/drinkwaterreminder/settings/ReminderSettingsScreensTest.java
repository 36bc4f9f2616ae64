/*
 * Robolectric tests open the reminder screens through their rows, menus and dialogs, then read
 * back which alarms are armed for AlarmReceiver and FixedTimeReceiver. After each action that
 * changes the schedule, ReminderTestSupport.drain runs the resulting work before the alarms are
 * read, and idle runs what the views posted to the main looper. confirmTime answers the latest
 * time picker dialog. openScheduleMenu opens the popup of the first row on the reminder screen and
 * picks an item by its title, finding the popup by scanning the window manager's root views. The
 * find helpers search a view tree depth-first and return the first match.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import hydration.watertracker.waterreminder.drinkwaterreminder.MainActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.dialog.ReminderSettingDialog;
import hydration.watertracker.waterreminder.drinkwaterreminder.permissionguide.OuterPermissionGuide;
import hydration.watertracker.waterreminder.drinkwaterreminder.service.AlarmReceiver;
import hydration.watertracker.waterreminder.drinkwaterreminder.service.FixedTimeReceiver;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderScheduler2;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderTestSupport;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The reminder settings screens change what is armed, through their own views and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ReminderSettingsScreensTest {
    /**
     * Each alarm lookup and each application-level started activity goes through this rule's app.
     */
    @Rule
    public final ReminderTestSupport.Day day = new ReminderTestSupport.Day();


    @Test
    public void theIntervalAndTheOffButtonChangeTheArmedReminders() {
        // the settings tab's reminder row opens the screen
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The hub's startup work is run before the tab is selected, so the tab's fragment exists.
        idle();
        ((TabLayout) hub.findViewById(R.id.main_tab)).getTabAt(2).select();
        idle();
        View reminderRow = findText(hub.getWindow().getDecorView(), hub.getString(R.string.notificationsSetting));
        // The click listener sits on the row itself, the list's direct child, and not on the title
        // text, so the search climbs from the found TextView up to that child.
        while (!(reminderRow.getParent() instanceof RecyclerView)) {
            reminderRow = (View) reminderRow.getParent();
        }
        reminderRow.performClick();
        idle();
        Intent opened = shadowOf(hub).getNextStartedActivity();
        assertEquals(NotificationSettingActivity.class.getName(), opened.getComponent().getClassName());

        // The screen is built from the intent the row started, so it receives the same extras a
        // real launch would.
        NotificationSettingActivity screen = Robolectric.buildActivity(NotificationSettingActivity.class, opened).setup().get();
        View row = openScheduleMenu(screen, R.string.notification_interval);
        // Confirming 1 h 30 min re-arms the day from 8:00 in 90-minute steps; the expected list
        // starts at 11:00, two steps after 8:00, and stops at 21:30 because the next step, 23:00,
        // falls past 22:00.
        confirmTime(1, 6); // the minute wheel counts in steps of five: 1 h 30 min

        // the slots keep step with the wake time: 8:00 + 1 h 30 min steps
        assertEquals(Arrays.asList("11:00:30", "12:30:30", "14:00:30", "15:30:30", "17:00:30", "18:30:30",
                "20:00:30", "21:30:30"), armedTimes(AlarmReceiver.class));
        // The row label shows the same interval in minutes: 1 × 60 + 30 = 90.
        assertEquals("Every 90 minutes", ((TextView) row.findViewById(R.id.time_interval)).getText().toString());

        // The off button leaves no interval alarm armed once its work has been drained.
        screen.findViewById(R.id.turn_off).performClick();
        ReminderTestSupport.drain();
        assertEquals(0, armedTimes(AlarmReceiver.class).size());
    }

    @Test
    public void noReminderWhenAheadArmsOnlyTheTimesBehindSchedule() {
        // half the day's goal drunk at 9:50: the times run an hour apart from that drink, and the
        // day's progress (8:00 to 22:00) is more than 1/8 past the half drunk only from 16:45
        ReminderTestSupport.drink(day.app, 0.5);

        // The screen is built after the drink, so that drink is already recorded when the mode is
        // switched.
        NotificationSettingActivity screen = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        screen.findViewById(R.id.no_reminder_ahead).performClick();
        ReminderTestSupport.drain();
        assertEquals(Arrays.asList("17:50:30", "18:50:30", "19:50:30", "20:50:30", "21:50:30"),
                armedTimes(AlarmReceiver.class));
    }

    @Test
    public void theStartTimeScreenMovesTheFirstReminder() {
        // Choosing the start and end item from the schedule menu opens the time screen and does
        // not show a dialog.
        NotificationSettingActivity screen = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        openScheduleMenu(screen, R.string.notification_start_end);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(SimpleTimeSettingActivity.class.getName(), opened.getComponent().getClassName());

        SimpleTimeSettingActivity times = Robolectric.buildActivity(SimpleTimeSettingActivity.class, opened).setup().get();
        idle();
        // The start time dialog is answered with 12:00 and the end is left as it was.
        times.findViewById(R.id.guide_start_time).performClick();
        idle();
        // The result is hourly slots from 12:00 to 21:00, ten entries, plus one more at 21:59:00,
        // for eleven in total.
        confirmTime(12, 0);

        assertEquals(Arrays.asList("12:00:30", "13:00:30", "14:00:30", "15:00:30", "16:00:30", "17:00:30",
                "18:00:30", "19:00:30", "20:00:30", "21:00:30", "21:59:00"), armedTimes(AlarmReceiver.class));
    }

    @Test
    public void aLaterStartKeepsTheEveningEndChosen() {
        // The time screen is started directly, without going through the reminder screen.
        Intent opened = new Intent(day.app, SimpleTimeSettingActivity.class);
        SimpleTimeSettingActivity times = Robolectric.buildActivity(SimpleTimeSettingActivity.class, opened).setup().get();
        idle();
        // an end of 10 after a start of 8 is taken as 10 in the evening
        times.findViewById(R.id.guide_end_time).performClick();
        idle();
        confirmTime(10, 0);
        times.findViewById(R.id.guide_start_time).performClick();
        idle();
        // The start moves to 14:00 while the end stays in the evening, so the slots run hourly
        // from 14:00 to 21:00 and then 21:59:00; an end read as 10 in the morning would leave no
        // slots at all.
        confirmTime(14, 0);

        assertEquals(Arrays.asList("14:00:30", "15:00:30", "16:00:30", "17:00:30", "18:00:30", "19:00:30",
                "20:00:30", "21:00:30", "21:59:00"), armedTimes(AlarmReceiver.class));
    }

    @Test
    public void theWaterTabsReminderDialogFollowsAModeChangeBeforeTheFirstDrink() {
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // with no drink yet, the day's list holds only the next reminder
        ((RecyclerView) hub.findViewById(R.id.water_drink_list)).getChildAt(0).performClick();
        idle();
        ReminderSettingDialog dialog = (ReminderSettingDialog) ShadowDialog.getLatestDialog();
        RecyclerView times = dialog.findViewById(R.id.recycler_view);
        // This adapter is kept and checked again below, which shows that the open dialog updates
        // its own list in place.
        assertTrue(times.getAdapter().getItemCount() > 0);

        dialog.findViewById(R.id.turn_off_today).performClick();
        ReminderTestSupport.drain();
        // After turning reminders off for today, the same adapter reports no times.
        assertEquals(0, times.getAdapter().getItemCount());
    }

    @Test
    public void fixedTimesReplaceTheIntervalAndTheirScreenChangesWhatIsArmed() {
        NotificationSettingActivity reminders = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        idle();
        // The first row of the reminder list carries the reminder mode.
        View row = ((RecyclerView) reminders.findViewById(R.id.setting_list)).getChildAt(0);
        ((View) row.findViewById(R.id.reminder_mode).getParent()).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ReminderTestSupport.drain();
        // the fixed times start as the smart window's hours, 8:00 to 22:00: those to come are armed
        assertEquals(0, armedTimes(AlarmReceiver.class).size());
        // The hourly times from 8:00 to 22:00 make 15 entries; armed times start at 10:00, as the
        // sublists below show, which leaves 10:00 through 22:00, or 13.
        assertEquals(13, armedTimes(FixedTimeReceiver.class).size());
        // The mode change also opened the fixed time screen, and that screen is built from the
        // intent it started.
        Intent opened = shadowOf(reminders).getNextStartedActivity();
        assertEquals(FixedTimeSettingActivity.class.getName(), opened.getComponent().getClassName());

        FixedTimeSettingActivity screen = Robolectric.buildActivity(FixedTimeSettingActivity.class, opened).setup().get();
        idle();
        screen.findViewById(R.id.add_schedule_button).performClick();
        idle();
        confirmTime(11, 30);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ReminderTestSupport.drain();
        // The added 11:30 brings the count to 13 + 1 = 14, and it falls between 11:00 and 12:00.
        assertEquals(14, armedTimes(FixedTimeReceiver.class).size());
        assertEquals(Arrays.asList("10:00:00", "11:00:00", "11:30:00"), armedTimes(FixedTimeReceiver.class).subList(0, 3));

        ListView list = screen.findViewById(R.id.notification_times_list);
        idle();
        // The list shows every time, past ones included: 8:00, 9:00 and 10:00 sit at positions 0
        // to 2, so 11:00 AM is at position 3.
        assertEquals("11:00 AM", ((TextView) list.getChildAt(3).findViewById(R.id.rule_title)).getText().toString());
        // The row's switch turns 11:00 off, which drops the count back to 13 and makes 11:30
        // follow 10:00.
        list.getChildAt(3).findViewById(R.id.rule_switch).performClick();
        ReminderTestSupport.drain();
        assertEquals(13, armedTimes(FixedTimeReceiver.class).size());
        assertEquals(Arrays.asList("10:00:00", "11:30:00", "12:00:00"), armedTimes(FixedTimeReceiver.class).subList(0, 3));
    }

    @Test
    public void onASamsungTheTipRowGuidesToItsSmartManager() {
        // The manufacturer is set before the screen is built, so the screen sees it when it
        // decides where the tip row leads.
        ShadowBuild.setManufacturer("samsung");
        ComponentName smartManager = new ComponentName("com.samsung.android.sm",
                "com.samsung.android.sm.ui.dashboard.SmartManagerDashBoardActivity");
        // Without both the activity and its ACTION_MAIN filter, the package manager would not
        // resolve the component the guide launches.
        shadowOf(day.app.getPackageManager()).addActivityIfNotPresent(smartManager);
        shadowOf(day.app.getPackageManager()).addIntentFilterForActivity(smartManager, new IntentFilter(Intent.ACTION_MAIN));

        NotificationSettingActivity screen = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        idle();
        ((RecyclerView) screen.findViewById(R.id.setting_list)).getChildAt(1).performClick();
        idle();
        // The guide's start is read from the application's shadow, not the screen's.
        Intent guide = shadowOf(day.app).getNextStartedActivity();
        assertEquals(OuterPermissionGuide.class.getName(), guide.getComponent().getClassName());

        OuterPermissionGuide guideScreen = Robolectric.buildActivity(OuterPermissionGuide.class, guide).setup().get();
        // The positive cover starts the manager's dashboard and finishes the guide screen.
        guideScreen.findViewById(R.id.positive_cover).performClick();
        assertEquals(smartManager, shadowOf(guideScreen).getNextStartedActivity().getComponent());
        assertTrue(guideScreen.isFinishing());
    }

    /**
     * The alarms registered for the given receiver class are turned by timesOf into strings in the
     * form HH:mm:ss.
     */
    private List<String> armedTimes(Class<?> receiver) {
        return ReminderTestSupport.timesOf(ReminderTestSupport.alarmsFor(day.app, receiver));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the time on the dialog's time picker and presses OK. */
    private static void confirmTime(int hour, int minute) {
        // The latest dialog has to be an AlertDialog that holds a dialog_time picker, or the
        // lookup or the cast fails.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.dialog_time);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing OK can re-arm reminders, so their work is drained before the caller reads any
        // alarms.
        ReminderTestSupport.drain();
    }

    /** Opens the schedule row's menu and clicks the item with the given title; gives the row. */
    private static View openScheduleMenu(NotificationSettingActivity screen, int title) {
        // Pending layout work is run first so that the list has its first child.
        idle();
        View row = ((RecyclerView) screen.findViewById(R.id.setting_list)).getChildAt(0);
        ((View) row.findViewById(R.id.list_item_indicator).getParent()).performClick();
        idle();
        clickPopupItem(screen.getString(title));
        return row;
    }

    /** Clicks the item with the given title in the popup menu on show. */
    private static void clickPopupItem(String title) {
        // Robolectric keeps every window's root view in WindowManagerGlobal's mViews list, and the
        // popup menu is one of those windows.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView menu = null;
        // The scan runs from the newest window backwards and stops at the first one that holds a
        // ListView; if no window holds one, the index goes below zero and get throws.
        for (int w = windows.size() - 1; menu == null; w--) {
            menu = findList(windows.get(w));
        }
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Each menu item shows its text in the appcompat title view.
            TextView item = menu.getChildAt(i).findViewById(android.support.v7.appcompat.R.id.title);
            if (title.equals(item.getText().toString())) {
                // performItemClick goes through the list's item click listener with position and
                // id both i, as a tap would.
                menu.performItemClick(menu.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static ListView findList(View view) {
        return (ListView) find(view, v -> v instanceof ListView);
    }

    private static View findText(View view, String text) {
        return find(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /**
     * The search is depth-first in preorder: the view itself is tested before its children, the
     * first match is returned, and null comes back when nothing matches.
     */
    private static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
