/*
 * Holds fixed English date and time patterns and builds locale-aware 24-hour or 12-hour time
 * strings.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.format;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormats {
    /**
     * Static patterns fixed to English. The public methods below build a new formatter on each
     * call instead.
     */
    static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    static SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.ENGLISH);
    static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

    public static String formatTime(Date date, Locale locale) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", locale);
        return dateFormat.format(date);
    }

    public static String formatTime12Hour(Date date, Locale locale) {
        // hh:mm a gives 12-hour time with the locale's AM/PM marker; 13:05 becomes 01:05 PM in
        // English.
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a", locale);
        return dateFormat.format(date);
    }
}
