/*
 * Handles two sides of Fit. An instance bound to an activity connects and disconnects, and turns
 * the sign-in activity result into listener calls. The static syncDate is run by FitSyncReceiver
 * with any context. It reads the date's weight and drinks from WaterDbManager and builds one raw
 * DataSet per type for the local day, from midnight to the next midnight. It sends each set as an
 * update request over that whole interval, so Fit's data for the day is replaced. Failures are
 * only logged and never retried.
 */
package hydration.watertracker.waterreminder.fitness;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.HistoryClient;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataUpdateRequest;

import hydration.watertracker.waterreminder.core.DialogHost;
import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.WaterDbManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.DrinkRecord;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.WeightRecord;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Connects the app to Google Fit (a Google sign-in granting the Fit scopes), disconnects it, and
 * sends one day's weight and drinks to Fit while Fit sync is on.
 */
public class GoogleFitManager {
    private static final String TAG = "GoogleFitManager";
    /** Request code of the Fit sign-in; the activity passes its result to onActivityResult. */
    private static final int REQUEST_FIT_SIGN_IN = 1010;
    /** CommonStatusCodes.SIGN_IN_REQUIRED: the sign-in was cancelled or failed. */
    private static final int SIGN_IN_REQUIRED = 4;

    private final Activity activity;
    private final DialogHost dialogHost;
    /**
     * Optional; every call on it checks for null first.
     */
    private FitSyncListener listener;

    public GoogleFitManager(Activity activity, DialogHost dialogHost) {
        this.activity = activity;
        this.dialogHost = dialogHost;
    }

    public void setListener(FitSyncListener listener) {
        this.listener = listener;
    }

