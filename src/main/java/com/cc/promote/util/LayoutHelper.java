/*
 * Builds FrameLayout parameters from sizes given in dp, converted to pixels through
 * DisplayUtil.dpToPx.
 */
package com.cc.promote.util;

import android.content.Context;
import android.widget.FrameLayout;

public class LayoutHelper {
    private static int dipToPx(Context context, float dip) {
        return DisplayUtil.dpToPx(context, dip);
    }

    /**
     * Negative sizes, such as the MATCH_PARENT and WRAP_CONTENT constants, pass through unchanged;
     * zero and positive sizes are treated as dp.
     */
    private static int resolveSize(Context activity, float size) {
        return (int)(!(size < 0.0F) ? (float)dipToPx(activity, size) : size);
    }

    public static FrameLayout.LayoutParams createLayoutParams(Context activity, int width, float height) {
        width = resolveSize(activity, (float)width);
        height = (float)resolveSize(activity, height);
        return new FrameLayout.LayoutParams(width, (int)height);
    }

}
