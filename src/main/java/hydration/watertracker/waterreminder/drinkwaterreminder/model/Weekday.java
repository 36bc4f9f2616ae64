/*
 * Maps a date string to the bit of its weekday in a schedule's mask.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Weekday bits of a schedule's mask: bit 0 is Sunday, bit 6 Saturday.
 */
public class Weekday {

    /**
     * The bit of the weekday of a "yyyy-MM-dd" date, or 0 when the date can't be read.
     */
    public static int getWeekdayOfDate(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date));
        } catch (ParseException e) {
            return 0;
        }
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so Sunday gives 1 << 0 = 1 and
        // Saturday gives 1 << 6 = 64.
        return 1 << (calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
    }
}
