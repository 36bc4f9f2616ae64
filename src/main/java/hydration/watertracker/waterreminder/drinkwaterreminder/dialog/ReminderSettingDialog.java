/*
 * Shows a dialog where the user picks today's reminder mode from three image buttons and sees a
 * list of reminder times, which may be preceded by a row for the latest drink recorded today. A
 * mode click writes the mode to AppPreferences, asks ReminderScheduler2 to reschedule
 * notifications, and then redraws the button selection, the mode name and the background color.
 * The list reads comma-separated timestamps from the "ReminderList" preference and shows each one
 * as a time of day. A local broadcast about the next notification time reloads the drink record on
 * an io thread and rebinds the list on the main thread. The receiver is registered in initViews
 * and unregistered on dismiss, and the list height is recomputed on show, on every layout change
 * and after each reload.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hydration.watertracker.waterreminder.core.AnimationHelper;
import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.WaterDbManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.AlarmTime;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.DrinkRecord;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DateUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DisplayUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DrawableUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderScheduler2;
import hydration.watertracker.waterreminder.widget.AutoResizeTextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * BaseDialog supplies the layout id and calls setupButtons and initViews. The show listener and
 * the layout listener both run updateListHeight, which dereferences recyclerView and reads
 * maxListHeight, so setupRecyclerView must have run before either fires.
 */
public class ReminderSettingDialog extends BaseDialog {

    private AppPreferences prefs;
    /**
     * modeBackgroundBelow keeps the color of the current mode. modeBackgroundAbove is an overlay
     * painted with the new color, revealed and then hidden again by animateBackground.
     */
    private View modeBackgroundBelow;
    private View modeBackgroundAbove;
    private ImageButton turnOffTodayButton;
    private ImageButton alwaysRemindButton;
    private ImageButton noReminderAheadButton;
    private BroadcastReceiver reminderReceiver;

    /**
     * Parses each stored reminder entry. timeFormat then renders it as HH:mm, which is the only
     * form AlarmTime receives here.
     */
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    private RecyclerView recyclerView;
    /**
     * Pixel cap on the list height. It is computed once in setupRecyclerView and read by every
     * updateListHeight call.
     */
    private int maxListHeight;
    private LogUtils logger;
    private AutoResizeTextView reminderNameView;
    private ReminderSettingListener listener;


    public ReminderSettingDialog(Context context, ReminderSettingListener listener) {
        super(context);
        this.prefs = AppPreferences.getInstance(context);
        this.logger = LogUtils.getInstance(context);
        this.listener = listener;
    }

    @Override
    int getLayoutId() {
        return R.layout.reminder_info_dialog;
    }

    @Override
    void setupButtons() {
        // OK only dismisses. The dismiss listener then unregisters the receiver.
        setButton(BUTTON_POSITIVE,
                getContext().getString(R.string.btnOK),
                (dialog, which) -> dismiss());

        setButton(BUTTON_NEGATIVE,
                getContext().getString(R.string.remindersettingdlg_btn),
                (dialog, which) -> {
                    // A null listener is allowed, and the settings button then does nothing beyond
                    // closing the dialog.
                    if (listener != null) {
                        listener.onSettingsClicked();
                    }
                });

        // Pairs with registerReminderReceiver in initViews so the local receiver does not outlive
        // the dialog.
        setOnDismissListener(dialog -> unregisterReminderReceiver());
        // updateListHeight takes its width from the window's decor view, so it runs again once the
        // dialog is showing.
        setOnShowListener(dialog -> updateListHeight());
    }

