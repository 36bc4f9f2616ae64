/*
 * Manages the app's shared files directory, named "share" under internal storage, and maps files
 * in it to FileProvider content URIs for other apps. getPath works the other way, from a URI back
 * to a file path. Every lookup returns null or "" rather than throwing.
 */
package hydration.watertracker.waterreminder.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Where the app keeps the files it shares (the tracker log), and the content URIs other apps
 * read them through.
 */
public class FileShareHelper {
    private static final String SHARE_DIR = "share";

    public static File getShareDirectory(Context context) {
        // The directory is created on first use. The result of mkdirs is not checked, so the
        // returned directory may not exist if creation failed.
        File dir = new File(context.getFilesDir(), SHARE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The log directory is the same share directory, given as an absolute path.
     */
    public static String getLogDirPath(Context context) {
        return getShareDirectory(context).getAbsolutePath();
    }

    /**
     * Null when the file is outside the shared directory.
     */
    public static Uri getShareUri(Context context, File file) {
        try {
            // The authority is the package name plus ".fileprovider" and must match a provider
            // declared for the app. A file outside that provider's configured paths throws
            // IllegalArgumentException, which becomes null.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The file path behind a URI: the path itself for a file URI, the media store's data column
     * for a content URI, "" when it can't be told.
     */
    public static String getPath(Context context, Uri uri) {
        // A file: URI already holds the path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor. A null cursor is allowed and simply skips the
        // block.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                return path == null ? "" : path;
            }
        } catch (RuntimeException e) {
            return "";
        }
        return "";
    }
}
