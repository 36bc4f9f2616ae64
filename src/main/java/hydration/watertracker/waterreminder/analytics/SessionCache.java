/*
 * Persists AnalyticsTracker's map of EventRecord entries as one JSON string under "SessionEvent"
 * in the "GA_PREFER" shared preferences, using Gson with a TypeToken for the generic map type.
 * Both load and save swallow exceptions, so a failed read shows up as a null map and a failed
 * write changes nothing.
 */
package hydration.watertracker.waterreminder.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class SessionCache {

    public static SharedPreferences getPreferences(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getSharedPreferences("GA_PREFER", 0);
    }

    public static HashMap<String, EventRecord> loadSessions(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String str = preferences.getString("SessionEvent", null);
        HashMap<String, EventRecord> map = null;

        if (str != null) {
            try {
                Gson gson = new Gson();
                TypeToken<HashMap<String, EventRecord>> token = new TypeToken<HashMap<String, EventRecord>>() {
                };
                map = gson.fromJson(str, token.getType());
            } catch (Exception exp) {
            }
        }
        // Null when the key is absent or parsing threw.
        return map;
    }

    public static void saveSessions(Context context, HashMap<String, EventRecord> sessions) {
        try {
            Gson gson = new Gson();
            TypeToken<HashMap<String, EventRecord>> token = new TypeToken<HashMap<String, EventRecord>>() {
            };
            String str = gson.toJson(sessions, token.getType());

            SharedPreferences preferences = getPreferences(context);
            // apply() queues the write to disk asynchronously instead of blocking the caller.
            preferences.edit().putString("SessionEvent", str).apply();
        } catch (Exception exp) {
        }
    }
}
