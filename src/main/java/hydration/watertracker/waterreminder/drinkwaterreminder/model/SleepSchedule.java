/*
 * Schedule covering a span from a start time to an end time, added to the base name, type, weekday
 * mask and enable flag. The migrate methods fill an instance from stored preferences and return it
 * for chaining, and getIntervalTimeSchedule builds one from JSON.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.model;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class SleepSchedule extends Schedule {

    /**
     * The span defaults to 13:00 to 14:00 when no source overrides it.
     */
    private int startHour = 13;
    private int startMinute;
    private int endHour = 14;
    private int endMinute;

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    /**
     * Type 3 on all seven weekdays; enable follows the EnableNap preference, and each time part
     * falls back to the 13:00 to 14:00 defaults.
     */
    public SleepSchedule migrateNoonSleepSchedule(SharedPreferences prefs) {

        this.setType(3);
        this.setName("NoonSleep");
        this.setWeekdays(127);
        this.setEnable(prefs.getBoolean("EnableNap", false));
        this.setStartHour(prefs.getInt("NoonSleepStartHour", 13));
        this.setStartMinute(prefs.getInt("NoonSleepStartMinute", 0));
        this.setEndHour(prefs.getInt("NoonSleepEndHour", 14));
        this.setEndMinute(prefs.getInt("NoonSleepEndMinute", 0));

        return this;
    }

    /**
     * Type 1, always enabled, all seven weekdays. The hours are stored as strings and parsed with
     * Integer.valueOf, so a non-numeric value throws NumberFormatException, while the minutes are
     * stored as ints. With nothing stored the span is 9:00 to 21:00.
     */
    public SleepSchedule migrateWakeupAndSleepSchedule(SharedPreferences prefs) {

        this.setType(1);
        this.setName("Wakeup&Sleep");
        this.setEnable(true);
        this.setWeekdays(127);
        this.setStartHour(Integer.valueOf(prefs.getString("ListPreferenceStartTime", "9")));
        this.setStartMinute(prefs.getInt("StartTimeMinute", 0));
        this.setEndHour(Integer.valueOf(prefs.getString("ListPreferenceEndTime", "21")));
        this.setEndMinute(prefs.getInt("EndTimeMinute", 0));

        return this;
    }

    /**
     * Uses fixed values instead of preferences: 11:00 to 22:00 with weekday mask 65, which sets
     * only the lowest and highest of the seven bits.
     */
    private SleepSchedule migrateWeekendWakeupAndSleepSchedule(SharedPreferences prefs) {

        this.setType(1);
        this.setName("Wakeup&Sleep");
        this.setEnable(true);
        this.setWeekdays(65);
        this.setStartHour(11);
        this.setStartMinute(0);
        this.setEndHour(22);
        this.setEndMinute(0);

        return this;
    }


    /**
     * Absent keys keep the 13:00 to 14:00 defaults; the shared name, type, weekdays and enable
     * keys are read last into the same object.
     */
    public static SleepSchedule getIntervalTimeSchedule(JSONObject rootObject) throws JSONException {
        SleepSchedule schedule = new SleepSchedule();
        if (rootObject.has("startHour")) {
            schedule.setStartHour(rootObject.getInt("startHour"));
        }

        if (rootObject.has("startMinute")) {
            schedule.setStartMinute(rootObject.getInt("startMinute"));
        }

        if (rootObject.has("endHour")) {
            schedule.setEndHour(rootObject.getInt("endHour"));
        }

        if (rootObject.has("endMinute")) {
            schedule.setEndMinute(rootObject.getInt("endMinute"));
        }

        Schedule.getTimeSchedule(rootObject, schedule);

        return schedule;
    }
}
