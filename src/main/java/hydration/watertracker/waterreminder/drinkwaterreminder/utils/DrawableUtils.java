/*
 * Looks up drawable resource ids by name at runtime with Resources.getIdentifier; thumbnails use
 * the same lookup with a 'thumbnail_' prefix, and an unknown name yields 0.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.utils;

import android.content.Context;

public class DrawableUtils {
    public static int getDrawableId(Context context,String imageName) {
        return context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
    }

    public static int getThumbnailId(Context context,String imageName){
        return getDrawableId(context, "thumbnail_"+imageName);
    }
}
