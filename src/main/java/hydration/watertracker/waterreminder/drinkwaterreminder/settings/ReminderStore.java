/*
 * Thin static wrappers: each getter and setter maps one Fit flag straight onto its AppPreferences
 * counterpart with no caching, and clearAll can also wipe the MemoryCache singleton.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.settings;

import hydration.watertracker.waterreminder.drinkwaterreminder.database.MemoryCache;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;

/**
 * Static access for the settings screens to the Google Fit flags kept in AppPreferences and to the
 * in-memory store. AppPreferences keeps the context of its first use, which every screen's
 * BaseActivity has made by the time these are called, so no context is passed.
 */
public class ReminderStore {

    private static AppPreferences prefs() {
        // Fetches the shared instance on each call, so this class holds no reference between
        // calls.
        return AppPreferences.getInstance(null);
    }

    public static boolean isFitSyncEnabled() {
        return prefs().isSyncWithFit();
    }

    public static void setFitSyncEnabled(boolean enabled) {
        prefs().setSyncWithFit(enabled);
    }

    public static boolean isSyncWeightToFit() {
        return prefs().isSyncToFit();
    }

    public static void setSyncWeightToFit(boolean sync) {
        prefs().setSyncToFit(sync);
    }

    public static boolean isSyncWeightFromFit() {
        return prefs().isSyncFromFit();
    }

    public static void setSyncWeightFromFit(boolean sync) {
        prefs().setSyncFromFit(sync);
    }

    /**
     * The export state maps to the always-sync-to-Fit preference, and the import state below maps
     * to always-sync-from-Fit.
     */
    public static void setFitExportState(boolean state) {
        prefs().setAlwaysSyncToFit(state);
    }

    public static void setFitImportState(boolean state) {
        prefs().setAlwaysSyncFromFit(state);
    }

    /**
     * After all data was cleared: with memory true, the in-memory store of records, targets and
     * weights is emptied too, so screens read the cleared data.
     */
    public static void clearAll(boolean memory) {
        // With memory false this call changes nothing; the stored data was already cleared before
        // it runs.
        if (memory) {
            MemoryCache.getInstance().clear();
        }
    }
}
