package hydration.watertracker.waterreminder.drinkwaterreminder.utils;

public class UnitConverter {
    private static double OUNCE = 29.5735296;
    private static double POUND = 0.45359237;

    public static double mlToFlOz(double ml) {
        return ml / OUNCE;
    }

    public static double kgToWaterMl(double kg, boolean female) {
        // A woman needs 29.7 ml of water a day per kilogram of body weight, anyone else 33.
        double mlPerKg = female ? 29.7 : 33;
        return kg * mlPerKg;
    }

    public static double kgToWaterMl(double kg) {
        return kg * 33;
    }

    public static double flOzToMl(double oz) {
        return oz * OUNCE;
    }

    public static double lbToKg(double lb) {
        return lb * POUND;
    }

    public static double kgToLb(double kg) {
        return kg * 2.2046226218487757;
    }

    public static double lbToWaterMl(double lb) {
        // 33 ml per kilogram of body weight, after the pounds are turned into kilograms, so 1 lb
        // gives about 14.97.
        return lb * POUND * 33;
    }

    public static double lbToWaterFlOz(double lb) {
        return lb * POUND * 33 / OUNCE;
    }

    /**
     * A limit in ml raised to the next whole fl oz, so the largest amount shown in either unit is
     * still inside it: 500 ml gives 17 fl oz, about 502.75 ml.
     */
    public static double convertLimit(double ml) {
        return flOzToMl(Math.ceil(mlToFlOz(ml)));
    }

    public static double kgToWaterFlOz(double kg) {
        return kg * 33 / OUNCE;
    }
}
