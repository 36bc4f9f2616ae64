// Stand-in for NumberPickerView (cn.carbswang.android.numberpickerview.library), a wheel picker
// library that no registry serves. Written from the app's calls only: a vertical picker over a list
// of displayed values whose value is an index from minValue to maxValue; dragging or tapping above or
// below the middle row moves it and reports the change to the listener. The listener keeps the names
// the app calls (b.a = on value change).
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class NumberPickerView extends View {

    /** Told of every value change made by the user. */
    public interface b {
        void a(NumberPickerView picker, int oldValue, int newValue);
    }

    private static final int ROWS = 3;

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] displayedValues = {"0"};
    private int minValue;
    private int maxValue;
    private int value;
    private boolean wrapSelectorWheel = true;
    private b listener;
    private float downY;
    private float lastStepY;
    private boolean dragged;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22,
                getResources().getDisplayMetrics());
        selectedPaint.setTextSize(textSize);
        selectedPaint.setColor(Color.rgb(0x21, 0x21, 0x21));
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        otherPaint.setTextSize(textSize * 0.8f);
        otherPaint.setColor(Color.rgb(0x9e, 0x9e, 0x9e));
        otherPaint.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
    }

    public void setContentTextTypeface(Typeface typeface) {
        selectedPaint.setTypeface(typeface);
        otherPaint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    public void setDisplayedValues(String[] values) {
        displayedValues = values;
        requestLayout();
        invalidate();
    }

    public String[] getDisplayedValues() {
        return displayedValues;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        if (value < minValue) {
            value = minValue;
        }
        invalidate();
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        if (value > maxValue) {
            value = maxValue;
        }
        invalidate();
    }

    public int getMaxValue() {
        return maxValue;
    }

    /** Sets the value without telling the listener; a value out of range is clamped. */
    public void setValue(int value) {
        this.value = Math.max(minValue, Math.min(maxValue, value));
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setWrapSelectorWheel(boolean wrap) {
        wrapSelectorWheel = wrap;
    }

    public void setOnValueChangedListener(b listener) {
        this.listener = listener;
    }

    private String textOf(int v) {
        int index = v - minValue;
        if (index >= 0 && index < displayedValues.length) {
            return displayedValues[index];
        }
        return String.valueOf(v);
    }

    /** The value steps away from v, wrapping if allowed; null past an end. */
    private Integer step(int v, int steps) {
        int next = v + steps;
        int count = maxValue - minValue + 1;
        if (next < minValue || next > maxValue) {
            if (!wrapSelectorWheel || count <= 1) {
                return null;
            }
            next = minValue + ((next - minValue) % count + count) % count;
        }
        return next;
    }

    private void moveBy(int steps) {
        Integer next = step(value, steps);
        if (next == null || next == value) {
            return;
        }
        int old = value;
        value = next;
        invalidate();
        if (listener != null) {
            listener.a(this, old, value);
        }
    }

    private float rowHeight() {
        Paint.FontMetrics fm = selectedPaint.getFontMetrics();
        return (fm.descent - fm.ascent) * 1.6f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (String s : displayedValues) {
            widest = Math.max(widest, selectedPaint.measureText(s == null ? "" : s));
        }
        int w = (int) Math.ceil(widest) + getPaddingLeft() + getPaddingRight()
                + (int) (selectedPaint.getTextSize());
        int h = (int) Math.ceil(rowHeight() * ROWS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = getHeight() / (float) ROWS;
        float x = getWidth() / 2f;
        for (int i = -(ROWS / 2); i <= ROWS / 2; i++) {
            Integer v = i == 0 ? Integer.valueOf(value) : step(value, i);
            if (v == null) {
                continue;
            }
            Paint paint = i == 0 ? selectedPaint : otherPaint;
            Paint.FontMetrics fm = paint.getFontMetrics();
            float centerY = row * (i + ROWS / 2) + row / 2f;
            canvas.drawText(textOf(v), x, centerY - (fm.ascent + fm.descent) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float row = getHeight() / (float) ROWS;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                lastStepY = downY;
                dragged = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            // A drag here changes the value at once, one step per row crossed, with no animated
            // scroll and no fling. The library's picker scrolls smoothly and keeps moving after a
            // fling before it settles.
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastStepY;
                if (Math.abs(event.getY() - downY) > row / 4f) {
                    dragged = true;
                }
                // Dragging down shows earlier values, dragging up later ones: one step per row.
                while (row > 0 && Math.abs(dy) >= row) {
                    moveBy(dy > 0 ? -1 : 1);
                    lastStepY += dy > 0 ? row : -row;
                    dy = event.getY() - lastStepY;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    if (event.getY() < row) {
                        moveBy(-1);
                    } else if (event.getY() > row * (ROWS - 1)) {
                        moveBy(1);
                    }
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
