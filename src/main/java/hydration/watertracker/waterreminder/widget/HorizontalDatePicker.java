/*
 * Horizontal scrolling date strip built on a RecyclerView, whose DateAdapter holds the date range,
 * the selected date and the listener for selection changes. A scroll listener waits for scrolling
 * to stop, then picks the middle fully visible date, capped at maxDate, scrolls to it and selects
 * it. A tap selects the tapped date, unless it is after maxDate, and scrolls it into place. The
 * public setters forward the range, maximum and selection to the adapter and refresh it; each
 * casts the adapter to DateAdapter.
 */
package hydration.watertracker.waterreminder.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DisplayUtils;

import org.joda.time.LocalDate;

public class HorizontalDatePicker extends LinearLayout {
    private RecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * The latest selectable date, defaulting to the current date in the default time zone when the
     * view is built.
     */
    private LocalDate maxDate = new LocalDate();
    public HorizontalDatePicker(Context context) {
        super(context);
        init();
    }

    public HorizontalDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(11)
    public HorizontalDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.horizontal_date_picker, this, true);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        DateAdapter adapter = new DateAdapter(getContext());
        recyclerView.setAdapter(adapter);
        // This runs during construction, before any measure pass, so getMeasuredWidth returns 0
        // here and the selected date is placed at the start edge.
        layoutManager.scrollToPositionWithOffset(adapter.positionOf(adapter.getSelectedDate()), recyclerView.getMeasuredWidth() / 2);

        // Listens to scrolling, snaps the date nearest the center once scrolling stops
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging is only logged. Snapping waits for SCROLL_STATE_IDLE, which follows
                // both drags and flings.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {  // Dragging

                    Log.d("HorizontalDatePicker", "Scroll state dragging");
                }
                else if (newState == RecyclerView.SCROLL_STATE_IDLE) { // Stopped scrolling
                    Log.d("HorizontalDatePicker", "Scroll state idle");
                    snapToCenter(recyclerView);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        ItemClickSupport.get(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {
                // -1 is RecyclerView's NO_POSITION, which appears when the tapped view no longer
                // maps to an adapter item.
                if (position == -1) {
                    return;
                }

                DateAdapter adapter= (DateAdapter) recyclerView.getAdapter();
                LocalDate date = adapter.getDate(position);
                // Dates after maxDate cannot be chosen by tapping; such a tap is ignored and
                // nothing scrolls.
                if (date.isAfter(maxDate)) {
                    return;
                }
                adapter.selectDate(adapter.getDate(position));
                recyclerView.removeOnScrollListener(scrollListener);

                Log.d("HorizontalDatePicker", "Click:" + position);
                scrollToPosition(recyclerView, position);
                recyclerView.addOnScrollListener(scrollListener);

            }
        });
    }

    private void scrollToPosition(RecyclerView recyclerView, int position) {
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // The offset is half of 250dp converted to pixels, a fixed 125dp from the start edge
        // whatever the RecyclerView's actual width.
        int screenWidth = DisplayUtils.dpToPx(getContext(), 250f);

        this.recyclerView.removeOnScrollListener(scrollListener);
        manager.scrollToPositionWithOffset(position, screenWidth / 2);
        this.recyclerView.addOnScrollListener(scrollListener);
    }
    private void snapToCenter(final RecyclerView recyclerView) {

        final LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        DateAdapter adapter = (DateAdapter) recyclerView.getAdapter();

        // Only items fully on screen count, so a partly shown date at either edge is never chosen.
        final int firstPosition = manager.findFirstCompletelyVisibleItemPosition();
        final int lastPosition = manager.findLastCompletelyVisibleItemPosition();

        Log.e("HorizontalDatePicker", "First:" + firstPosition + "Last:" + lastPosition);
        // Finds the middle fully visible item, rounding down. First 3 and last 8 give a span of 5,
        // reduced to 4 and halved to 2, so position 5; first 3 and last 7 also give 5. The &
        // applies to the difference because subtraction binds tighter.
        int centerPosition = firstPosition + ((lastPosition-firstPosition & 1) == 0 ? lastPosition-firstPosition : lastPosition-firstPosition - 1 ) / 2;

        // Snapping never lands past maxDate: if the middle item is later, the strip moves back to
        // the position of maxDate.
        final int maxPosition = adapter.positionOf(maxDate);
        if (centerPosition > maxPosition) {
            centerPosition = maxPosition;
        }
        scrollToPosition(recyclerView, centerPosition);

        final int finalCenterPosition = centerPosition;
        Log.e("HorizontalDatePicker","NewCenter:" + finalCenterPosition);
        // The date is selected after the scroll, so the adapter gets the date now sitting at the
        // snapped position.
        adapter.selectDate(adapter.getDate(centerPosition));
    }

    /**
     * Each range change rebinds the whole list through notifyDataSetChanged.
     */
    public void setStartDate(LocalDate startDate) {
        DateAdapter adapter = (DateAdapter) recyclerView.getAdapter();
        adapter.setStartDate(startDate);
        adapter.notifyDataSetChanged();
    }

    public void setEndDate(LocalDate endDate) {
        DateAdapter adapter = (DateAdapter) recyclerView.getAdapter();
        adapter.setEndDate(endDate);
        adapter.notifyDataSetChanged();
    }

    /**
     * maxDate is kept here for the tap and snap caps and is also given to the adapter as its today
     * value, after which the whole list is rebound.
     */
    public void setMaxDate(LocalDate maxDate) {
        this.maxDate = maxDate;
        DateAdapter adapter = (DateAdapter) recyclerView.getAdapter();
        adapter.setToday(maxDate);
        adapter.notifyDataSetChanged();
    }

    /**
     * The scroll target is taken from the adapter's stored selection rather than directly from the
     * argument.
     */
    public void setSelectedDate(LocalDate date) {
        DateAdapter adapter = (DateAdapter) recyclerView.getAdapter();
        adapter.selectDate(date);
        int position = adapter.positionOf(adapter.getSelectedDate());
        scrollToPosition(recyclerView, position);
    }

    public void setSelectedDateChangeListener(DateAdapter.OnSelectionChangedListener listener) {
        DateAdapter adapter = (DateAdapter) recyclerView.getAdapter();
        adapter.setOnSelectionChangedListener(listener);
    }

    /**
     * Sets both ends before a single notifyDataSetChanged, avoiding the extra rebind that separate
     * setStartDate and setEndDate calls would cause.
     */
    public void setDateRange(LocalDate startDate, LocalDate endDate) {
        DateAdapter adapter = (DateAdapter) recyclerView.getAdapter();
        adapter.setStartDate(startDate);
        adapter.setEndDate(endDate);
        adapter.notifyDataSetChanged();
    }
}
