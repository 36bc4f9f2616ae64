/*
 * Image view whose height follows the drawable's aspect ratio at the measured width; without a
 * usable drawable it measures like a normal image view.
 */
package hydration.watertracker.waterreminder.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 按照比例缩放高度的Image
 */
public class RatioScaleImageView extends AppCompatImageView {


    public RatioScaleImageView(Context context) {
        super(context);
    }

    public RatioScaleImageView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    public RatioScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Falls back to the standard measurement when there is no drawable, or when its intrinsic
        // width is zero, which would otherwise cause a divide by zero below.
        if (getDrawable() == null || getDrawable().getIntrinsicWidth() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Integer math. For example, a width of 300 with a 200×100 drawable gives a height of
            // 300 * 100 / 200 = 150.
            setMeasuredDimension(width, width * getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth());
        }

    }
}
