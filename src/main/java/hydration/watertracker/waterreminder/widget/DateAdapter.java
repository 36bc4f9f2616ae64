/*
 * Maps each adapter position to a date counted from startDate, so position p is startDate plus p
 * days, and the list runs through endDate inclusive. Binding compares each date with selectedDate
 * and today to pick one of three text colours. selectDate stores the new date, rebinds every cell
 * and only then tells the listener. The setters for the range and for today do not notify the
 * adapter, so the list keeps its old cells until the caller refreshes it.
 */
package hydration.watertracker.waterreminder.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.joda.time.Days;
import org.joda.time.LocalDate;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;

/**
 * The dates from a start date to an end date, one cell each: weekday and day of month. The
 * selected date stands out; dates after today are dimmed.
 */
public class DateAdapter extends RecyclerView.Adapter<DateAdapter.DateViewHolder> {

    public interface OnSelectionChangedListener {
        void onSelectionChanged(LocalDate oldDate, LocalDate newDate);
    }

    private final Context context;
    /**
     * By default the range holds the 30 days before today plus today itself, which makes 31 cells.
     */
    private LocalDate today = new LocalDate();
    private LocalDate startDate = today.minusDays(30);
    private LocalDate endDate = today;
    private LocalDate selectedDate = today;
    private OnSelectionChangedListener listener;

    public DateAdapter(Context context) {
        this.context = context;
    }

    public int positionOf(LocalDate date) {
        // No bounds check is made: a date before startDate gives a negative value. Example: with
        // startDate on the 1st of a month, the 5th maps to 4.
        return Days.daysBetween(startDate, date).getDays();
    }

    public LocalDate getDate(int position) {
        return startDate.plusDays(position);
    }

    public LocalDate getSelectedDate() {
        return selectedDate;
    }

    /**
     * Tells the listener when the selection moves to another date.
     */
    public void selectDate(LocalDate date) {
        LocalDate oldDate = selectedDate;
        // Reselecting the current date returns early, so the listener never receives equal old and
        // new dates.
        if (date.equals(oldDate)) {
            return;
        }
        selectedDate = date;
        // The whole list is rebound because both the old cell and the new cell change colour.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged(oldDate, date);
        }
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    public void setToday(LocalDate today) {
        this.today = today;
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.date_item, parent, false);
        return new DateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DateViewHolder holder, int position) {
        LocalDate date = getDate(position);
        holder.weekday.setText(date.dayOfWeek().getAsShortText(context.getResources().getConfiguration().locale));
        holder.day.setText(String.valueOf(date.getDayOfMonth()));
        boolean selected = date.equals(selectedDate);
        holder.itemView.setSelected(selected);
        int color;
        // Selection is tested before the future check, so a selected date after today still gets
        // the selected colour.
        if (selected) {
            color = ContextCompat.getColor(context, R.color.date_selected_text);
        } else if (date.isAfter(today)) {
            color = ContextCompat.getColor(context, R.color.date_disabled_text);
        } else {
            color = ContextCompat.getColor(context, R.color.date_text);
        }
        holder.weekday.setTextColor(color);
        holder.day.setTextColor(color);
    }

    @Override
    public int getItemCount() {
        // Both ends are included: when start and end are the same day there is one cell.
        return positionOf(endDate) + 1;
    }

    static class DateViewHolder extends RecyclerView.ViewHolder {
        final TextView weekday;
        final TextView day;

        DateViewHolder(View itemView) {
            super(itemView);
            weekday = itemView.findViewById(R.id.date_weekday);
            day = itemView.findViewById(R.id.date_day);
        }
    }
}
