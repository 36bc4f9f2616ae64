/*
 * Keeps the reminder state used by FcmSender in the "WaterReminder" preferences: the JSON list of
 * current messages, the list last sent, the token used for that send and the day of the last
 * check. getReminders first clears the token and last-sent list when the day has changed, then
 * merges the last-sent and current lists so only the differences go out. After a successful send,
 * setToken stores the token and copies the current list into the last-sent slot, so the next merge
 * compares against what was just sent.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hydration.watertracker.waterreminder.drinkwaterreminder.utils.CachedSharedPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DateUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FcmStore implements ReminderStore {
    private static FcmStore sInstance = null;
    private SharedPreferences preferences;

    private FcmStore(Context context) {
        try {
            this.preferences = new CachedSharedPreferences(context.getSharedPreferences("WaterReminder", Context.MODE_PRIVATE));
        } catch (NullPointerException ex) {
            ThrowableExtension.printStackTrace(ex);
            this.preferences = new CachedSharedPreferences(context.getSharedPreferences("WaterReminder", Context.MODE_PRIVATE));
        }

    }

    /**
     * Returns 0 until setDayChangeTopicTime has been called once.
     */
    public long getDayChangeTopicTime() {
        long topicTime = this.getPrefLong("DayChangeTopicTime", 0L);
        return topicTime;
    }

    public void setDayChangeTopicTime() {
        this.putPrefLong("DayChangeTopicTime", System.currentTimeMillis());
    }

    public static FcmStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FcmStore(context.getApplicationContext());
        }

        return sInstance;
    }

    public long getPrefLong(String key, long defaultValue) {
        return this.preferences.getLong(key, defaultValue);
    }

    /**
     * Uses apply, so the disk write happens in the background, unlike the commit calls in the
     * other setters.
     */
    public void putPrefLong(String key, long value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void saveToken(Context context, String token) {
        this.preferences.edit().putString("token", token).commit();
    }

    public void saveActionTime(Context context, long time) {
        this.preferences.edit().putLong("action_time", time).commit();
    }

    public long getActionTime(Context context) {
        return this.preferences.getLong("action_time", 0L);
    }

    public void saveLastSendData(Context context, String value) {
        this.preferences.edit().putString("last_send_data", value).commit();
    }

    public String getLastSendData(Context context) {
        return this.preferences.getString("last_send_data", "");
    }

    public void saveCurrentData(Context context, String value) {
        this.preferences.edit().putString("current_data", value).commit();
    }

    public String getCurrentData(Context context) {
        return this.preferences.getString("current_data", "");
    }

    public void saveMessages(Context context, List<FcmMessage> messages) {
        // A null list is stored as "[]", so later reads yield an empty list.
        String value = "[]";
        if (messages != null) {
            Gson gson = new Gson();
            value = gson.toJson(messages);
        }

        this.saveCurrentData(context, value);
    }

    private List<FcmMessage> getLastSentMessages(Context context) {
        String data = this.getLastSendData(context);
        // An empty value, or JSON that parses to null, gives a fresh empty list, so mergeMessages
        // never receives null from here.
        if (TextUtils.isEmpty(data)) {
            return new ArrayList<>();
        }
        List<FcmMessage> messages = new Gson().fromJson(data, new TypeToken<List<FcmMessage>>() {
        }.getType());
        return messages == null ? new ArrayList<>() : messages;
    }

    @Override
    public List<FcmMessage> getReminders(Context context) {
        // Must run first: on a new day it clears the last-sent data, so every current message
        // counts as new and the whole list is sent again.
        this.checkDayChanged(context);
        List<FcmMessage> lastSentMessages = this.getLastSentMessages(context);
        List<FcmMessage> currentMessages = this.getCurrentMessages(context);
        return mergeMessages(lastSentMessages, currentMessages);
    }

    // Sent messages that are no longer current get status 1; current messages not sent yet are added as they are
    @NonNull
    public static List<FcmMessage> mergeMessages(List<FcmMessage> lastSentMessages, List<FcmMessage> currentMessages) {
        // Matching uses FcmMessage.equals on id, pushTime and type. For example, last sent [A, B]
        // and current [B, C] give [A with status 1, C], and B is left out as unchanged.
        List<FcmMessage> result = new ArrayList<>();
        Iterator<FcmMessage> iterator = lastSentMessages.iterator();

        FcmMessage message;
        while (iterator.hasNext()) {
            message = iterator.next();
            if (!currentMessages.contains(message)) {
                // Sets status on the object held in lastSentMessages itself.
                message.status = 1;
                result.add(message);
            }
        }

        iterator = currentMessages.iterator();

        while (iterator.hasNext()) {
            message = iterator.next();
            if (!lastSentMessages.contains(message)) {
                result.add(message);
            }
        }

        return result;
    }

    private List<FcmMessage> getCurrentMessages(Context context) {
        String data = this.getCurrentData(context);
        if (TextUtils.isEmpty(data)) {
            return new ArrayList<>();
        }
        List<FcmMessage> messages = new Gson().fromJson(data, new TypeToken<List<FcmMessage>>() {
        }.getType());
        return messages == null ? new ArrayList<>() : messages;
    }

    @Override
    public void setToken(Context context, String token) {
        // Snapshots current_data as last_send_data, so the next merge compares against the list
        // just sent with this token.
        this.saveToken(context, token);
        this.saveLastSendData(context, this.getCurrentData(context));
    }

    @Override
    public String getToken(Context context) {
        return this.preferences.getString("token", "");
    }

    // On a new day the stored token and last sent data are cleared
    private boolean checkDayChanged(Context context) {
        long lastTime = this.getActionTime(context);
        long now = DateUtils.getStartOfTodayMillis();
        // The stored action time is the start-of-day value itself, so equality means the last
        // check was on the same day; a new day saves the new value, clears token and last-sent
        // data, and returns false.
        if (lastTime != now) {
            this.saveActionTime(context, now);
            this.saveToken(context, "");
            this.saveLastSendData(context, "");
            return false;
        } else {
            return true;
        }
    }
}
