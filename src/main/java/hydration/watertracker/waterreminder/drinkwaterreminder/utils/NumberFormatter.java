/*
 * Turns doubles into plain decimal strings, rounding half up with BigDecimal. formatVolume shows
 * whole numbers for ml and up to one decimal for fl oz, as chosen by the stored unit preference.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.utils;

import android.content.Context;

import java.math.BigDecimal;

public class NumberFormatter {
    public static String formatDecimal(double number) {
        return formatWithScale(number, 0, true);
    }

    public static String formatStripped(double number) {
        return formatOneDecimal(number, true);
    }

    public static String formatOneDecimal(double number, boolean strip) {
        return formatWithScale(number, 1, strip);
    }

    public static String formatVolume(Context context, double ml) {
        if (AppPreferences.getInstance(context).isOzUnit()) {
            return NumberFormatter.formatStripped(ml);
        } else {
            return NumberFormatter.formatDecimal(ml);
        }
    }

    public static String formatWithScale(double number, int scale, boolean strip) {
        // new BigDecimal(double) takes the exact binary value before rounding, and toPlainString
        // avoids exponent form: stripping 1200 gives "1200", and 3.04 at scale 1 stripped gives
        // "3".
        BigDecimal bigDecimal = new BigDecimal(number).setScale(scale, BigDecimal.ROUND_HALF_UP);
        return strip
                ? bigDecimal.stripTrailingZeros().toPlainString()
                : bigDecimal.toPlainString();
    }
}
