/*
 * Shows text on a speech-bubble background drawn by BubbleDrawable. Arrow size, corner radius,
 * arrow offset, color and arrow direction come from styled attributes. The padding on the arrow's
 * side is widened by the arrow's size so the text stays inside the bubble body. The drawable is
 * rebuilt to the full view size on every non-zero size change and every global layout, and onDraw
 * paints it before the text.
 */
package hydration.watertracker.waterreminder.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;

public class BubbleTextView extends AppCompatTextView {
    private float arrowWidth;
    private float cornerRadius;
    private float arrowHeight;
    private float arrowOffset;
    private int bubbleColor;
    private BubbleDrawable.ArrowDirection arrowPosition;
    private BubbleDrawable bubble;

    public BubbleTextView(Context context) {
        super(context);
        // Without attrs, arrowPosition falls back to value 0 in initAttributes.
        initAttributes(null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    /**
     * With null attrs, the sizes, offset and color keep their field default of 0 instead of the
     * builder defaults.
     */
    private void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BubbleView);
            arrowWidth = a.getDimension(R.styleable.BubbleView_ARROW_WIDTH, BubbleDrawable.BubbleDrawableBuilder.DEFAULT_ARROW_WIDTH);
            arrowHeight = a.getDimension(R.styleable.BubbleView_ARROW_HEIGHT, BubbleDrawable.BubbleDrawableBuilder.DEFAULT_ARROW_HEIGHT);
            cornerRadius = a.getDimension(R.styleable.BubbleView_CORNER_RADIUS, BubbleDrawable.BubbleDrawableBuilder.DEFAULT_CORNER_RADIUS);
            arrowOffset = a.getDimension(R.styleable.BubbleView_ARROW_OFFSET, BubbleDrawable.BubbleDrawableBuilder.DEFAULT_ARROW_POSITION);
            bubbleColor = a.getColor(R.styleable.BubbleView_BUBBLE_COLOR, BubbleDrawable.BubbleDrawableBuilder.DEFAULT_COLOR);
            // The attribute holds an int code mapped to a direction; a missing attribute gives
            // code 0.
            arrowPosition = BubbleDrawable.ArrowDirection.fromCode(a.getInt(R.styleable.BubbleView_ARROW_POSITION, 0));

            a.recycle();
        } else {
            arrowPosition = BubbleDrawable.ArrowDirection.fromCode(0);
        }
        // Must come after arrowPosition is assigned, since applyPadding switches on it and a
        // switch on a null enum throws NullPointerException.
        applyPadding();

        // Rebuilds the bubble from getWidth and getHeight after every layout pass; one listener is
        // added per constructed view.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                refreshBubble();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width or height leaves the previous bubble, or none, in place.
        if (w > 0 && h > 0) {
            updateBubble(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Null until the first non-zero size change or layout pass; the bubble is drawn first so
        // the text lands on top of it.
        if (bubble != null) {
            bubble.draw(canvas);
        }
        super.onDraw(canvas);
    }

    private void updateBubble(int w, int h) {
        // Bounds start at 0 because the canvas in onDraw uses the view's own coordinates.
        createBubble(0, w, 0, h);
    }

    private void refreshBubble() {
        createBubble(0, getWidth(), 0, getHeight());
    }

    /**
     * Arguments arrive as left, right, top, bottom and are reordered into RectF's left, top,
     * right, bottom; each call replaces the previous drawable with a new one.
     */
    private void createBubble(int l, int r, int t, int b) {
        final RectF rectF = new RectF(l, t, r, b);
        bubble = new BubbleDrawable.BubbleDrawableBuilder()
                .setBounds(rectF)
                .setArrowDirection(arrowPosition)
                .setFillMode(BubbleDrawable.FillMode.COLOR)
                .setCornerRadius(cornerRadius)
                .setArrowHeight(arrowHeight)
                .setArrowWidth(arrowWidth)
                .setColor(bubbleColor)
                .setArrowPosition(arrowOffset)
                .build();
    }

    private void applyPadding(){
        int left = getPaddingLeft();
        int right = getPaddingRight();
        int top = getPaddingTop();
        int bottom = getPaddingBottom();

        // The compound += narrows back to int by truncation, so a left padding of 8 with an arrow
        // width of 12.6 px becomes 20. LEFT and RIGHT arrows widen that side by the arrow width,
        // TOP and BOTTOM by the arrow height; any other direction leaves the padding unchanged.
        switch (arrowPosition) {
            case LEFT:
                left += arrowWidth;
                break;

            case RIGHT:
                right += arrowWidth;
                break;

            case TOP:
                top += arrowHeight;
                break;

            case BOTTOM:
                bottom += arrowHeight;
                break;
        }

        // The arrow size is added on top of the current padding, so each call adds it again; it
        // runs once per view, from initAttributes.
        setPadding(left, top, right, bottom);
    }
}
