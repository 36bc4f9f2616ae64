/*
 * Checks and requests WRITE_EXTERNAL_STORAGE through EasyPermissions.
 */
package hydration.watertracker.waterreminder.core;

import android.Manifest;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionUtils {
    public static boolean hasStoragePermission(Context context) {
        return EasyPermissions.hasPermissions(context, Manifest
                .permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestStoragePermission(AppCompatActivity context, int requestCode) {
        EasyPermissions.requestPermissions(context, requestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The flag is cleared as soon as the request is issued, before the user answers, so it is
        // false whether or not permission is then granted.
        AppPreferences.getInstance(context).setLegacyFlag(false);
    }
}
