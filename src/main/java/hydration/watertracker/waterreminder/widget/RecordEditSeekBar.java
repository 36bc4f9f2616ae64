/*
 * Four-step seek bar that combines a progress bar, a draggable thumb and four tappable labels from
 * an inflated layout. Touches on the thumb go through ThumbSwipeDetector for the drag threshold
 * and ThumbDragger for positions, while SegmentCalculator reports the current segment and fill
 * fraction. Whenever the thumb is laid out again, the progress bar is refilled from that fraction.
 * Both tapping a label and releasing a drag notify the ProgressListener, animate the thumb to its
 * snap position and then recolor the labels. A shared dragging flag blocks new input while a snap
 * animation runs.
 */
package hydration.watertracker.waterreminder.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DisplayUtils;
import hydration.watertracker.waterreminder.widget.seekbar.SegmentCalculator;
import hydration.watertracker.waterreminder.widget.seekbar.ThumbDragger;
import hydration.watertracker.waterreminder.widget.seekbar.ThumbSwipeDetector;

import java.util.ArrayList;
import java.util.List;

public class RecordEditSeekBar extends FrameLayout implements View.OnLayoutChangeListener, View.OnTouchListener {

    private ProgressBar progressBar;
    private View thumb;
    private ThumbSwipeDetector thumbDragHelper;
    private ThumbDragger positionCalculator;
    private SegmentCalculator progressTracker;

    /**
     * True only between the start and end of a snap animation; while it is set, moveToStep and
     * onTouch ignore input.
     */
    private boolean dragging;

    private List<TextView> labels = new ArrayList<>(4);
    private ProgressListener progressListener;

    public interface ProgressListener {

        void onStepSelected(int step);
    }

    public RecordEditSeekBar(@NonNull Context context) {
        this(context, null);
    }

