/*
 * Holds shared string constants: a tag named for a storage-permission request, and, in a nested
 * class, the package names of four fitness apps.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.utils;

public class Constants {
    public static String storagePermissionRequest = "AskStoragePermission";

    public static class FitnessApps {
        public static String googleFitPackage = "com.google.android.apps.fitness";
        public static String samsungHealthPackage = "com.sec.android.app.shealth";
        public static String myFitnessPalPackage = "com.myfinesspal.myfitnesspal";
        public static String fitbitPackage = "com.fitbit";
    }
}
