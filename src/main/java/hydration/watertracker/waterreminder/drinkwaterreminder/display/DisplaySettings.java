/*
 * Holds app-wide display settings as mutable static fields, plus a nested enum whose constants
 * each carry a string label returned by getLabel.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.display;

public class DisplaySettings
{
    public static int            schemaVersion = 1;

    public static boolean        enabled       = true;


    public static String         title;

    /**
     * Starts as None until some caller assigns another mode.
     */
    public static DisplayMode    mode          = DisplayMode.None;


    public static enum DisplayMode
    {
        None("None"),
        Unknown("UnKnown"),
        AppIcon("AppIcon"),
        Widget("Widget"),
        Notification("Notification");

        private String label;

        DisplayMode(String label)
        {
            this.label = label;
        }
        public  String getLabel()
        {
            return label;
        }

    }

}
