/*
 * One constant: the ad unit string for the start screen's full-screen ad.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.utils;

/**
 * The ads of the start screen: the ad unit of its full-screen ad.
 */
public class LaunchConfig {
    public static final String CONFIG = "YOUR_SPLASH_FULL_AD_UNIT_ID";
}
