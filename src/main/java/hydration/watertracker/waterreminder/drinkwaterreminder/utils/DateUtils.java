/*
 * Converts between dates and strings. Stored dates use 'yyyy-MM-dd' in the English locale, and
 * most helpers format or parse that form. buildDateFormat and formatDateString turn it into the
 * display order picked by the date-format preference: codes 1–9 are numeric orders using '/', '.'
 * or '-', and in formatDateString codes 10–12 use month names. The parse helpers fall back to
 * splitting the string by hand when SimpleDateFormat fails. Every call builds its own
 * SimpleDateFormat, so no formatter instance is shared between threads.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.utils;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Returns today's date in the local time zone as 'yyyy-MM-dd', the storage form that
     * parseDate, getPreviousDate and formatDateString read back. Locale.ENGLISH keeps the digits
     * Western whatever the device locale is.
     */
    public static String getCurrentDate(){
        Date today = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return format.format(today);
    }
    public static String getYesterdayDate(){
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls the month and year over, so on the first of a month this gives the
        // last day of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH,-1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return format.format(calendar.getTime());
    }

    public static String formatDate(Date date){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return format.format(date);
    }

    /**
     * Builds a display pattern from the date-format preference and the three flags. Only the
     * chosen fields are written, and a separator goes only between two written fields, so no
     * pattern starts or ends with one. For example, code 4 with showDay false gives 'MM/yyyy', and
     * code 7 with every flag true gives 'yyyy/MM/dd'.
     */
    public static SimpleDateFormat buildDateFormat(Context context,boolean showYear,boolean showMonth,boolean showDay,Locale locale){
        int dateFormat = Integer.valueOf(AppPreferences.getInstance(context).getDateFormat());
        StringBuilder b=new StringBuilder();
        // Codes 1–3 put the month first, 4–6 the day first and 7–9 the year first; within each
        // group the separator is '/', then '.', then '-'.
        switch (dateFormat){
            case 1:
                //m/d/y
                if (showMonth)
                    b.append("MM");
                if (showDay){
                    if (showMonth)
                        b.append("/");
                    b.append("dd");
                }
                if (showYear){
                    // The year separator depends on either earlier field, so with the month hidden
                    // and the day shown this gives 'dd/yyyy'.
                    if (showMonth || showDay)
                        b.append("/");
                    b.append("yyyy");
                }
                break;
            case 2:
                //m.d.y
                if (showMonth)
                    b.append("MM");
                if (showDay){
                    if (showMonth)
                        b.append(".");
                    b.append("dd");
                }
                if (showYear){
                    if (showMonth || showDay)
                        b.append(".");
                    b.append("yyyy");
                }
                break;
            case 3:
                //m-d-y
                if (showMonth)
                    b.append("MM");
                if (showDay){
                    if (showMonth)
                        b.append("-");
                    b.append("dd");
                }
                if (showYear){
                    if (showMonth || showDay)
                        b.append("-");
                    b.append("yyyy");
                }
                break;
            case 4:
                //d/m/y
                if (showDay)
                    b.append("dd");
                if (showMonth){
                    if (showDay)
                        b.append("/");
                    b.append("MM");
                }
                if (showYear){
                    if (showDay || showMonth)
                        b.append("/");
                    b.append("yyyy");
                }
                break;

            case 5:
                //d.m.y
                if (showDay)
                    b.append("dd");
                if (showMonth){
                    if (showDay)
                        b.append(".");
                    b.append("MM");
                }
                if (showYear){
                    if (showDay || showMonth)
                        b.append(".");
                    b.append("yyyy");
                }
                break;

            case 6:
                //d-m-y
                if (showDay)
                    b.append("dd");
                if (showMonth){
                    if (showDay)
                        b.append("-");
                    b.append("MM");
                }
                if (showYear){
                    if (showDay || showMonth)
                        b.append("-");
                    b.append("yyyy");
                }
                break;

            case 7:
                //y/m/d
                if (showYear)
                    b.append("yyyy");
                if (showMonth){
                    if (showYear)
                        b.append("/");
                    b.append("MM");
                }
                if (showDay){
                    if (showYear || showMonth)
                        b.append("/");
                    b.append("dd");
                }
                break;
            case 8:
                //y.m.d
                if (showYear)
                    b.append("yyyy");
                if (showMonth){
                    if (showYear)
                        b.append(".");
                    b.append("MM");
                }
                if (showDay){
                    if (showYear || showMonth)
                        b.append(".");
                    b.append("dd");
                }
                break;
            case 9:
                //y-m-d
                if (showYear)
                    b.append("yyyy");
                if (showMonth){
                    if (showYear)
                        b.append("-");
                    b.append("MM");
                }
                if (showDay){
                    if (showYear || showMonth)
                        b.append("-");
                    b.append("dd");
                }
                break;
            // Any other code, including 10–12 that formatDateString maps to month names, falls
            // back to year-month-day with '-'. Here the day is appended together with its
            // separator, so it is written only when the year or the month is shown.
            default:
                //y-m-d
                if (showYear)
                    b.append("yyyy");
                if (showMonth){
                    if (showYear)
                        b.append("-");
                    b.append("MM");
                }
                if (showDay){
                    if (showYear || showMonth)
                        b.append("-dd");
                }
        }
        // With every flag false the pattern is empty, and the returned format turns any date into
        // an empty string.
        return new SimpleDateFormat(b.toString(), locale);

    }

    public static String getPreviousDate(Context context,String date){
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // If parsing fails, the error is printed and the calendar still holds the current time, so
        // the result is yesterday's date rather than the day before the input.
        try {
            calendar.setTime(format.parse(date));
        } catch (ParseException e) {
            ThrowableExtension.printStackTrace(e);
        }
        calendar.add(Calendar.DAY_OF_MONTH,-1);
        String lastDateStr = format.format(calendar.getTime());

        return lastDateStr;
    }

    public static String getCurrentTime(){
        Date today = new Date();
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        return format.format(today);
    }
    public static String getCurrentTimeWithSeconds(){
        Date today = new Date();
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        return format.format(today);
    }

    /**
     * Turns a stored 'yyyy-MM-dd' string into the user's chosen display form. Codes 1–9 rearrange
     * the text pieces exactly as written, so leading zeros stay. Codes 10–12 format the parsed
     * Date with the configuration locale, which gives a localized short month name. Any other code
     * returns an empty string.
     */
    public static String formatDateString(Context context,String date) {
        String formattedDate = "";
        Date dateObj = new Date();
        int dateFormat = Integer.valueOf(AppPreferences.getInstance(context).getDateFormat());

        // The pieces are cut at the first and last '-'. A string with no '-' makes indexOf return
        // -1, and substring then throws StringIndexOutOfBoundsException.
        String year = date.substring(0, date.indexOf("-"));
        String month = date.substring(date.indexOf("-") + 1, date.lastIndexOf("-"));
        String day = date.substring(date.lastIndexOf("-") + 1, date.length());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            // dateObj starts as the current time, so if parsing fails, codes 10–12 show today
            // rather than the input.
            dateObj = format.parse(date);
        } catch (ParseException e) {
            ThrowableExtension.printStackTrace(e);
        }

        switch (dateFormat){
            case 1:
                formattedDate = month + "/" + day + "/" + year;
                break;
            case 2:
                formattedDate = month + "." + day + "." + year;
                break;
            case 3:
                formattedDate = month + "-" + day + "-" + year;
                break;
            case 4:
                formattedDate = day + "/" + month + "/" + year;
                break;
            case 5:
                formattedDate = day + "." + month + "." + year;
                break;
            case 6:
                formattedDate = day + "-" + month + "-" + year;
                break;
            case 7:
                formattedDate = year + "/" + month + "/" + day;
                break;
            case 8:
                formattedDate = year + "." + month + "." + day;
                break;
            case 9:
                formattedDate = year + "-" + month + "-" + day;
                break;

            case 10:
                format = new SimpleDateFormat("MMM dd, yyyy", context.getResources().getConfiguration().locale);
                formattedDate = format.format(dateObj);
                break;

            case 11:
                format = new SimpleDateFormat("dd MMM, yyyy", context.getResources().getConfiguration().locale);
                formattedDate = format.format(dateObj);
                break;
            case 12:
                format = new SimpleDateFormat("yyyy MMM dd", context.getResources().getConfiguration().locale);
                formattedDate = format.format(dateObj);
                break;
        }

        return formattedDate;
    }

    public static String formatTime24(Date date,Locale locale){
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",locale);
        return sdf.format(date);
    }

    /**
     * 'hh' is the hour on a 01–12 clock and 'a' is the AM/PM marker text of the given locale.
     */
    public static String formatTime12(Date date,Locale locale){
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a",locale);
        return sdf.format(date);
    }



    /**
     * Parses 'yyyy-MM-dd' as local midnight. On a ParseException it prints the error and retries
     * by splitting on '-' and setting year, month and day on a Calendar that otherwise keeps the
     * current time of day. Missing or non-numeric parts then throw ArrayIndexOutOfBoundsException
     * or NumberFormatException.
     */
    public static Date parseDate(String date){

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
                Locale.ENGLISH);
        try {
            return sdf.parse(date);
        } catch (ParseException e) {
            ThrowableExtension.printStackTrace(e);
            String[] minStrs=date.split("-");
            int year=Integer.valueOf(minStrs[0]);
            int month=Integer.valueOf(minStrs[1]);
            int day=Integer.valueOf(minStrs[2]);

            Calendar todayCal=Calendar.getInstance();
            todayCal.set(Calendar.YEAR, year);
            todayCal.set(Calendar.MONTH, month);
            todayCal.set(Calendar.DAY_OF_MONTH, day);

            return todayCal.getTime();
        }

    }

    /**
     * Parses 'yyyy-MM-dd HH:mm'. When that fails, an input with exactly one space goes to the
     * manual path below, and any other input returns null.
     */
    public static Date parseDateTime(String date){

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
                Locale.ENGLISH);
        try {
            return sdf.parse(date);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            String dateTimeStrs[]=date.split(" ");
            Calendar todayCal=Calendar.getInstance();
            if(dateTimeStrs.length==2){
                dateTimeStrs[0].split("-");

                if(dateTimeStrs.length>=3){
                    int year=Integer.valueOf(dateTimeStrs[0]);
                    int month=Integer.valueOf(dateTimeStrs[1]);
                    int day=Integer.valueOf(dateTimeStrs[2]);
                    todayCal.set(Calendar.YEAR, year);
                    todayCal.set(Calendar.MONTH, month);
                    todayCal.set(Calendar.DAY_OF_MONTH, day);
                }

                // Hour and minute come from splitting the second part on ':'. Seconds and
                // milliseconds keep the values that Calendar.getInstance took from the current
                // time. A non-numeric part throws NumberFormatException out of this catch block.
                String timeStrs[] = dateTimeStrs[1].split(":");
                if (timeStrs.length >= 2) {
                    int hour = Integer.valueOf(timeStrs[0]);
                    int minute = Integer.valueOf(timeStrs[1]);
                    todayCal.set(Calendar.HOUR_OF_DAY, hour);
                    todayCal.set(Calendar.MINUTE, minute);
                }

                return todayCal.getTime();
            }else{
                return null;
            }
        }

    }

    /**
     * Leaves an 'HH:mm' string as it is when the device uses the 24-hour clock. Otherwise it
     * rewrites it as 'hh:mm a' with an English AM/PM, so '13:05' becomes '01:05 PM'. Input that
     * does not parse is returned unchanged.
     */
    public static String formatTimeForLocale(Context context,String time) {
        boolean is24Hour = android.text.format.DateFormat.is24HourFormat(context);
        if (is24Hour) {
            return time;
        } else {
            SimpleDateFormat format24 = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            SimpleDateFormat format12 = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            try {
                Date date = format24.parse(time);
                String mTime = format12.format(date);
                return mTime;
            } catch (ParseException e) {
                ThrowableExtension.printStackTrace(e);
                return time;
            }
        }
    }

    /**
     * Returns the epoch millis of midnight at the start of today in the default time zone.
     */
    public static long getStartOfTodayMillis(){
        long currentMillis = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentMillis);
        calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),0,0,0);
        // The six-argument Calendar.set leaves milliseconds untouched, so they are cleared here;
        // otherwise the result would keep the current millisecond.
        calendar.set(Calendar.MILLISECOND,0);
        return calendar.getTimeInMillis();
    }
    
}
