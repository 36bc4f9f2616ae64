/*
 * Compares two floats or doubles after rounding each to the given number of decimal places,
 * returning BigDecimal.compareTo's -1, 0 or 1; the short forms round HALF_UP.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtils {
    public static int compareFloats(float float1,float float2,int newScale){
        return compareFloatsWithMode(float1, float2, newScale, RoundingMode.HALF_UP);
    }

    public static int compareFloatsWithMode(float float1,float float2,int newScale,RoundingMode mode){
        // The float is widened to double first, so 0.1f enters as 0.10000000149…, a tail that
        // rounding to a small scale hides.
        BigDecimal decimal1=BigDecimal.valueOf(float1);
        decimal1=decimal1.setScale(newScale,mode);

        BigDecimal decimal2=BigDecimal.valueOf(float2);
        decimal2=decimal2.setScale(newScale,mode);
        return decimal1.compareTo(decimal2);
    }

    public static int compareDoubles(double double1,double double2,int newScale){
        return compareDoublesWithMode(double1, double2, newScale, RoundingMode.HALF_UP);
    }

    public static int compareDoublesWithMode(double double1, double double2, int newScale, RoundingMode mode){
        // BigDecimal.valueOf goes through the double's shortest decimal string. At scale 2, 0.004
        // and 0.0 both become 0.00 and compare equal, while 0.005 rounds to 0.01 and compares
        // greater.
        BigDecimal decimal1=BigDecimal.valueOf(double1);
        decimal1=decimal1.setScale(newScale,mode);

        BigDecimal decimal2=BigDecimal.valueOf(double2);
        decimal2=decimal2.setScale(newScale,mode);
        return decimal1.compareTo(decimal2);
    }
}