    /**
     * Reports onConnected at once when the signed-in account already granted the Fit scopes, else
     * starts the sign-in that grants them.
     */
    public void connect() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        // Every requested scope must already be granted; an account holding only some of them goes
        // through sign-in again.
        if (account != null && account.getGrantedScopes().containsAll(FitnessHelper.getSignInOptions().getScopes())) {
            onConnected();
        } else {
            // connect returns without calling the listener; reporting waits for the sign-in
            // result.
            activity.startActivityForResult(
                    GoogleSignIn.getClient(activity, FitnessHelper.getSignInOptions()).getSignInIntent(),
                    REQUEST_FIT_SIGN_IN);
        }
    }

    /**
     * Revokes the app's Fit access; the caller turns Fit sync off.
     */
    public void disconnect() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account != null) {
            // Runs asynchronously; a failure is only logged, and the listener is not told either
            // way.
            Fitness.getConfigClient(activity, account).disableFit()
                    .addOnFailureListener(e -> LogUtils.getInstance(activity).error(TAG, "disable fit failed:" + e));
        }
        // Logged at once, before disableFit finishes, and even when nobody was signed in.
        LogUtils.getInstance(activity).info(TAG, "disconnected from google fit");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity's other requests pass through untouched.
        if (requestCode != REQUEST_FIT_SIGN_IN) {
            return;
        }
        // Both a cancelled screen and a failed sign-in task end as onResult(4).
        if (resultCode == Activity.RESULT_OK && GoogleSignIn.getSignedInAccountFromIntent(data).isSuccessful()) {
            onConnected();
        } else {
            LogUtils.getInstance(activity).info(TAG, "google fit sign-in failed");
            if (listener != null) {
                listener.onResult(SIGN_IN_REQUIRED);
            }
        }
    }

    private void onConnected() {
        LogUtils.getInstance(activity).info(TAG, "connected to google fit");
        if (listener != null) {
            listener.onConnected();
        }
    }

    /**
     * Sends the weight of the date (when sending weight to Fit is on) and its drinks to Fit,
     * replacing what Fit holds for that day. Does nothing while Fit sync is off or nobody is
     * signed in.
     */
    static void syncDate(Context context, String date) {
        AppPreferences prefs = AppPreferences.getInstance(context);
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        // Checked first, so nothing is read from the database while sync is off.
        if (!prefs.isSyncWithFit() || account == null) {
            return;
        }
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar day = Calendar.getInstance();
        try {
            // An unreadable date ends the sync without any report.
            day.setTime(dayFormat.parse(date));
        } catch (ParseException e) {
            return;
        }
        // The parse gives local midnight, so start is the first millisecond of the day in the
        // device's time zone.
        long start = day.getTimeInMillis();
        // Adding a calendar day rather than 24 hours keeps end at the next midnight on days of 23
        // or 25 hours.
        day.add(Calendar.DATE, 1);
        long end = day.getTimeInMillis();
        HistoryClient history = Fitness.getHistoryClient(context, account);
        LogUtils logger = LogUtils.getInstance(context);

        // Weight is sent only when the separate send-to-Fit switch is on; the drinks below need
        // only Fit sync.
        if (prefs.isSyncToFit()) {
            WeightRecord weight = WaterDbManager.getInstance().getWeightOnDate(context, date);
            if (weight != null) {
                DataSet dataSet = DataSet.create(dataSource(context, DataType.TYPE_WEIGHT));
                dataSet.add(point(dataSet, date, weight.getTime(), start, end, Field.FIELD_WEIGHT, (float) weight.getWeight()));
                // The interval covers the whole day, so this request replaces what Fit holds for
                // the day.
                history.updateData(new DataUpdateRequest.Builder().setDataSet(dataSet)
                        .setTimeInterval(start, end, TimeUnit.MILLISECONDS).build())
                        .addOnFailureListener(e -> logger.error(TAG, "weight of " + date + " not sent:" + e));
            }
        }

        List<DrinkRecord> drinks = WaterDbManager.getInstance().getDrinkRecordsByDate(context, date);
        // With no drinks no request is sent, so Fit keeps whatever it already holds for a day that
        // has no drinks in the app.
        if (drinks != null && !drinks.isEmpty()) {
            DataSet dataSet = DataSet.create(dataSource(context, DataType.TYPE_HYDRATION));
            for (DrinkRecord drink : drinks) {
                // Drinks are stored in ml; Fit takes liters.
                dataSet.add(point(dataSet, date, drink.getTime(), start, end, Field.FIELD_VOLUME, (float) (drink.getCapacity() / 1000)));
            }
            history.updateData(new DataUpdateRequest.Builder().setDataSet(dataSet)
                    .setTimeInterval(start, end, TimeUnit.MILLISECONDS).build())
                    .addOnFailureListener(e -> logger.error(TAG, "drinks of " + date + " not sent:" + e));
        }
    }

    private static DataSource dataSource(Context context, DataType type) {
        // Marks the data as raw input from this app's package.
        return new DataSource.Builder()
                .setAppPackageName(context)
                .setDataType(type)
                .setType(DataSource.TYPE_RAW)
                .build();
    }

    /** A point at the record's time of day (HH:mm or HH:mm:ss), or at the day's start without one. */
    private static DataPoint point(DataSet dataSet, String date, String time, long start, long end, Field field, float value) {
        long timestamp = start;
        if (time != null) {
            // Picks the pattern by length: "08:30" (5 characters) uses HH:mm, while "08:30:15" (8)
            // adds seconds.
            String pattern = time.length() > 5 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm";
            try {
                Date parsed = new SimpleDateFormat(pattern, Locale.ENGLISH).parse(date + " " + time);
                // Clamped into [start, end - 1], so every point lies inside the interval that the
                // update request declares.
                timestamp = Math.max(start, Math.min(end - 1, parsed.getTime()));
            } catch (ParseException e) {
                // keeps the day's start
            }
        }
        // With no time, or one that cannot be read, the point sits at start, the day's midnight.
        DataPoint point = dataSet.createDataPoint().setTimestamp(timestamp, TimeUnit.MILLISECONDS);
        point.getValue(field).setFloat(value);
        return point;
    }
}
