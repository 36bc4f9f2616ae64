/*
 * Records timestamps of boot, shutdown, date and time changes and first use as epoch milliseconds
 * in a private SharedPreferences file named Analyze, and reads them back along with reminder on
 * and off times. One shared instance is loaded lazily through a holder class. It keeps no fields
 * of its own, so every call goes to the preferences file through the Context passed in. describe
 * turns all stored values into a readable timeline that the diagnostic report includes.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.developer;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class UsageTracker {

    /**
     * Each key holds an epoch time in milliseconds; its getter returns 0 when the key has never
     * been written.
     */
    public static final String DATE_TIME_CHANGE = "change_date_time";
    public static final String LAST_DATE_TIME_CHANGE = "last_change_date_time";
    public static final String START_USE_TIME = "start_use_time";
    public static final String SYSTEM_SHUTDOWN_TIME = "system_shutdown_time";
    public static final String SYSTEM_BOOT_TIME = "system_boot_time";
    public static final String SYSTEM_TIME_CHANGE = "system_time_change_time";
    public static final String REMINDER_OFF_TIME = "reminder_off_time";
    public static final String REMINDER_ON_TIME = "reminder_on_time";

    private UsageTracker() {
    }

    /**
     * The JVM initialises InstanceHolder on first access, so the single instance is created on the
     * first call.
     */
    public static synchronized UsageTracker getInstance() {
        return InstanceHolder.instance;
    }

    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("Analyze", Context.MODE_PRIVATE);
    }

    public void recordBootTime(Context context) {
        // apply writes to disk asynchronously but updates the in-memory values at once, so an
        // immediate getter sees the new time.
        getPrefs(context).edit().putLong(SYSTEM_BOOT_TIME, System.currentTimeMillis()).apply();
    }

    public Long getBootTime(Context context) {
        return getPrefs(context).getLong(SYSTEM_BOOT_TIME, 0);
    }

    public void recordShutdownTime(Context context) {
        getPrefs(context).edit().putLong(SYSTEM_SHUTDOWN_TIME, System.currentTimeMillis()).apply();
    }

    public Long getShutdownTime(Context context) {
        return getPrefs(context).getLong(SYSTEM_SHUTDOWN_TIME, 0);
    }

    public Long getReminderOffTime(Context context) {
        return getPrefs(context).getLong(REMINDER_OFF_TIME, 0);
    }

    public Long getReminderOnTime(Context context) {
        return getPrefs(context).getLong(REMINDER_ON_TIME, 0);
    }

    /**
     * Order matters: the current date-change time is copied to the last-change key before it is
     * overwritten. Calls at T1 then T2 leave T2 and T1; on the first call the last-change value
     * becomes 0.
     */
    public void recordDateChange(Context context) {
        long time = getDateChangeTime(context);
        saveLastDateChange(context, time);
        getPrefs(context)
                .edit()
                .putLong(DATE_TIME_CHANGE, System.currentTimeMillis())
                .apply();
    }

    public Long getDateChangeTime(Context context) {
        return getPrefs(context).getLong(DATE_TIME_CHANGE, 0);
    }

    private void saveLastDateChange(Context context, long time) {
        getPrefs(context).edit().putLong(LAST_DATE_TIME_CHANGE, time).apply();
    }

    public Long getLastDateChangeTime(Context context) {
        return getPrefs(context).getLong(LAST_DATE_TIME_CHANGE, 0);
    }

    /**
     * Overwrites on every call, so it holds the most recent call, not necessarily the earliest.
     */
    public void recordUseStart(Context context) {
        getPrefs(context).edit().putLong(START_USE_TIME, System.currentTimeMillis()).apply();
    }

    public Long getUseStartTime(Context context) {
        return getPrefs(context).getLong(START_USE_TIME, 0);
    }

    public void recordTimeChange(Context context) {
        getPrefs(context)
                .edit()
                .putLong(SYSTEM_TIME_CHANGE, System.currentTimeMillis())
                .apply();
    }

    public Long getTimeChangeTime(Context context) {
        return getPrefs(context).getLong(SYSTEM_TIME_CHANGE, 0);
    }

    /**
     * Each unset key prints as the epoch in the device time zone through Date.toString; one
     * Calendar is reused, and each value is turned into text before the next set.
     */
    public String describe(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getBootTime(context));

        String boot = calendar.getTime().toString();

        calendar.setTimeInMillis(getShutdownTime(context));
        String shutdown = calendar.getTime().toString();

        calendar.setTimeInMillis(getReminderOffTime(context));
        String off = calendar.getTime().toString();

        calendar.setTimeInMillis(getReminderOnTime(context));
        String on = calendar.getTime().toString();

        calendar.setTimeInMillis(getDateChangeTime(context));
        String date = calendar.getTime().toString();

        calendar.setTimeInMillis(getLastDateChangeTime(context));
        String lastDate = calendar.getTime().toString();

        calendar.setTimeInMillis(getUseStartTime(context));
        String start = calendar.getTime().toString();

        // The time-change value is turned into text inside the return expression rather than into
        // a local variable.
        calendar.setTimeInMillis(getTimeChangeTime(context));

        return "System boot time:" + boot
                + "\nSystem shutdown time:" + shutdown
                + "\nReminder Off:" + off
                + "\nReminder On:" + on
                + "\nUser change date:" + date
                + "\nLast User change date:" + lastDate
                + "\nFirst Use:" + start
                + "\nSystem time change:" + calendar.getTime().toString() + "\n";
    }

    private static class InstanceHolder {
        public static UsageTracker instance = new UsageTracker();
    }
}
