/*
 * Shows a day's drink records followed by an optional trailing next-reminder row, all in one
 * RecyclerView. Positions below the record count use view type 0 and show a record's cup image,
 * its capacity in the preferred unit and its time. Any later position uses type 1 and shows
 * reminder state read from AppPreferences. The trailing row exists only while showNextReminder is
 * true. Neither setter notifies the adapter, so a change shows only after the caller triggers a
 * refresh.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.DrinkRecord;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DateUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DrawableUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.NumberFormatter;

import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class DrinkLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<DrinkRecord> items;
    private Context context;
    private boolean showNextReminder;

    public DrinkLogAdapter(Context context, List<DrinkRecord> items, boolean showNextReminder) {
        this.items = items;
        this.context = context;
        this.showNextReminder = showNextReminder;
    }

    public void setItems(List<DrinkRecord> items) {
        this.items = items;
    }

    public void setShowNextReminder(boolean showNextReminder) {
        this.showNextReminder = showNextReminder;
    }

    public boolean isShowNextReminder() {
        return showNextReminder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // getItemViewType yields only 0 or 1, which map to the record and reminder layouts; any
        // other value returns null.
        switch (viewType) {
            case 0:
                return new CupLogViewHolder(inflater.inflate(R.layout.cup_type_item3, parent, false));
            case 1:
                return new NextReminderViewHolder(inflater.inflate(R.layout.item_next_reminder, parent, false));
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A record holder always has a valid index here, because type 0 is chosen only when the
        // position is below items.size().
        if (holder instanceof CupLogViewHolder) {
            ((CupLogViewHolder) holder).bind(items.get(position));
        } else {
            ((NextReminderViewHolder) holder).bindState();
        }
    }

    @Override
    public int getItemCount() {
        // Example: 4 records with the reminder shown give 5 rows, and the reminder sits at
        // position 4.
        return getCupCount() + (showNextReminder ? 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // When items is null, every position is type 1. The count is then 0 or, with the reminder
        // shown, 1.
        if (items != null && position < items.size()) {
            return 0;
        }

        return 1;
    }

    /**
     * Returns null for the reminder row and for any position past the records.
     */
    public DrinkRecord getItem(int position) {
        if (items != null && position < items.size()) {
            return items.get(position);
        }

        return null;
    }

    public int getCupCount() {
        return items == null ? 0 : items.size();
    }

    public class CupLogViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView capacity;
        TextView time;

        public CupLogViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.cup_image);
            capacity = view.findViewById(R.id.cup_capacity);
            time = view.findViewById(R.id.cup_time);
        }

        public void bind(DrinkRecord drinkRecord) {
            // The stored capacity passes through convertWaterForDisplay before it is formatted, so
            // the number matches the unit label picked from isMlUnit.
            AppPreferences prefs = AppPreferences.getInstance(context);
            String unitName = prefs.isMlUnit() ? context.getString(R.string.ml) : context.getString(R.string.oz);
            // The cup image resource is looked up by the name stored on the record.
            image.setImageResource(DrawableUtils.getDrawableId(context, drinkRecord.getImage()));
            String s = NumberFormatter.formatVolume(context, prefs.convertWaterForDisplay(drinkRecord.getCapacity()));
            capacity.setText(s + " " + unitName);
            time.setText(DateUtils.formatTimeForLocale(context, drinkRecord.getTime()));
            time.setVisibility(View.VISIBLE);
        }
    }

    public class NextReminderViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView time;
        TextView state;

        public NextReminderViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.reminder_image);
            time = itemView.findViewById(R.id.reminder_time);
            state = itemView.findViewById(R.id.reminder_state);
        }

        /**
         * Blocked notifications take priority and return early with the blocked bell and text.
         * Otherwise the next alarm time is shown, or the time is hidden if there is none. A
         * disabled reminder for today then overrides that with the off bell and text. Every path
         * leaves the state view invisible.
         */
        public void bindState() {
            AppPreferences prefs = AppPreferences.getInstance(context);
            if (prefs.isNotificationBlocked()) {

                icon.setImageResource(R.drawable.ringbell_blocked);
                time.setText(R.string.blocked);
                time.setVisibility(View.VISIBLE);
                state.setVisibility(View.INVISIBLE);
                return;
            } else {
                icon.setImageResource(R.drawable.ringbell);
            }

            Date nextAlarm = prefs.getNextAlarmTime();
            if (nextAlarm != null) {
                // Always formatted with Locale.ENGLISH, unlike record times, which use the device
                // locale through formatTimeForLocale.
                String d =prefs.is24HourFormat() ? DateUtils.formatTime24(nextAlarm, Locale.ENGLISH) : DateUtils.formatTime12(nextAlarm, Locale.ENGLISH);
                time.setText(d);
                time.setVisibility(View.VISIBLE);
            } else {
                time.setVisibility(View.INVISIBLE);
            }

            boolean isTodayReminderEnabled = prefs.isTodayReminderEnabled();
            // This check runs after the alarm time has been written, so the off text replaces any
            // time just shown.
            if (!isTodayReminderEnabled) {
                icon.setImageResource(R.drawable.ringbelloff);
                time.setText(R.string.state_off);
                time.setVisibility(View.VISIBLE);
                state.setVisibility(View.INVISIBLE);
                return;
            } else {
                state.setVisibility(View.INVISIBLE);
                return;
            }
        }
    }
}
