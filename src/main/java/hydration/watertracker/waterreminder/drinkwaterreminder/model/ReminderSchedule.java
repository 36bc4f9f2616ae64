/*
 * Adds an hour and minute to the inherited schedule; both are stored as given, with no range
 * check.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.model;

/**
 * A reminder at a fixed time of day, on the days of the inherited weekday mask.
 */
public class ReminderSchedule extends Schedule {

    private int hour;
    private int minute;

    public ReminderSchedule(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    /**
     * Compares only hour and minute and ignores the weekday mask, so 8:30 on weekdays equals 8:30
     * at weekends; a null other throws.
     */
    public boolean timeEqual(ReminderSchedule other) {
        return hour == other.hour && minute == other.minute;
    }
}
