/*
 * getStyle reads the colour and height of the selection mark from resources into a Style, and
 * apply sets them on a TabLayout together with fixed tabs that fill the width.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.utils;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;

/**
 * The look of the hub's tab bar: fixed tabs filling the width, and the colour and height of the
 * selection mark.
 */
public class TabStyleUtils {
    /**
     * Its fields are final and package-private, so a Style never changes and only code in this
     * package reads it.
     */
    public static class Style {
        final int indicatorColor;
        final int indicatorHeight;

        Style(int indicatorColor, int indicatorHeight) {
            this.indicatorColor = indicatorColor;
            this.indicatorHeight = indicatorHeight;
        }
    }

    public static Style getStyle(Context context) {
        // getDimensionPixelSize turns the dimension into whole pixels for the current density.
        return new Style(ContextCompat.getColor(context, R.color.hub_tab_indicator),
                context.getResources().getDimensionPixelSize(R.dimen.hub_tab_indicator_height));
    }

    public static void apply(TabLayout tabLayout, Style style) {
        // Fixed mode with fill gravity gives every tab an equal share of the bar's width, with no
        // scrolling.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setSelectedTabIndicatorColor(style.indicatorColor);
        tabLayout.setSelectedTabIndicatorHeight(style.indicatorHeight);
    }
}
