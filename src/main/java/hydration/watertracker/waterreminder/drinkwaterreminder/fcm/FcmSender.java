/*
 * Sends the device's reminder list to a push server over HTTP. sendReminders takes the current
 * Firebase token and the reminders from a ReminderStore, and drops those due at or before the
 * current minute. It then serializes the rest with Gson and posts them on a new thread through
 * postData and buildBody. A reply containing "success" records the token in the store and clears
 * the retry counter, while other outcomes raise a counter kept in the "fcm_sender" preferences and
 * schedule a retry job until that counter passes its limit. The server address comes from the same
 * preferences, falling back to a built-in default.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.jobs.SendFCMJobService;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppConfig;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.Logger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FcmSender {
    /**
     * Created on the first getInstance call, since the constructor is private.
     */
    private static FcmSender sInstance = null;
    private final String retryKey = "retry";
    /**
     * Compared with > in sendReminders, so rescheduling still happens at counts 0 through 5,
     * giving up to six retries before the counter reaches 6 and sending stops.
     */
    private final int maxRetries = 5;
    private final String serverUrlKey = "server_url";
    private final String defaultServerUrl = "https://push-server.example/gapi/notice/";

    private FcmSender() {
    }

    public static FcmSender getInstance() {
        if (sInstance == null) {
            sInstance = new FcmSender();
        }

        return sInstance;
    }

    /**
     * Returns null if opening the preferences throws, so callers fall back to a default or do
     * nothing in that case.
     */
    private SharedPreferences getPreferences(Context context) {
        SharedPreferences preferences = null;

        try {
            preferences = context.getSharedPreferences("fcm_sender", Context.MODE_PRIVATE);
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }

        return preferences;
    }

    /**
     * The push server address: the "server_url" setting in the "fcm_sender" preferences, or the
     * default address when it is not set.
     */
    public String getServerUrl(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences == null) {
            return defaultServerUrl;
        }

        return preferences.getString(serverUrlKey, defaultServerUrl);
    }

    /**
     * Written with commit, so the new address is stored synchronously and used by the next
     * postData call.
     */
    public void setServerUrl(Context context, String url) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences == null) {
            return;
        }

        preferences.edit().putString(serverUrlKey, url).commit();
    }

    /**
     * Reads the counter, defaulting to 0, and stores it plus one; does nothing when the
     * preferences cannot be opened.
     */
    private void incrementRetry(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences == null) {
            return;
        }

        int retry = preferences.getInt(retryKey, 0);
        getPreferences(context).edit().putInt(retryKey, retry + 1).commit();
    }

    private int getRetryCount(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences == null) {
            return 0;
        }

        return preferences.getInt(retryKey, 0);
    }

    public void resetRetry(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences == null) {
            return;
        }

        preferences.edit().putInt(retryKey, 0).commit();
    }

    /**
     * Returns without sending when context is null or Firebase has no token yet; store must not be
     * null, since getReminders is called on it with no check.
     */
    public void sendReminders(final Context context, final ReminderStore store) {
        if (context == null) {
            return;
        }

        final String token = FirebaseInstanceId.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }

        List<FcmMessage> dataList = store.getReminders(context);
        if (dataList != null && dataList.size() > 0) {
            try {
                // Drop messages whose push time has already passed
                List<FcmMessage> tempList = new ArrayList<>();
                // The cutoff is the current time truncated to the minute: at 10:15:42 it becomes
                // 10:15:00, so a message due exactly at 10:15:00 is dropped and one due at
                // 10:15:01 is kept.
                Calendar today = Calendar.getInstance();
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);
                long todayTime = today.getTimeInMillis();
                for (int i = 0; i < dataList.size(); i++) {
                    FcmMessage value = dataList.get(i);
                    if (value.pushTime > todayTime) {
                        tempList.add(value);
                    } else {
                        Log.d("fcm", "Clear " + value.id);
                    }
                }
                // Assigned only after the whole loop, so if filtering throws, dataList stays the
                // unfiltered list and that list is sent.
                dataList = tempList;
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            }

            if (dataList != null && dataList.size() > 0) {
                Gson gson = new Gson();
                final String data = gson.toJson(dataList);
                // The HTTP call runs on a separate thread so the caller is not blocked; the store
                // update, analytics and retry scheduling below all happen on that thread.
                new Thread(() -> {
                    System.gc();
                    Logger.logMessage("FCM send data length:" + data.length());
                    String result = postData(context, token, data, store);
                    Log.d("FCMSender", "send=" + data + "result=" + result);
                    LogUtils.getInstance(context).info("FCMSender", "FCMSender send =" + data + "result=" + result);
                    // postData returns exactly "success" only when a 200 reply contained that
                    // word; any other result, including the blank one after another status or an
                    // exception, counts as failure.
                    if (result.equals("success")) {
                        // Recording the token lets buildBody detect a later token change; in
                        // FcmStore this also copies the current data into the last-sent data, so
                        // the next merge carries only changes.
                        store.setToken(context, token);
                        // The counter is reset and retries are scheduled only on API 21 and above;
                        // on older versions a failure is just reported.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            resetRetry(context);
                        }
                        AnalyticsTracker.trackEvent(context, "FCMSender", "Success", "");
                    } else {
                        if (AppConfig.shouldReportError(context)) {
                            AnalyticsTracker.trackEvent(context, "FCMSender", "Error", result);
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (getRetryCount(context) > maxRetries) {
                                LogUtils.getInstance(context).info("FCMSender", "FCMSender retry max count reached. stop retry");
                                return;
                            }

                            incrementRetry(context);
                            AnalyticsTracker.trackEvent(context, "FCMSender", "Error", result);
                            SendFCMJobService.scheduleSendFcmJob(context, false, true);
                        }
                    }
                }).start();
            } else {
                Log.d("fcm", "No reminder need to send");
            }
        } else {
            Log.d("fcm", "has no new Data");
        }

    }

    /**
     * Returns "success" for a 200 reply whose body contains that word, and the raw body for a 200
     * reply without it. Any other status or any Throwable yields the blank initial result, and an
     * empty token or data yields a fixed message.
     */
    private String postData(final Context context, final String token, final String data, final ReminderStore store) {
        System.out.println("=FCMSender=send=");
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(data)) {
            return "Params is not right!";
        } else {
            String postURL = getServerUrl(context);
            HttpURLConnection connection = null;
            OutputStream os = null;
            InputStreamReader reader = null;
            String result = "";

            try {
                connection = (HttpURLConnection) (new URL(postURL)).openConnection();
                connection.setDoOutput(true);
                connection.setDoInput(true);
                // Connect and read each give up after 30 seconds, which surfaces as an exception
                // and a blank result.
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Charset", "utf-8");
                String dataContent = this.buildBody(context, token, data, store);
                if (dataContent != null) {
                    os = connection.getOutputStream();
                    os.write(dataContent.getBytes());
                    // Asking for the status code completes the request and waits for the server's
                    // answer.
                    int code = connection.getResponseCode();
                    if (200 == code) {
                        reader = new InputStreamReader(connection.getInputStream());
                        char[] tempchars = new char[8192];
                        StringBuffer tempsb = new StringBuffer();

                        int charread;
                        // Reads the whole reply in chunks of up to 8192 chars, appending only the
                        // characters actually read each time.
                        while ((charread = reader.read(tempchars)) != -1) {
                            tempsb.append(tempchars, 0, charread);
                        }
                        String response = tempsb.toString();
                        Log.e("fcm", response);
                        if (response.contains("success")) {
                            result = "success";
                        } else {
                            result = response;
                            // Returning here still runs the finally block, which closes the
                            // stream, reader and connection.
                            return response;
                        }
                    }
                }
            } catch (Throwable ex) {
                ThrowableExtension.printStackTrace(ex);
                return result;
            } finally {
                // Close failures are printed and ignored, so they never change the returned
                // result.
                try {
                    if (os != null) {
                        os.flush();
                        os.close();
                    }

                    if (reader != null) {
                        reader.close();
                    }

                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (IOException ex) {
                    ThrowableExtension.printStackTrace(ex);
                }

            }

            return result;
        }
    }

    /**
     * Appends the values as they are into token=...&data=...; badtoken is added only when the
     * store holds a non-empty token different from the current one. For example, stored A and
     * current B give token=B&data=[...]&badtoken=A.
     */
    private String buildBody(Context context, String token, String data, ReminderStore store) {
        StringBuffer s = new StringBuffer();
        s.append("token");
        s.append("=");
        s.append(token);
        s.append("&");
        s.append("data");
        s.append("=");
        s.append(data);
        String oldtoken = store.getToken(context);
        if (!TextUtils.isEmpty(oldtoken) && !oldtoken.equals(token)) {
            s.append("&");
            s.append("badtoken");
            s.append("=");
            s.append(oldtoken);
        }

        Log.e("fcm", s.toString());
        return s.toString();
    }
}
