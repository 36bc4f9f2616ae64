package hydration.watertracker.waterreminder.drinkwaterreminder.utils;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.os.Build;

public class FileProvider extends android.support.v4.content.FileProvider {

    /**
     * Attaches the provider only on Android N (API 24) or later; on older versions
     * the provider info is ignored.
     */
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // Below API 24 attachInfo is skipped, so the provider is never configured on those
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachInfo(context, info);
        }
    }
}
