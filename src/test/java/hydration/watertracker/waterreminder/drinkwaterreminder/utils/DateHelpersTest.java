/*
 * Robolectric tests of DateUtils and NumberFormatter: stepping back one day across month and year
 * ends, date formats chosen in preferences, the system 12/24-hour setting, and half-up rounding of
 * shown amounts.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hydration.watertracker.waterreminder.drinkwaterreminder.HubTestSupport;

@RunWith(RobolectricTestRunner.class)
public class DateHelpersTest {

    /**
     * Each test starts from the state HubTestSupport.freshApp sets up, so a date format saved by
     * one test never reaches another.
     */
    @Before
    public void freshApp() {
        HubTestSupport.freshApp();
    }

    @Test
    public void previousDateCrossesMonthAndYearEnds() {
        Context context = RuntimeEnvironment.getApplication();
        // The first of a month gives the last day of the previous month (a non-leap February
        // here), and the first of January gives the last day of the previous year.
        assertEquals("2026-02-28", DateUtils.getPreviousDate(context, "2026-03-01"));
        assertEquals("2025-12-31", DateUtils.getPreviousDate(context, "2026-01-01"));
    }

    @Test
    public void datesFollowTheChosenFormatAndTimesTheClock() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("2026-12-14", DateUtils.formatDateString(context, "2026-12-14"));
        // The format is read from default preferences on each call; commit makes the write finish
        // before the next line reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("ListPreferenceDateFormat", "4").commit();
        assertEquals("14/12/2026", DateUtils.formatDateString(context, "2026-12-14"));

        // formatTimeForLocale follows the TIME_12_24 system setting: "12" gives a zero-padded hour
        // with AM/PM, and "24" gives the time unchanged.
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
        assertEquals("02:05 PM", DateUtils.formatTimeForLocale(context, "14:05"));
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        assertEquals("14:05", DateUtils.formatTimeForLocale(context, "14:05"));
    }

    @Test
    public void amountsAreShownRoundedHalfUp() {
        // Half-up rounding turns 2.5 into 3, not 2. formatStripped keeps one decimal and drops a
        // trailing zero, so 16.907 gives "16.9" and 17.0 gives "17".
        assertEquals("3", NumberFormatter.formatDecimal(2.5));
        assertEquals("16.9", NumberFormatter.formatStripped(16.907));
        assertEquals("17", NumberFormatter.formatStripped(17.0));
    }
}
