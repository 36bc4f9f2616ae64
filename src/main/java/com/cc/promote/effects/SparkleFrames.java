/*
 * Loads the 22 sparkle frames listed below as bitmaps when constructed, reusing BitmapFrames for
 * decoding, skipping and recycling.
 */
package com.cc.promote.effects;

import android.content.Context;

import com.cc.promote.animation.ResourceIds;

public class SparkleFrames extends BitmapFrames {

    /**
     * Order here is playback order: frame01 is index 0 and frame22 is index 21, unless a frame
     * fails to decode and later ones shift down. The array is static and shared, so it must not be
     * modified at run time.
     */
    private static final int[] frameResources = {
            ResourceIds.WeekNavigatorView.frame01,
            ResourceIds.WeekNavigatorView.frame02,
            ResourceIds.WeekNavigatorView.frame03,
            ResourceIds.WeekNavigatorView.frame04,
            ResourceIds.WeekNavigatorView.frame05,
            ResourceIds.WeekNavigatorView.frame06,
            ResourceIds.WeekNavigatorView.frame07,
            ResourceIds.WeekNavigatorView.frame08,
            ResourceIds.WeekNavigatorView.frame09,
            ResourceIds.WeekNavigatorView.frame10,
            ResourceIds.WeekNavigatorView.frame11,
            ResourceIds.WeekNavigatorView.frame12,
            ResourceIds.WeekNavigatorView.frame13,
            ResourceIds.WeekNavigatorView.frame14,
            ResourceIds.WeekNavigatorView.frame15,
            ResourceIds.WeekNavigatorView.frame16,
            ResourceIds.WeekNavigatorView.frame17,
            ResourceIds.WeekNavigatorView.frame18,
            ResourceIds.WeekNavigatorView.frame19,
            ResourceIds.WeekNavigatorView.frame20,
            ResourceIds.WeekNavigatorView.frame21,
            ResourceIds.WeekNavigatorView.frame22
    };

    /**
     * Every instance decodes all frames afresh; call recycle when done.
     */
    public SparkleFrames(Context context) {
        super(context, frameResources);
    }
}
