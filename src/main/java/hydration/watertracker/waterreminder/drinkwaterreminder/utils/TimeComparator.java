/*
 * Orders two epoch values to the second, treating values within the same second as equal. Each
 * value is cut to a common digit prefix, truncated to whole seconds through Calendar and logged,
 * then the two are compared.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.utils;

import android.util.Log;

import java.util.Calendar;
import java.util.Date;

/**
 * Compares two timestamps at second precision after cutting both to the
 * same number of digits (at most 13). Returns 1, -1 or 0.
 */

public class TimeComparator {

    private static int secondsInMinute = 60;

    public static int compareTimes(long timeInMilliseconds1, long timeInMilliseconds2){
        int beforeEqualsAfter = 0;

        String time1 = String.valueOf(timeInMilliseconds1);
        String time2 = String.valueOf(timeInMilliseconds2);

        int length1 = time1.length();
        int length2 = time2.length();

        int shortestLength= 0;

        if (length1<length2){
            shortestLength = length1;
        }
        else{
            shortestLength = length2;
        }

        // Values longer than 13 digits keep only their first 13: 1700000000000123 and
        // 1700000000000 both become 1700000000000 and compare equal.
        if (shortestLength>=13){
            shortestLength = 13;
        }

        String substring1 = time1.substring(0, shortestLength);
        String substring2 = time2.substring(0, shortestLength);

        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(Long.valueOf(substring1));
        // Dropping the milliseconds turns 1000 and 1999 into 1000, so comparing them returns 0.
        calendar1.set(Calendar.MILLISECOND, 0);


        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(Long.valueOf(substring2));
        calendar2.set(Calendar.MILLISECOND, 0);


        // Logs both truncated times on every call.
        Log.d("timeComparison", "time1=" + new Date(calendar1.getTimeInMillis()).toString() + ", time2=" + new Date(calendar2.getTimeInMillis()).toString() );

        if (calendar1.getTimeInMillis()>calendar2.getTimeInMillis()){
            beforeEqualsAfter = 1;
        }
        else if (calendar1.getTimeInMillis()<calendar2.getTimeInMillis()){
            beforeEqualsAfter = -1;
        }


        return beforeEqualsAfter;
    }


}
