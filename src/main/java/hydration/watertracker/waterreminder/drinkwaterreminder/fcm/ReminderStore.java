/*
 * Stores a push token and returns FcmMessage reminders, each call given a Context.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.fcm;

import android.content.Context;

import java.util.List;

public interface ReminderStore {
    void setToken(Context context, String token);

    String getToken(Context context);

    List<FcmMessage> getReminders(Context context);
}
