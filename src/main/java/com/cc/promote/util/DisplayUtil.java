/*
 * Reads sizes from the context's display metrics on every call, so the width and height in pixels
 * follow the current orientation.
 */
package com.cc.promote.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and dp conversion for the ad views, from the context's display metrics.
 */
public class DisplayUtil {

    /**
     * Rounds to the nearest pixel, so 16dp on a density of 2.625 gives 42px.
     */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive results to the nearest pixel.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
