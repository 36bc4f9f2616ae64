/*
 * Redraws the small round widget each time work arrives, without reading the intent. It builds a
 * RemoteViews whose whole surface opens MainActivity, draws into a bitmap a pie of today's intake
 * with a centred button and a pointer rotated to the time of day, and sets the next reminder time.
 * It then replaces the views of every SmallRoundAppWidgetProvider instance. Exceptions are
 * swallowed, so a failure leaves the widget as it was.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.appwidget.service;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.widget.RemoteViews;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.MainActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.appwidget.provider.SmallRoundAppWidgetProvider;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.MemoryCache;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DateUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DisplayUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.NumberUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderUtils;
import hydration.watertracker.waterreminder.widget.PieProgress;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SmallRoundAppWidgetUpdateService extends JobIntentService {

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        try {
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_small_round);
            Intent mIntent = new Intent();
            mIntent.setClass(this, MainActivity.class);
            mIntent.putExtra("drink", true);
            mIntent.putExtra("FromNotification", false);
            mIntent.putExtra("widgetType", "SmallRound");
            // Request code 4 keeps this PendingIntent apart from the rectangle widget's, whose
            // MainActivity intent with code 0 compares equal once extras are ignored.
            // FLAG_CANCEL_CURRENT swaps in a fresh one carrying the "SmallRound" extra.
            remoteViews.setOnClickPendingIntent(R.id.widget_small_round, PendingIntent.getActivity(this, 4, mIntent, PendingIntent.FLAG_CANCEL_CURRENT));

            bindProgressPie(remoteViews);
            bindReminderTime(remoteViews);

            ComponentName provider = new ComponentName(this, SmallRoundAppWidgetProvider.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(this);
            manager.updateAppWidget(provider, remoteViews);
        } catch (Exception e ) {

        }
    }

    /**
     * Time is always formatted with an English locale; the 24-hour form gets text size 12 and the
     * 12-hour form the smaller 10, or "-:-" when no alarm is stored.
     */
    private void bindReminderTime(RemoteViews remoteViews) {
        AppPreferences appPrefs = AppPreferences.getInstance(this);
        Date nextReminderTime = appPrefs.getNextAlarmTime();
        if (nextReminderTime != null) {
            String dateString;
            if (appPrefs.is24HourFormat()) {
                dateString = DateUtils.formatTime24(nextReminderTime, Locale.ENGLISH);
                remoteViews.setFloat(R.id.reminder_time, "setTextSize", 12f);
            } else {
                dateString = DateUtils.formatTime12(nextReminderTime, Locale.ENGLISH);
                remoteViews.setFloat(R.id.reminder_time, "setTextSize", 10f);
            }
            remoteViews.setTextViewText(R.id.reminder_time, dateString);
        } else {
            remoteViews.setTextViewText(R.id.reminder_time, "-:-");
        }
    }

    private void bindProgressPie(RemoteViews remoteViews) {
        // Intake ratio as a percentage of a pie whose maximum is 100; for example, 0.3 becomes 30,
        // and the cast truncates 30.9 to 30.
        double ratio = MemoryCache.getInstance().getDrinkRatio(this, AppPreferences.getInstance(this).getCurrentDate()) * 100d;

        PieProgress pieProgress = new PieProgress(this);
        int w;
        int border;
        pieProgress.setMax(100);
        pieProgress.setProgress((int) ratio);

        pieProgress.setFinishedStrokeColor(getResources().getColor(R.color.nav_green));
        pieProgress.setUnFinishedStrokeColor(getResources().getColor(R.color.gray_f3));

        border = DisplayUtils.dpToPx(this, 6f);
        w = DisplayUtils.dpToPx(this, 48f);
        pieProgress.setFinishedStrokeWidth((float) border);
        pieProgress.setUnFinishedStrokeWidth((float) border);

        // The pie is rendered at w by w pixels (48dp) and drawn at the origin of an equal-sized
        // canvas with an identity matrix, so it fills the canvas exactly.
        Bitmap pieBitmap = pieProgress.toBitmap(w);
        Bitmap dst = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dst);
        Matrix matrix = new Matrix();
        Paint pieProgressPaint = new Paint();
        pieProgressPaint.setAntiAlias(true);
        canvas.drawBitmap(pieBitmap, matrix, pieProgressPaint);

        // Center the button drawable inside the pie
        Drawable buttonDrawable = getResources().getDrawable(R.drawable.button_widget);
        int dw = buttonDrawable.getIntrinsicWidth();
        int dh = buttonDrawable.getIntrinsicHeight();

        // Centring example: with w = 144 and a 60 px wide button, l = 42 and r = 102.
        int l = (w - dw) / 2;
        int t = (w - dh) / 2;
        int r = (w + dw) / 2;
        int b = (w + dh) / 2;
        buttonDrawable.setBounds(l, t, r, b);
        buttonDrawable.draw(canvas);

        float currentDayPercent = ReminderUtils.getDayProgress(this, Calendar.getInstance().getTime()) * 100f;

        // Rotate the pointer around the center to the angle of the day's progress
        canvas.save();
        Matrix matrix2 = new Matrix();

        // The pointer is turned around the canvas centre to the pie angle matching the day's
        // progress, so it marks time of day against the intake pie.
        float pieAngle = pieProgress.progressToAngle((int) currentDayPercent);
        matrix2.postRotate(pieAngle, w / 2, w / 2);
        canvas.concat(matrix2);

        // Red pointer when intake lags more than 12.5% behind the time of day
        Drawable pointer = getResources().getDrawable(R.drawable.pointer_progressbar);
        if (NumberUtils.compareFloats(currentDayPercent - (float) ratio, 12.5f, 2) > 0) {
            pointer = getResources().getDrawable(R.drawable.pointer_progressbar_red);
        }

        double pointerScale = 0.8;
        int pw = pointer.getIntrinsicWidth();
        // Compound assignment truncates the scaled size back to int; a 30 px pointer becomes 24.
        pw *= pointerScale;
        int ph = pointer.getIntrinsicHeight();
        ph *= pointerScale;

        l = (w - pw) / 2;
        // The pointer is drawn upright at top centre, one stroke width down, and the rotation
        // moves it around the ring.
        t = border;
        r = (w + pw) / 2;
        b = ph + t;
        pointer.setBounds(l, t, r, b);
        pointer.draw(canvas);
        // restore undoes the rotation that save and concat set up.
        canvas.restore();

        remoteViews.setImageViewBitmap(R.id.progress_image, dst);
    }


}
