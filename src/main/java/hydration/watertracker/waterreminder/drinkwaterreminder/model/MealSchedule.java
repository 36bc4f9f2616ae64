/*
 * Meal-time schedule: one hour and minute added to the name, type, weekday mask and enable flag
 * from Schedule. It is filled either from stored preference values by the migrate methods or from
 * a JSON object by getMealTimeSchedule.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.model;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class MealSchedule extends Schedule {
    /**
     * Defaults to 12:00 when neither preferences nor JSON supply a value.
     */
    private int hour = 12;
    private int minute;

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
     * Fills this instance with type 2, all seven weekday bits (127) and the stored dinner time,
     * 18:00 if unset, then returns this for chaining. Lunch and dinner both read the DietMode
     * flag, so they are enabled together.
     */
    public MealSchedule migrateDinnerSchedule(SharedPreferences appPrefs) {

        this.setType(2);
        this.setName("Dinner");
        this.setWeekdays(127);
        this.setEnable(appPrefs.getBoolean("DietMode", false));
        this.setHour(appPrefs.getInt("DinnerHour", 18));
        this.setMinute(appPrefs.getInt("DinnerMinute", 0));

        return this;
    }

    /**
     * Same steps as the dinner migration but with the lunch keys, defaulting to 12:00.
     */
    public MealSchedule migrateLunchSchedule(SharedPreferences appPrefs) {

        this.setType(2);
        this.setName("Lunch");
        this.setWeekdays(127);
        this.setEnable(appPrefs.getBoolean("DietMode", false));
        this.setHour(appPrefs.getInt("LunchHour", 12));
        this.setMinute(appPrefs.getInt("LunchMinute", 0));

        return this;
    }

    public static MealSchedule getMealTimeSchedule(JSONObject rootObject) throws JSONException {
        MealSchedule mealSchedule = new MealSchedule();
        if (rootObject.has("hour")) {
            mealSchedule.setHour(rootObject.getInt("hour"));
        }

        if (rootObject.has("minute")) {
            mealSchedule.setMinute(rootObject.getInt("minute"));
        }
        Schedule.getTimeSchedule(rootObject, mealSchedule);

        return mealSchedule;
    }
}
