/*
 * Keeps the Dropbox access token, the linked account's display name and the pending link type in a
 * private SharedPreferences file named "Dropbox", reached through a singleton created on first
 * use.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.dropbox;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class DropboxPrefs {


    public static DropboxPrefs getInstance() {
        return PrefsHolder.instance;
    }


    private SharedPreferences prefs(Context ctx) {
        // Each accessor asks for the file again by name; Android returns the same instance for a
        // name within a process, so reads see earlier writes made with apply.
        return ctx.getSharedPreferences("Dropbox", Context.MODE_PRIVATE);
    }


    public String getAccessToken(Context ctx) {
        // Null when never stored; unlink stores an empty string instead, and DropboxManager treats
        // both as unlinked.
        return prefs(ctx).getString("AccessToken", null);
    }

    public void setAccessToken(Context ctx, String value) {
        // apply updates memory at once and writes to disk in the background.
        prefs(ctx).edit().putString("AccessToken", value).apply();
    }



    public String getCurrentUser(Context ctx) {
        return prefs(ctx).getString("CurrentUser", null);
    }

    public void setCurrentUser(Context ctx, String value) {
        prefs(ctx).edit().putString("CurrentUser", value).apply();
    }



    public int getLinkType(Context ctx) {
        // 0 is the default and means no pending link.
        return prefs(ctx).getInt("LinkType", 0);
    }

    public void setLinkType(Context ctx, int value) {
        prefs(ctx).edit().putInt("LinkType", value).apply();
    }

    /**
     * returns all the values stored in the Dropbox preferences file
     */
    public Map<String,?> getAll(Context ctx)
    {
        return this.prefs(ctx).getAll();
    }

    /**
     * restores the access token and current user from the given map, if present
     */
    public void restore(Context ctx, Map<String,?> allPrefs) {
        // LinkType is not restored, and a non-String value under either key throws
        // ClassCastException before apply runs.
        if(allPrefs == null) return;
        SharedPreferences.Editor editor  = this.prefs(ctx).edit();
        if(allPrefs.containsKey("AccessToken")) {
            editor.putString("AccessToken", (String)allPrefs.get("AccessToken"));
        }
        if(allPrefs.containsKey("CurrentUser")) {
            editor.putString("CurrentUser", (String)allPrefs.get("CurrentUser"));
        }
        editor.apply();
    }

    /**
     * The instance is created when getInstance first loads this holder, and JVM class
     * initialisation runs that creation only once, even under concurrent calls.
     */
    private static class PrefsHolder {
        public static DropboxPrefs instance = new DropboxPrefs();
    }
}
