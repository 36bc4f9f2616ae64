/*
 * Builds and pushes the rectangle widget's RemoteViews in the background, driven by work that
 * RectangleAppWidgetProvider enqueues. onHandleWork switches on the intent action: the add button
 * shows the cup-picker layout if ads are removed and the buy layout otherwise, back buttons and
 * update actions show the main layout, and cup-slot clicks record a drink and then redraw. The
 * widget's buttons broadcast to the provider, so each tap goes provider, enqueueWork,
 * onHandleWork. All three layouts end in updateWidget, which fills the shared progress, totals and
 * reminder views and replaces the views of every placed instance.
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
import android.support.v4.text.TextUtilsCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.MainActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.appwidget.provider.RectangleAppWidgetProvider;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.MemoryCache;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.WaterDbManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.editors.CupOrderManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.Cup;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.DrinkRecord;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DateUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DisplayUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DrawableUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.NumberFormatter;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.NumberUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderScheduler2;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.UnitConverter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RectangleAppWidgetUpdateService extends JobIntentService {

    /**
     * Cached cup list, loaded on the first work item and reloaded on the "uiupdate" action; its
     * order decides which cups fill the three slots.
     */
    private List<Cup> cups;
    /**
     * Entry i holds the view ids of slot i+1 and the click action that identifies that slot; the
     * action strings must match the item cases in onHandleWork.
     */
    private ArrayList<Map<String, Object>> cupSlots;

    public RectangleAppWidgetUpdateService() {
        cupSlots = new ArrayList<>();
        if (cupSlots.size() == 0) {
            cupSlots.add(new HashMap<String, Object>() {{ put("layout_id", R.id.widget_cup_item_1); put("image_id", R.id.cup_image_1); put("capacity_id", R.id.cup_capacity_1); put("action", "hydration.watertracker.waterreminder.drinkwaterreminder.RectangleAppWidgetProvider.onItem1click"); }});
            cupSlots.add(new HashMap<String, Object>() {{ put("layout_id", R.id.widget_cup_item_2); put("image_id", R.id.cup_image_2); put("capacity_id", R.id.cup_capacity_2); put("action", "hydration.watertracker.waterreminder.drinkwaterreminder.RectangleAppWidgetProvider.onItem2click"); }});
            cupSlots.add(new HashMap<String, Object>() {{ put("layout_id", R.id.widget_cup_item_3); put("image_id", R.id.cup_image_3); put("capacity_id", R.id.cup_capacity_3); put("action", "hydration.watertracker.waterreminder.drinkwaterreminder.RectangleAppWidgetProvider.onItem3click"); }});
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        try {
            // Cups are loaded lazily, so the first work item pays the database cost and later ones
            // reuse the list.
            if (cups == null) {
                loadCups();
            }
            final String action = intent.getAction();
            Log.d("AppWidgetUpdateService", action);
            // A null action makes this switch throw, and the catch below absorbs it, so such work
            // draws nothing.
            switch (action) {

                case "hydration.watertracker.waterreminder.drinkwaterreminder.RectangleAppWidgetProvider.onAddclick":
                    AppPreferences appPrefs = AppPreferences.getInstance(this);

                    // Only users who removed ads get the cup picker; everyone else sees the buy
                    // layout.
                    if (appPrefs.isRemoveAds()) {
                        bindWaterView();
                        break;
                    }

                    bindBuyView();
                    break;

                case "android.appwidget.action.APPWIDGET_UPDATE":
                case "hydration.watertracker.waterreminder.drinkwaterreminder.RectangleAppWidgetProvider.onBackCupsclick":
                case "hydration.watertracker.waterreminder.drinkwaterreminder.RectangleAppWidgetProvider.onBackProclick":
                    bindMainView();
                    break;
                case "hydration.watertracker.waterreminder.drinkwaterreminder.RectangleAppWidgetProvider.onItem1click":
                case "hydration.watertracker.waterreminder.drinkwaterreminder.RectangleAppWidgetProvider.onItem2click":
                case "hydration.watertracker.waterreminder.drinkwaterreminder.RectangleAppWidgetProvider.onItem3click":
                    // The widget is redrawn only after a successful insert; a failed or missing
                    // cup leaves the widget as it was.
                    boolean ret = recordCupIntake(intent);
                    if (ret) {
                        bindMainView();
                    }
                    break;

                case "hydration.watertracker.waterreminder.drinkwaterreminder.appwidget.update":
                    bindMainView();
                    break;
                case "hydration.watertracker.waterreminder.drinkwaterreminder.appwidget.uiupdate":
                    // Only refreshes the cached cups and does not redraw; the new cups appear the
                    // next time the picker layout is bound.
                    loadCups();
                    break;
                default:
                    // Any other action the provider forwards, such as enable or delete broadcasts,
                    // redraws the main layout.
                    bindMainView();
                    break;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Main layout: tapping the info area opens MainActivity with drink extras, and the add button
     * broadcasts the "onAddclick" action back through the provider.
     */
    private void bindMainView() {
        Log.d("AppWidgetUpdateService", "bindWidgetsMainView");
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_pro_rectangle);
        Intent mIntent = new Intent();
        mIntent.setClass(this, MainActivity.class);
        mIntent.putExtra("drink", true);
        mIntent.putExtra("FromNotification", false);
        mIntent.putExtra("widgetType", "ProWidget");
        remoteViews.setOnClickPendingIntent(R.id.layout_widgets_info, PendingIntent.getActivity(this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        Intent addIntent = new Intent(this, RectangleAppWidgetProvider.class);
        addIntent.setAction("hydration.watertracker.waterreminder.drinkwaterreminder.RectangleAppWidgetProvider.onAddclick");
        remoteViews.setOnClickPendingIntent(R.id.widget_add_cup, PendingIntent.getBroadcast(this, 0, addIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        updateWidget(remoteViews);
    }

    /**
     * Buy layout: the buy image opens MainActivity with a purchase action, and the back button
     * broadcasts "onBackProclick", which leads back to the main layout.
     */
    private void bindBuyView() {
        Log.d("AppWidgetUpdateService", "bindWidgetsBuyView");
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_pro_rectangle_buy);
        Intent buyProIntent = new Intent(this, MainActivity.class);
        buyProIntent.setAction("hydration.watertracker.waterreminder.drinkwaterreminder.RectangleAppWidgetProvider.buyProclick");
        remoteViews.setOnClickPendingIntent(R.id.img_buy_pro, PendingIntent.getActivity(this, 0, buyProIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        Intent backIntent = new Intent(this, RectangleAppWidgetProvider.class);
        backIntent.setAction("hydration.watertracker.waterreminder.drinkwaterreminder.RectangleAppWidgetProvider.onBackProclick");
        remoteViews.setOnClickPendingIntent(R.id.widget_iv_buy_back, PendingIntent.getBroadcast(this, 0, backIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        updateWidget(remoteViews);
    }

    /**
     * Cup-picker layout: the back button broadcasts "onBackCupsclick" to return to the main
     * layout, and bindCups fills the slots before the shared views are bound.
     */
    private void bindWaterView() {
        Log.d("AppWidgetUpdateService", "bindWidgetsWaterView");
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_pro_rectangle_water);
        Intent backIntent = new Intent(this, RectangleAppWidgetProvider.class);
        backIntent.setAction("hydration.watertracker.waterreminder.drinkwaterreminder.RectangleAppWidgetProvider.onBackCupsclick");
        remoteViews.setOnClickPendingIntent(R.id.widget_iv_cups_back, PendingIntent.getBroadcast(this, 0, backIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        bindCups(remoteViews);
        updateWidget(remoteViews);
    }

    /**
     * Replaces the cached list with CupOrderManager's current order and logs how long the load
     * took in milliseconds.
     */
    private void loadCups() {
        long l1 = System.currentTimeMillis();
        cups = CupOrderManager.loadCups(this);
        long l2 = System.currentTimeMillis();
        long t = l2 - l1;
        Log.d("AppWidgetUpdateService", "loadCups, time:" + t);
    }


    /**
     * All three slots are hidden first, so slots past the number of cups stay hidden: two cups
     * show slots 1 and 2, and five cups show only the first three. A null list leaves every slot
     * hidden.
     */
    private void bindCups(RemoteViews remoteViews) {
        AppPreferences appPrefs = AppPreferences.getInstance(this);

        remoteViews.setViewVisibility(R.id.widget_cup_item_1, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.widget_cup_item_2, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.widget_cup_item_3, View.INVISIBLE);

        int maxSlots = 3;
        if (cups != null) {
            int numberSlots = maxSlots > cups.size() ? cups.size() : maxSlots;
            for (int i = 0; i < numberSlots; i++) {
                Cup cup = cups.get(i);
                remoteViews.setViewVisibility(((int)cupSlots.get(i).get("layout_id")), View.VISIBLE);
                remoteViews.setTextViewText(
                        ((int)cupSlots.get(i).get("capacity_id")),
                        NumberFormatter.formatVolume(this, cup.getCapacity()) + " " + appPrefs.getWaterUnitLabel());
                remoteViews.setImageViewResource(
                        ((int)cupSlots.get(i).get("image_id")),
                        DrawableUtils.getDrawableId(this, "widgets_" + cup.getImage()));
                Intent cupIntent = new Intent(this, RectangleAppWidgetProvider.class);
                cupIntent.setAction(((String)cupSlots.get(i).get("action")));
                // The cup id rides back through the provider, which copies "cup_id" into the
                // service intent so that recordCupIntake can find the cup.
                cupIntent.putExtra("cup_id", cup.getId());
                // All slots share request code 0, but their actions differ, so each slot gets its
                // own PendingIntent; FLAG_UPDATE_CURRENT refreshes its "cup_id" when the slot's
                // cup changes.
                PendingIntent actionPendingIntent = PendingIntent.getBroadcast(this, 0, cupIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(((int)cupSlots.get(i).get("layout_id")), actionPendingIntent);
            }
        }

    }

    /**
     * Returns true only when the cup id is positive, the cup exists and the insert returns a
     * positive row id; an absent "cup_id" reads as 0 and returns false at once.
     */
    private boolean recordCupIntake(Intent intent) {
        int cupId = intent.getIntExtra("cup_id", 0);
        Log.d("AppWidgetUpdateService", "cup_id:" + cupId);
        if (cupId > 0) {
            Cup c = WaterDbManager.getInstance().getCupTypeById(this, cupId);
            if (c != null) {
                DrinkRecord record = new DrinkRecord();
                // Records are stored in ml
                if (c.getUnit().equalsIgnoreCase("OZ")) {
                    // An "OZ" cup's capacity is converted to millilitres; any other unit is stored
                    // as is.
                    record.setCapacity(UnitConverter.flOzToMl(c.getCapacity()));
                } else {
                    record.setCapacity(c.getCapacity());
                }
                record.setDate(DateUtils.getCurrentDate());
                record.setImage(c.getImage());
                record.setTime(DateUtils.getCurrentTime());
                // The record stores the day's total yield from the daily record and the drink
                // ratio as they stand before this drink is inserted.
                record.setWater(MemoryCache.getInstance().getDailyRecord(this, DateUtils.getCurrentDate()).getTotalWaterYield());
                record.setProgress(MemoryCache.getInstance().getDrinkRatio(this, DateUtils.getCurrentDate()));

                long ret = WaterDbManager.getInstance().insertDrinkRecord(this, record);
                Log.d("AppWidgetUpdateService", "add cup, record id:" + ret);
                AnalyticsTracker.trackWidget(this, "addWater", String.valueOf(ret));

                // On success, the memory cache gets the record so that the redraw that follows
                // shows it, the last-drink date and time are saved, and reminders are rescheduled
                // from the new state.
                if (ret > 0) {
                    record.setId((int)ret);
                    MemoryCache.getInstance().addDrinkRecord(record);
                    AppPreferences.getInstance(this).setDate(DateUtils.getCurrentDate());
                    AppPreferences.getInstance(this).setTime(DateUtils.getCurrentTime());
                    ReminderScheduler2.scheduleIfNeeded(this);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shared final step for every layout: fills the progress bar and pointer, consumed and target
     * texts and reminder time, then sets the views on all instances of the provider by
     * ComponentName.
     */
    private void updateWidget(RemoteViews remoteViews) {
        bindProgressImage(remoteViews);
        bindConsumedText(remoteViews);
        bindTargetText(remoteViews);
        bindReminderTime(remoteViews);

        ComponentName thisWidget = new ComponentName(this, RectangleAppWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        manager.updateAppWidget(thisWidget, remoteViews);
    }

    private void bindProgressImage(RemoteViews remoteViews) {

        // The drink ratio is scaled to a percentage for a bar whose maximum is 100; for example, a
        // ratio of 0.45 sets the bar to 45.
        double ratio = MemoryCache.getInstance().getDrinkRatio(this, AppPreferences.getInstance(this).getCurrentDate()) * 100d;
        remoteViews.setProgressBar(R.id.drink_progress, 100, (int)ratio, false);

        float currentDayPercent = ReminderUtils.getDayProgress(this, Calendar.getInstance().getTime()) * 100f;
        // Red pointer when intake lags more than 12.5% behind the time of day
        Drawable pointer = getResources().getDrawable(R.drawable.pointer_progressbar);
        // Example: at 60% of the day with 45% drunk, the gap of 15 exceeds 12.5, so the red
        // pointer is used; at 55% of the day the gap is 10 and the normal pointer stays.
        if (NumberUtils.compareFloats(currentDayPercent - (float) ratio, 12.5f, 2) > 0) {
            pointer = getResources().getDrawable(R.drawable.pointer_progressbar_red);
        }

        int w = DisplayUtils.dpToPx(this, 136f);

        int cw = pointer.getIntrinsicWidth();
        int ch = pointer.getIntrinsicHeight();

        // The bitmap is as wide as the 136dp bar and as tall as the pointer, so the pointer can
        // slide along it.
        Bitmap srcBitmap = Bitmap.createBitmap(w, ch, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(srcBitmap);
        Paint dstPaint = new Paint();
        dstPaint.setAntiAlias(true);
        pointer.setBounds(0, 0, cw, ch);
        // Flip the pointer vertically, then move it along the bar (mirrored for RTL layouts)
        Matrix matrix = new Matrix();
        matrix.postScale(1, -1, cw / 2, ch / 2);
        if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == 1) {
            // Offsets span 0 to w - cw, so the pointer never leaves the bitmap. With w = 408 and
            // cw = 24, 25% of the day gives 96 left to right and 288 right to left; both give 192
            // at 50%.
            matrix.postTranslate((w - cw) - (currentDayPercent * (w - cw) / 100), 0);
        } else {
            matrix.postTranslate(currentDayPercent * (w - cw) / 100, 0);
        }
        canvas.concat(matrix);
        pointer.draw(canvas);
        remoteViews.setImageViewBitmap(R.id.progress_image, srcBitmap);
    }

    /**
     * Shows the next alarm in the device configuration's locale, using the 12 or 24 hour form the
     * user chose, or "-:-" when no alarm is stored.
     */
    private void bindReminderTime(RemoteViews remoteViews) {
        AppPreferences appPrefs = AppPreferences.getInstance(this);
        Date nextReminderTime = appPrefs.getNextAlarmTime();
        if (nextReminderTime != null) {
            String dateString;
            if (appPrefs.is24HourFormat()) {
                dateString = DateUtils.formatTime24(nextReminderTime, getResources().getConfiguration().locale);
            } else {
                dateString = DateUtils.formatTime12(nextReminderTime, getResources().getConfiguration().locale);
            }
            remoteViews.setTextViewText(R.id.reminder_time, dateString);
        } else {
            remoteViews.setTextViewText(R.id.reminder_time, "-:-");
        }
    }

    /**
     * Target text is the daily record's total yield converted to the display unit, prefixed with
     * "/ " and followed by the unit label.
     */
    private void bindTargetText(RemoteViews remoteViews) {
        AppPreferences appPrefs = AppPreferences.getInstance(this);
        remoteViews.setTextViewText(R.id.target_text_view, "/ " + NumberFormatter.formatVolume(this, appPrefs.convertWaterForDisplay(MemoryCache.getInstance().getDailyRecord(this, appPrefs.getCurrentDate()).getTotalWaterYield())) + " " + appPrefs.getWaterUnitLabel());
    }

    /**
     * Consumed text is today's total converted to the display unit, without a label; the target
     * text beside it carries the unit.
     */
    private void bindConsumedText(RemoteViews remoteViews) {
        AppPreferences appPrefs = AppPreferences.getInstance(this);
        remoteViews.setTextViewText(R.id.consumed_text_view, NumberFormatter.formatVolume(this, appPrefs.convertWaterForDisplay(MemoryCache.getInstance().getTotalDrunk(this, appPrefs.getCurrentDate()))));
    }

}