    @Override
    void initViews() {
        // The mode buttons are set up first because updateModeSelection(false) reads them. The
        // receiver is registered last because reloadReminders needs the RecyclerView's adapter to
        // exist already.
        setupModeButtons();
        setupRecyclerView();
        registerReminderReceiver();
    }

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.recycler_view);
        Context context = getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        int screenHeight = DisplayUtils.getScreenHeight(getContext());
        // The difference is passed to dpToPx, so it is treated as a dp value. For example, 800
        // gives 550, which becomes 1100 px at a density of 2.
        int maxHeightFromView = screenHeight - 250;

        Log.e("ReminderSetting", "max allowed height:" + maxHeightFromView);
        maxListHeight = DisplayUtils.dpToPx(getContext(), maxHeightFromView);

        WaterDbManager waterDbManager = WaterDbManager.getInstance();
        // The record may be null. The adapter then leaves out the cup row and starts the list with
        // reminders.
        DrinkRecord lastCup = waterDbManager.getLatestDrinkRecord(context, DateUtils.getCurrentDate());

        ReminderAdapter adapter = new ReminderAdapter(getContext(), loadReminderTimes(), lastCup);
        recyclerView.setAdapter(adapter);

        // Any later change in the list's layout, such as an adapter update, recomputes the height.
        recyclerView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> updateListHeight());
    }

    /**
     * Rows are taken as 58dp each, and the count includes the cup row. Up to four rows are shown
     * in full. With more than four, the height is four rows plus a half row of 29dp, 261dp in all,
     * which leaves the next row cut off. Whatever the case, the result is capped at maxListHeight.
     * For example, at a density of 2 with six rows the list is 116*4+58 = 522 px unless the cap is
     * smaller. Zero rows give a height of 0.
     */
    private void updateListHeight() {
        ReminderAdapter smallAdapter = (ReminderAdapter) recyclerView.getAdapter();

        // change height and width
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        int reminderCount = smallAdapter.getItemCount();
        if (reminderCount > 4) {
            int expectedHeight;
            expectedHeight = DisplayUtils.dpToPx(getContext(), 58f) * 4 + DisplayUtils.dpToPx(getContext(), 29f);

            if (maxListHeight > expectedHeight) {
                // has enough space
                params.height = expectedHeight;
            } else {
                params.height = maxListHeight;
            }
        } else {
            int expectedHeight = DisplayUtils.dpToPx(getContext(), 58f) * reminderCount;
            if (maxListHeight > expectedHeight) {
                // has enough space
                params.height = expectedHeight;
            } else {
                params.height = maxListHeight;
            }
        }

        // set width
        params.width = getWindow().getDecorView().getWidth();
        recyclerView.setLayoutParams(params);
    }

    /**
     * The preference holds "yyyy-MM-dd HH:mm:ss" entries joined by commas, so an entry whose time
     * part is 08:30:00 becomes "08:30". An empty preference splits into one empty string, which is
     * skipped. An entry that fails to parse is dropped after its stack trace is printed, so the
     * list may hold fewer entries than the preference.
     */
    private List<AlarmTime> loadReminderTimes() {
        String reminderString = prefs.getString("ReminderList", "");
        String[] times = reminderString.split(",");
        List<AlarmTime> reminderList = new ArrayList<>();

        for (String dateString : times) {
            if (!"".equals(dateString)) {
                try {
                    Date date = dateTimeFormat.parse(dateString);
                    String timeString = timeFormat.format(date);
                    logger.debug("ReminderSettingDialog", timeString);
                    reminderList.add(new AlarmTime(timeString, false));
                } catch (ParseException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }

        return reminderList;
    }

    private void setupModeButtons() {
        modeBackgroundAbove = findViewById(R.id.mode_background_above);
        modeBackgroundBelow = findViewById(R.id.mode_background_below);
        reminderNameView = findViewById(R.id.reminder_name);
        reminderNameView.setMaxTextSize(DisplayUtils.spToPx(getContext(), 20f));
        reminderNameView.setMinTextSize(DisplayUtils.spToPx(getContext(), 14f));
        turnOffTodayButton = findViewById(R.id.turn_off_today);
        noReminderAheadButton = findViewById(R.id.no_reminder_ahead);
        alwaysRemindButton = findViewById(R.id.always_remind);

        // Today's mode takes the values 0 (off today), 1 (no reminder when ahead) or 3 (always
        // remind). A click on the already selected button returns early, so nothing is rescheduled
        // or tracked twice.
        View.OnClickListener modeButtonClickListener = (View v) -> {
            // ignore clicks on the selected mode
            if (((ImageButton) v).isSelected()) {
                return;
            }

            switch (v.getId()) {
                case R.id.turn_off_today:
                    // Only today's mode changes here. The default reminder mode keeps its previous
                    // value.
                    prefs.setTodayReminderMode(0);
                    AnalyticsTracker.trackLocalEvent(getContext(), "ReminderMode", "Off", "Today");
                    logger.info("ReminderSettingDialog", "Turn off reminder for today");
                    break;

                case R.id.no_reminder_ahead:
                    prefs.setTodayReminderMode(1);
                    // Also set default reminder's to auto mode
                    prefs.setReminderMode(1);
                    AnalyticsTracker.trackLocalEvent(getContext(), "ReminderMode", "NoReminderAhead", "Today");
                    logger.info("ReminderSettingDialog", "switch to no reminder when ahead mode");
                    break;

                case R.id.always_remind:
                    prefs.setTodayReminderMode(3);
                    // Also set default reminder's to always mode
                    prefs.setReminderMode(3);
                    AnalyticsTracker.trackLocalEvent(getContext(), "ReminderMode", "AutoRemind", "Today");
                    logger.info("ReminderSettingDialog", "switch to auto reminder mode");
                    break;
            }

            // Notifications are rescheduled after the preferences are written, so the scheduler
            // reads the new mode. updateModeSelection then redraws from that same stored value,
            // with animation.
            ReminderScheduler2.rescheduleNotifications(getContext());

            updateModeSelection(true);
        };

        turnOffTodayButton.setOnClickListener(modeButtonClickListener);
        noReminderAheadButton.setOnClickListener(modeButtonClickListener);
        alwaysRemindButton.setOnClickListener(modeButtonClickListener);

        Context context = getContext();

        // Each button gets a normal and an "_on" drawable, paired through
        // AnimationHelper.selectorDrawable. updateModeSelection then marks the chosen button
        // through setSelected.
        turnOffTodayButton.setImageDrawable(AnimationHelper.selectorDrawable(
                context,
                R.drawable.btn_reminderofftoday,
                R.drawable.btn_reminderofftoday_on));

        noReminderAheadButton.setImageDrawable(AnimationHelper.selectorDrawable(
                context,
                R.drawable.btn_aheadreminder,
                R.drawable.btn_aheadreminder_on));
        alwaysRemindButton.setImageDrawable(AnimationHelper.selectorDrawable(
                context,
                R.drawable.btn_normalreminder,
                R.drawable.btn_normalreminder_on));

        // The initial state is drawn without animation when the dialog is built.
        updateModeSelection(false);
    }

    /**
     * Both paths finish in the same state: modeBackgroundBelow holds the new color and the overlay
     * is GONE. The instant path is taken when animation is off or the SDK is 20 or below. The
     * animated path only moves the color to the lower view and hides the overlay once the reveal
     * has ended.
     */
    private void animateBackground(int color, boolean animate, View startView, View finalView) {
        modeBackgroundAbove.setBackgroundColor(color);
        if (!animate || Build.VERSION.SDK_INT <= 20) {
            modeBackgroundBelow.setBackgroundColor(color);
            modeBackgroundAbove.setVisibility(View.GONE);
        } else {
            Point centerPoint = AnimationHelper.getCenterPoint(startView, finalView);
            AnimationHelper.startCircularReveal(modeBackgroundAbove, centerPoint.x, centerPoint.y, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    modeBackgroundBelow.setBackgroundColor(color);
                    modeBackgroundAbove.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * All three buttons are cleared first, so at most one is left selected. A stored mode other
     * than 0, 1 or 3 leaves every button unselected and keeps the previous name text and
     * background.
     */
    private void updateModeSelection(boolean animate) {
        turnOffTodayButton.setSelected(false);
        noReminderAheadButton.setSelected(false);
        alwaysRemindButton.setSelected(false);
        Context context = getContext();
        Resources resources = context.getResources();
        View background = findViewById(R.id.reminder_mode_root);

        switch (prefs.getTodayReminderMode()) {
            case 0:
                turnOffTodayButton.setSelected(true);
                reminderNameView.setText(context.getString(R.string.turn_off_reminder_today));
                animateBackground(resources.getColor(R.color.reminder_off_color), animate, turnOffTodayButton, background);
                break;

            case 1:
                noReminderAheadButton.setSelected(true);
                reminderNameView.setText(context.getString(R.string.no_reminder_ahead));
                animateBackground(resources.getColor(R.color.no_reminder_ahead_color), animate, noReminderAheadButton, background);
                break;

            case 3:
                alwaysRemindButton.setSelected(true);
                reminderNameView.setText(context.getString(R.string.auto_reminder));
                animateBackground(resources.getColor(R.color.auto_reminder_color), animate, alwaysRemindButton, background);
                break;
        }
    }

    private void registerReminderReceiver() {
        // The receiver is created lazily and reused if it already exists. It is registered only
        // with LocalBroadcastManager, so it receives this app's local broadcasts for the one
        // update action.
        if (reminderReceiver == null) {
            reminderReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) {
                        return;
                    }

                    switch (intent.getAction()) {
                        case "hydration.watertracker.waterreminder.drinkwaterreminder.nextnotificationtime.update":
                            reloadReminders();
                            break;
                    }
                }
            };
        }

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                reminderReceiver,
                new IntentFilter("hydration.watertracker.waterreminder.drinkwaterreminder.nextnotificationtime.update")
        );
    }

    /**
     * The drink record is read on the io scheduler, and the adapter is only touched on the main
     * thread. Any error is printed and the list is left as it was.
     */
    private void reloadReminders() {
        Observable
                .create((ObservableOnSubscribe<DrinkRecord[]>) emitter -> {
                    // The record is wrapped because it is null on a day with no drink recorded,
                    // which then clears the cup row.
                    emitter.onNext(new DrinkRecord[]{WaterDbManager.getInstance()
                            .getLatestDrinkRecord(getContext(), DateUtils.getCurrentDate())});
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lastCup -> {
                            ReminderAdapter adapter = (ReminderAdapter) recyclerView.getAdapter();
                            // Both the reminders and lastCup are replaced before
                            // notifyDataSetChanged, so the item count and the view types agree.
                            // The height is recomputed afterwards because the number of rows may
                            // have changed.
                            adapter.setReminders(loadReminderTimes());
                            adapter.setLastCup(lastCup[0]);
                            adapter.notifyDataSetChanged();
                            updateListHeight();
                        },
                        ThrowableExtension::printStackTrace);
    }

    private void unregisterReminderReceiver() {
        // The same receiver instance that registerReminderReceiver registered is unregistered
        // here.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(reminderReceiver);
    }

    /**
     * When lastCup is non-null, position 0 is the cup row and reminder i sits at position i+1.
     * When it is null, positions map to reminders directly.
     */
    private static class ReminderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private List<AlarmTime> reminders;
        private DrinkRecord lastCup;

        public ReminderAdapter(Context context, List<AlarmTime> reminders, DrinkRecord lastCup) {
            this.context = context;
            this.reminders = reminders;
            this.lastCup = lastCup;
        }

        public void setReminders(List<AlarmTime> reminders) {
            this.reminders = reminders;
        }

        public void setLastCup(DrinkRecord lastCup) {
            this.lastCup = lastCup;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();

            if (viewType == 0) {
                View contentView = LayoutInflater.from(context).inflate(R.layout.list_item_last_cup, parent, false);
                return new CupViewHolder(contentView);
            }

            View contentView = LayoutInflater.from(context).inflate(R.layout.list_item_reminder_time, parent, false);
            return new ReminderViewHolder(contentView);
        }

        @Override
        public int getItemCount() {
            int size = reminders == null ? 0 : reminders.size();
            // With no reminders the list is empty even if a cup exists. For example, three
            // reminders plus a cup give 4 rows, while no reminders plus a cup give 0.
            return size == 0 ? 0 : size + (lastCup != null ? 1 : 0);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (lastCup != null) {
                if (position == 0) {
                    CupViewHolder cupHolder = (CupViewHolder) holder;
                    // The icon resource is looked up by name, formed from "thumbnail_" and the
                    // record's image value.
                    int iconId = DrawableUtils.getDrawableId(context, ("thumbnail_" + lastCup.getImage()));
                    cupHolder.icon.setImageResource(iconId);
                    cupHolder.time.setText(formatTime(lastCup.getTime()));
                } else {
                    ReminderViewHolder reminderHolder = (ReminderViewHolder) holder;
                    AlarmTime time = reminders.get(position - 1);
                    reminderHolder.time.setText(formatTime(time.getTime()));
                    Drawable icon = time.isMute()
                            ? ContextCompat.getDrawable(context, R.drawable.icon_soundoff)
                            : ContextCompat.getDrawable(context, R.drawable.icon_normalreminder);
                    reminderHolder.icon.setImageDrawable(icon);
                    // An alpha of 38 out of 255 draws the reminder icon heavily faded.
                    reminderHolder.icon.getDrawable().setAlpha(38);
                }
            } else {
                ReminderViewHolder reminderHolder = (ReminderViewHolder) holder;
                AlarmTime time = reminders.get(position);
                reminderHolder.time.setText(formatTime(time.getTime()));
                Drawable icon = time.isMute()
                        ? ContextCompat.getDrawable(context, R.drawable.icon_soundoff)
                        : ContextCompat.getDrawable(context, R.drawable.icon_normalreminder);
                reminderHolder.icon.setImageDrawable(icon);
                reminderHolder.icon.getDrawable().setAlpha(38);
            }

        }

        @Override
        public int getItemViewType(int position) {
            // View type 0 is the cup row and 1 is a reminder row. onCreateViewHolder inflates
            // layouts by these same values, and onBindViewHolder casts to the matching holder.
            if (lastCup != null && position == 0) {
                return 0;
            }

            return 1;
        }

        /**
         * "clock24key" defaults to true, so the time is returned unchanged unless the user turned
         * 24-hour display off. Otherwise "HH:mm" is reformatted to "hh:mm a", so "14:05" becomes
         * "02:05 PM". Input that fails to parse is returned as is.
         */
        private String formatTime(String time) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean is24HourSetting = prefs.getBoolean("clock24key", true);

            if (is24HourSetting) {
                return time;
            }

            SimpleDateFormat oldPattern = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            SimpleDateFormat newPattern = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

            try {
                return newPattern.format(oldPattern.parse(time));
            } catch (ParseException e) {
                ThrowableExtension.printStackTrace(e);
                return time;
            }
        }

        public static class ReminderViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView time;

            public ReminderViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.reminder_image);
                time = itemView.findViewById(R.id.reminder_time);
            }
        }

        public static class CupViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView time;

            public CupViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.cup_item_image);
                time = itemView.findViewById(R.id.cup_item_time);
            }
        }

    }

    /**
     * Implemented by the dialog's creator. onSettingsClicked is called when the negative button is
     * pressed.
     */
    public interface ReminderSettingListener {

        void onSettingsClicked();
    }
}
