/*
 * Gives the card ad's layouts, view ids, width dimension and sparkle frames fixed names in nested
 * classes. Each constant equals the app's generated R field of the same name, so renaming a
 * resource in the app means renaming it here too. Only constants live here, and nothing reads or
 * changes them at run time.
 */
package com.cc.promote.animation;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;

/**
 * The card ad's resources: the ad library's R, pointing at the app's resources of the same names.
 */
public final class ResourceIds {
    /**
     * Holds only constants, so it is never instantiated.
     */
    private ResourceIds() {}

    /**
     * The two layouts the card ad inflates, each aliasing the app's layout of the same name.
     */
    public static final class layout {
        public static final int funny_ad_layout = R.layout.funny_ad_layout;
        public static final int native_card_ad_layout = R.layout.native_card_ad_layout;
    }

    /**
     * View ids looked up inside those layouts; the names must match the app's R fields or this
     * class will not compile.
     */
    public static final class id {
        public static final int close_button = R.id.close_button;
        public static final int refresh_btn = R.id.refresh_btn;
        public static final int effects_view = R.id.effects_view;
        public static final int native_ad_layout = R.id.native_ad_layout;
        public static final int adParentLayout = R.id.adParentLayout;
        public static final int ad_layout_with_padding = R.id.ad_layout_with_padding;
        public static final int ad_layout_without_padding = R.id.ad_layout_without_padding;
        public static final int admob_native_cover = R.id.admob_native_cover;
        public static final int ad_cover_container = R.id.ad_cover_container;
    }

    /**
     * The card's maximum width, kept as a dimension resource id, so it must be resolved through
     * Resources before it can be used as a size.
     */
    public static final class dimen {
        public static final int max_card_ad_width = R.dimen.max_card_ad_width;
    }

    /**
     * The sparkle frames (drawables) played by SparkleFrames.
     */
    public static final class WeekNavigatorView {
        /**
         * frameNN always points at ad_sparkle_NN, so field numbers and drawable numbers stay
         * aligned from 01 to 22. Adding a frame means adding both a drawable and a field.
         */
        public static final int frame01 = R.drawable.ad_sparkle_01;
        public static final int frame02 = R.drawable.ad_sparkle_02;
        public static final int frame03 = R.drawable.ad_sparkle_03;
        public static final int frame04 = R.drawable.ad_sparkle_04;
        public static final int frame05 = R.drawable.ad_sparkle_05;
        public static final int frame06 = R.drawable.ad_sparkle_06;
        public static final int frame07 = R.drawable.ad_sparkle_07;
        public static final int frame08 = R.drawable.ad_sparkle_08;
        public static final int frame09 = R.drawable.ad_sparkle_09;
        public static final int frame10 = R.drawable.ad_sparkle_10;
        public static final int frame11 = R.drawable.ad_sparkle_11;
        public static final int frame12 = R.drawable.ad_sparkle_12;
        public static final int frame13 = R.drawable.ad_sparkle_13;
        public static final int frame14 = R.drawable.ad_sparkle_14;
        public static final int frame15 = R.drawable.ad_sparkle_15;
        public static final int frame16 = R.drawable.ad_sparkle_16;
        public static final int frame17 = R.drawable.ad_sparkle_17;
        public static final int frame18 = R.drawable.ad_sparkle_18;
        public static final int frame19 = R.drawable.ad_sparkle_19;
        public static final int frame20 = R.drawable.ad_sparkle_20;
        public static final int frame21 = R.drawable.ad_sparkle_21;
        public static final int frame22 = R.drawable.ad_sparkle_22;
    }
}
