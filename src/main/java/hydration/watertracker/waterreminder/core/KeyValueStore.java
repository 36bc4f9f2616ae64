/*
 * Wraps one private SharedPreferences file in a lazily created process-wide singleton that reads
 * and writes plain strings.
 */
package hydration.watertracker.waterreminder.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A small persistent string store, kept apart from the settings, for the reminder logs and
 * the error log. A missing key reads as "".
 */
public class KeyValueStore {
    /**
     * Created on first getInstance call; the synchronized method ensures only one instance is ever
     * built.
     */
    private static KeyValueStore instance;
    private final SharedPreferences prefs;

    private KeyValueStore(Context context) {
        // The application context is held so the singleton never keeps an activity alive.
        prefs = context.getApplicationContext().getSharedPreferences("KeyValueStore", Context.MODE_PRIVATE);
    }

    public static synchronized KeyValueStore getInstance(Context context) {
        if (instance == null) {
            instance = new KeyValueStore(context);
        }
        return instance;
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply updates memory at once, so the next getString sees the value. The disk write
        // happens later in the background and can be lost if the process dies first.
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
