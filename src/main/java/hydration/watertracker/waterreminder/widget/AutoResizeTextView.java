/*
 * Keeps one line of text within its width on each measure pass. It takes the room left between the
 * compound paddings, then steps a copy of the paint down one pixel at a time from the larger bound
 * until the text fits or reaches the minimum. That size is applied before the normal TextView
 * measure runs, so the measured size already reflects it.
 */
package hydration.watertracker.waterreminder.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A one-line text that shrinks from its largest size, down to its smallest, until it fits the
 * width it is given.
 */
public class AutoResizeTextView extends AppCompatTextView {
    private float maxTextSize;
    private float minTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both bounds start at the XML or default size, so no shrinking happens until a setter
        // lowers the minimum.
        maxTextSize = getTextSize();
        minTextSize = getTextSize();
    }

    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
        requestLayout();
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int available = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // An unspecified width, as inside a horizontal scroller, or no room at all leaves the
        // current size as it is.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && available > 0) {
            fitText(available);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void fitText(int available) {
        String text = getText().toString();
        // A copy is measured so that the trial sizes never touch the paint used for drawing.
        TextPaint paint = new TextPaint(getPaint());
        float size = Math.max(maxTextSize, minTextSize);
        paint.setTextSize(size);
        while (size > minTextSize && paint.measureText(text) > available) {
            // Example: max 40 and min 12.5 try 40, 39, and so on down to 13, then 12.5; the clamp
            // makes the last step land exactly on the minimum.
            size = Math.max(minTextSize, size - 1);
            paint.setTextSize(size);
        }
        if (size != getTextSize()) {
            // Pixel units match getTextSize and the bounds, which are all in pixels.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