    public RecordEditSeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordEditSeekBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RecordEditSeekBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.record_seekbar, this, true);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        thumb = findViewById(R.id.progress_thumb);
        TextView label1 = (TextView) findViewById(R.id.bar_label1);
        TextView label2 = (TextView) findViewById(R.id.bar_label2);
        TextView label3 = (TextView) findViewById(R.id.bar_label3);
        TextView label4 = (TextView) findViewById(R.id.bar_label_4);

        // Each label reacts only to ACTION_DOWN and does nothing if its step is already the
        // current segment. Returning false in those cases lets the event pass on.
        label1.setOnTouchListener((v, e) -> {
            if (e.getActionMasked() != MotionEvent.ACTION_DOWN) return false;
            if (progressTracker.getSegment() == 1) return false; // has been selected already
            moveToStep(1);
            return true;
        });
        label2.setOnTouchListener((v, e) -> {
            if (e.getActionMasked() != MotionEvent.ACTION_DOWN) return false;
            if (progressTracker.getSegment() == 2) return false; // has been selected already
            moveToStep(2);
            return true;
        });
        label3.setOnTouchListener((v, e) -> {
            if (e.getActionMasked() != MotionEvent.ACTION_DOWN) return false;
            if (progressTracker.getSegment() == 3) return false; // has been selected already
            moveToStep(3);
            return true;
        });
        label4.setOnTouchListener((v, e) -> {
            if (e.getActionMasked() != MotionEvent.ACTION_DOWN) return false;
            if (progressTracker.getSegment() == 4) return false; // has been selected already
            moveToStep(4);
            return true;
        });
        // List order maps step n to index n - 1; both layoutLabels and highlightLabel rely on this
        // order.
        labels.add(label1);
        labels.add(label2);
        labels.add(label3);
        labels.add(label4);

        // Thumb width in pixels, passed to all three helpers and used in the initial thumb offset.
        int thumbWidth = DisplayUtils.dpToPx(context, 4f);
        // One-shot listener for the first layout, when widths are known: it positions the labels,
        // parks the thumb at the right end, and syncs the progress bar.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                layoutLabels();
                View parent = (View) thumb.getParent();
                // For example, a parent width of 400, thumbWidth 8 and a thumb 20 wide gives a
                // translation of 400 - 4 - 20 = 376. thumbWidth / 2 uses integer division.
                thumb.setTranslationX(parent.getWidth() - thumbWidth / 2 - thumb.getWidth());
                // Removing the listener means later relayouts do not move the thumb back to the
                // right end.
                RecordEditSeekBar.this.removeOnLayoutChangeListener(this);

                progressBar.setProgress((int) (progressTracker.getProgressFraction() * 100));
            }
        });

        thumb.setOnTouchListener(this);
        thumb.addOnLayoutChangeListener(this);
        // The helpers are created after the label listeners are attached, but before any touch can
        // arrive, so the listeners never see a null progressTracker.
        thumbDragHelper = new ThumbSwipeDetector((View) thumb.getParent(), thumb, thumbWidth);
        progressTracker = new SegmentCalculator((View) thumb.getParent(), thumb, thumbWidth);
        positionCalculator = new ThumbDragger((View) thumb.getParent(), thumb, progressTracker, thumbWidth);
    }

    /**
     * The listener is told immediately, before the thumb moves. The label highlight changes only
     * when the 100 ms animation ends.
     */
    public void moveToStep(int step) {
        if (dragging) return;

        if (progressListener != null) {
            progressListener.onStepSelected(step);
        }

        ThumbDragger.Point newPosition = positionCalculator.getPositionForSegment(step);
        final ObjectAnimator snapAnimator = ObjectAnimator.ofPropertyValuesHolder(thumb,
                PropertyValuesHolder.ofFloat("translationX", newPosition.x)).setDuration(100);
        // Requesting layout on every frame fires the thumb's layout-change callback, which keeps
        // the progress bar in step with the moving thumb.
        snapAnimator.addUpdateListener(animation -> thumb.requestLayout());
        snapAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                dragging = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dragging = false;
                highlightLabel(step);
            }
        });
        snapAnimator.start();
    }

    private void layoutLabels() {
        // Only the first three labels are translated, to 25%, 50% and 75% of the bar width and
        // centred on those points. The fourth label keeps its layout position.
        float[] segmentPosition = {.25f, .5f, .75f};
        for (int i = 0; i < 3; i++) {
            TextView label = labels.get(i);
            label.setTranslationX(progressBar.getWidth() * segmentPosition[i] - label.getWidth() / 2);
        }
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Fills the bar from the segment calculator's fraction scaled to 0–100. For example, a
        // fraction of 0.5 gives progress 50.
        progressBar.setProgress((int) (progressTracker.getProgressFraction() * 100));
    }

    @Override
    public boolean onTouch(final View view, MotionEvent event) {
        // Returning false while a snap animation runs lets the touch go unhandled instead of
        // restarting a drag.
        if (dragging) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                thumbDragHelper.recordTouch(event);
                positionCalculator.startDrag(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Small movements below the swipe threshold leave the thumb where it is but still
                // consume the event.
                if (!thumbDragHelper.isPastThreshold(event)) break;
                ThumbDragger.Point dragPoint = positionCalculator.dragTo(event);
                view.setX(dragPoint.x);
                view.requestLayout();
                break;
            case MotionEvent.ACTION_UP:
                // The segment is captured before the animation, so the label highlighted at the
                // end matches the one reported to the listener.
                final int segment = progressTracker.getSegment();
                if (progressListener != null) {
                    progressListener.onStepSelected(progressTracker.getSegment());
                }
                final ObjectAnimator snapAnimator =  ObjectAnimator.ofPropertyValuesHolder(view,
                        PropertyValuesHolder.ofFloat("translationX", positionCalculator.getSnapPosition().x)).setDuration(100);
                snapAnimator.addUpdateListener(animation -> view.requestLayout());
                snapAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        dragging = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        highlightLabel(segment);
                        dragging = false;
                    }
                });
                snapAnimator.start();
                break;
            // Any other action, including cancel, is not consumed. The switch uses getAction
            // rather than the masked action.
            default:
                return false;
        }
        return true;
    }

    private void highlightLabel(int segment) {
        int defaultLabelColor = getResources().getColor(android.R.color.black);
        int highlightColor = Color.parseColor("#6F8DBF");
        // Walks steps 1–4. The label whose step equals the segment gets black text, and every
        // other label gets the parsed color.
        for (int i = 1; i < 5; i ++) {
            if (i == segment) {
                labels.get(i - 1).setTextColor(defaultLabelColor);
            } else {
                labels.get(i - 1).setTextColor(highlightColor);
            }
        }
    }
}
