package hydration.watertracker.waterreminder.drinkwaterreminder.utils;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;

/**
 * Notification channel helper for push notifications.
 */
public class NotificationChannelHelper {

    private NotificationChannelHelper() {}

    public static NotificationChannelHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final class InstanceHolder {
        private static final NotificationChannelHelper INSTANCE = new NotificationChannelHelper();
    }

    /**
     * Returns the Notification Channel with the given ID.
     * @param channelId  The ID used to retrieve the channel.
     * @return The Channel with the given ID, or null if it does not exist or cannot be read.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public NotificationChannel getNotificationChannel(Context context, String channelId) {
        try {
            NotificationManager systemService = context.getSystemService(NotificationManager.class);
            NotificationChannel notificationChannel =
                    systemService.getNotificationChannel(channelId);
            if (notificationChannel != null) {
                return notificationChannel;
            }
        } catch (Throwable t) {
            // Any failure, including on older APIs, is reported and turned into a null result.
            ThrowableExtension.printStackTrace(t);
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void createNotificationChannel(final Context context, String name, String channelId) {
        NotificationManager notificationManager =
                context.getSystemService(NotificationManager.class);

        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(channelId, name, importance);

        final AppPreferences prefs = AppPreferences.getInstance(context);
        int legacyStream = AudioManager.STREAM_NOTIFICATION;
        int contentType = AudioAttributes.CONTENT_TYPE_SONIFICATION;
        int usage = AudioAttributes.USAGE_NOTIFICATION_EVENT;
        AudioAttributes audioAttr = new AudioAttributes.Builder()
                .setContentType(contentType)
                .setLegacyStreamType(legacyStream)
                .setUsage(usage)
                .build();
        // The sound comes from preferences at creation time; the system keeps the channel's
        // settings once it exists.
        channel.setSound(prefs.getNotificationSoundUri(), audioAttr);
        channel.setLightColor(context.getColor(R.color.nav_green));

        // Register the channel with the system
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Whether the devices support notification channel for push notifications.
     * @return True for devices with Android API level >= 26.
     */
    public boolean supportsNotificationChannels() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
