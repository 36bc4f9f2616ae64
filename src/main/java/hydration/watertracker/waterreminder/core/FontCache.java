/*
 * Loads typefaces by key and keeps each one in a shared map, so a key is built only once per
 * process. Keys ending in ".ttf" are read from the app's assets, and any other key is passed to
 * Typeface.create as a family name. On API levels up to ICE_CREAM_SANDWICH_MR1, the names
 * "sans-serif" and "sans-serif-light" are mapped to bundled Roboto asset files instead.
 */
package hydration.watertracker.waterreminder.core;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

import java.util.HashMap;

public class FontCache {
    /**
     * Keyed by the exact string given to getTypeface, so "sans-serif" and an asset path such as
     * "Roboto-Regular.ttf" are separate entries even when they load the same file.
     */
    private HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

    /**
     * Holder idiom: the instance is created only when getInstance first touches this class, and
     * class initialisation guarantees that happens once.
     */
    private static class FontCacheHolder {
        private static FontCache instance = new FontCache();
    }

    public static FontCache getInstance() {
        return FontCacheHolder.instance;
    }

    public Typeface getTypeface(Context context, String key) {
        if (typefaceCache.containsKey(key)) {
            return typefaceCache.get(key);
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                Typeface typeface;
                if (key.endsWith(".ttf")) {
                    typeface = Typeface.createFromAsset(context.getAssets(), key);
                } else {
                    typeface = Typeface.create(key, Typeface.NORMAL);
                }

                // On this branch only non-null results are cached, so a key that fails is looked
                // up and reported again on every call.
                if (typeface != null) {
                    typefaceCache.put(key, typeface);
                } else {
                    LogUtils.reportThrowable(context, new IllegalAccessError("No font found:"+key), false);
                }
                return typeface;
            } else {
                Typeface typeface;
                // For example, "sans-serif-light" loads Roboto-Light.ttf from assets here. On this
                // branch the result is cached without a null check.
                if (key.equals("sans-serif")) {
                    typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
                } else if (key.equals("sans-serif-light")) {
                    typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
                } else if (key.endsWith(".ttf")) {
                    typeface = Typeface.createFromAsset(context.getAssets(), key);
                } else {
                    typeface = Typeface.create(key, Typeface.NORMAL);
                }
                typefaceCache.put(key, typeface);
                return typeface;
            }
        }
    }
}
