/*
 * Base time schedule: a name, a numeric type, a weekday bit mask and an enable flag. Two static
 * overloads read the same JSON keys; one builds a new Schedule, the other fills a given instance,
 * which MealSchedule and SleepSchedule use after parsing their own fields.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Schedule {
    private String name;
    private int type;
    private int weekdays;
    private boolean enable;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWeekdays() {
        return weekdays;
    }

    public void setWeekdays(int weekdays) {
        this.weekdays = weekdays;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Each key is optional; an absent key leaves the default (null name, 0, 0, false). A key
     * present with the wrong type makes getString, getInt or getBoolean throw JSONException to the
     * caller.
     */
    public static Schedule getTimeSchedule(JSONObject rootObject) throws JSONException {
        Schedule schedule = new Schedule();

        if (rootObject.has("name")) {
            schedule.setName(rootObject.getString("name"));
        }

        if (rootObject.has("type")) {
            schedule.setType(rootObject.getInt("type"));
        }


        if (rootObject.has("weekdays")) {
            schedule.setWeekdays(rootObject.getInt("weekdays"));
        }

        if (rootObject.has("enable")) {
            schedule.setEnable(rootObject.getBoolean("enable"));
        }
        return schedule;
    }

    /**
     * Same key handling as above, but writes into the passed object, which keeps any field the
     * JSON does not name.
     */
    public static void getTimeSchedule(JSONObject rootObject, Schedule schedule) throws JSONException {

        if (rootObject.has("name")) {
            schedule.setName(rootObject.getString("name"));
        }

        if (rootObject.has("type")) {
            schedule.setType(rootObject.getInt("type"));
        }


        if (rootObject.has("weekdays")) {
            schedule.setWeekdays(rootObject.getInt("weekdays"));
        }

        if (rootObject.has("enable")) {
            schedule.setEnable(rootObject.getBoolean("enable"));
        }

    }
}
