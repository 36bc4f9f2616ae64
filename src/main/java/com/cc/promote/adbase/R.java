package com.cc.promote.adbase;

/**
 * The ad base module's R, pointing at the app's resources of the same names.
 */
public final class R {
    private R() {}

    public static final class string {
        public static final int install = hydration.watertracker.waterreminder.drinkwaterreminder.R.string.install;
    }
}
