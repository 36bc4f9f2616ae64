/*
 * Draws a square circular progress ring with an optional centered title and subtitle. Every visual
 * setting lives in one ProgressStyle instance. The constructor fills it from density-scaled
 * defaults and then from XML attributes, after which initPaints builds the four Paint objects from
 * those values. Each setter updates the stored value and, for paint-backed values, the matching
 * Paint, then calls invalidate so onDraw repaints from the shared style. onMeasure sizes the view
 * from the configured viewSize and the parent's limits and forces a square, and onDraw derives the
 * arc sweep from progress and max.
 */
package hydration.watertracker.waterreminder.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import hydration.watertracker.waterreminder.drinkwaterreminder.res.Styleable;

public class CircleProgress extends View {

    /**
     * The one place onDraw reads from; it starts with raw-pixel field defaults that initDefaults
     * replaces with density-scaled ones.
     */
    private ProgressStyle style = new ProgressStyle();

    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Order matters here: scaled defaults go in first, XML attributes overwrite them, and only
        // then are the paints built, so the paints carry the final values. Building paints earlier
        // would leave them with the pre-attribute sizes and colors.
        initDefaults();
        // defStyle is passed as the default style attribute and 0 as the default style resource.
        TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, Styleable.CircleProgress, defStyle, 0);
        if (arr != null) {
            readAttributes(arr);
        }
        style.initPaints();
    }

    private void initDefaults() {
        style.titleSize = spToPx(16f);
        style.subTitleSize = spToPx(12f);
        style.finishedStrokeWidth = dpToPx(10f);
        style.unfinishedStrokeWidth = dpToPx(10f);
    }

    /**
     * The indices passed to the getters are positions inside the Styleable.CircleProgress array.
     * Each getter falls back to a default when its attribute is absent, and dimensions fall back
     * to density-scaled values. Subtitle text is read only when the subtitle flag attribute is
     * true, so a subtitle string in XML is otherwise ignored.
     */
    private void readAttributes(TypedArray attr) {
        //Default values
        int defaultColor_finish = Color.rgb(66, 145, 241);
        int defaultColor_unfinish = Color.rgb(204, 204, 204);
        int defaultColor_text = Color.rgb(66, 145, 241);
        int defaultColor_subText = Color.rgb(204, 204, 204);

        style.finishedStrokeWidth = attr.getDimension(1, dpToPx(10f));
        style.unfinishedStrokeWidth = attr.getDimension(13, dpToPx(10f));
        style.titleSize = attr.getDimension(10, spToPx(16f));
        style.subTitleSize = attr.getDimension(6, spToPx(12f));
        style.finishedStrokeColor = attr.getColor(0, defaultColor_finish);
        style.unFinishedStrokeColor = attr.getColor(12, defaultColor_unfinish);
        style.titleColor = attr.getColor(9, defaultColor_text);
        style.subtitleColor = attr.getColor(5, defaultColor_subText);
        String title = attr.getString(11);
        if (title != null) {
            style.titleText = title;
        }
        style.max = attr.getInt(2, 100);
        style.progress = attr.getInt(4, 0);
        style.useSubtitle = attr.getBoolean(14, false);
        if (style.useSubtitle) {
            String subTitle = attr.getString(7);
            if (subTitle != null) {
                style.subtitleText = subTitle;
            }
        }
        style.viewSize = attr.getDimension(3, dpToPx(100f));
        style.subtitleSpacing = attr.getDimension(8, 0f);
    }

    /**
     * A null title is stored as an empty string, which onDraw treats as no title. The change check
     * compares references, so an equal but distinct String instance still triggers a repaint.
     */
    public void setTitleText(String title) {
        String old = style.titleText;
        if (title == null) {
            style.titleText = "";
        } else {
            style.titleText = title;
        }
        if (old != title) {
            invalidate();
        }
    }

    /**
     * Follows the same null-to-empty and reference-comparison rules as setTitleText. The text is
     * drawn only while useSubtitle is true.
     */
    public void setSubtitleText(String subtitle) {
        String old = style.subtitleText;
        if (subtitle == null) {
            style.subtitleText = "";
        } else {
            style.subtitleText = subtitle;
        }
        if (old != subtitle) {
            invalidate();
        }
    }

    /**
     * Each style setter from here follows one pattern: skip when unchanged, store the value, push
     * it into its Paint (text size, stroke width or color), then invalidate. Without the Paint
     * update, onDraw would keep the old look.
     */
    public void setTitleSize(float titleSize) {
        if (style.titleSize != titleSize) {
            style.titleSize = titleSize;
            style.titlePaint.setTextSize(style.titleSize);
            invalidate();
        }
    }

    public void setSubTitleSize(float subTitleSize) {
        if (style.subTitleSize != subTitleSize) {
            style.subTitleSize = subTitleSize;
            style.subtitlePaint.setTextSize(style.subTitleSize);
            invalidate();
        }
    }

    public void setFinishedStrokeWidth(float finishedStrokeWidth) {
        if (style.finishedStrokeWidth != finishedStrokeWidth) {
            style.finishedStrokeWidth = finishedStrokeWidth;
            style.finishedPaint.setStrokeWidth(style.finishedStrokeWidth);
            invalidate();
        }
    }

    public void setUnFinishedStrokeWidth(float unfinishedStrokeWidth) {
        if (style.unfinishedStrokeWidth != unfinishedStrokeWidth) {
            style.unfinishedStrokeWidth = unfinishedStrokeWidth;
            style.unfinishedPaint.setStrokeWidth(style.unfinishedStrokeWidth);
            invalidate();
        }
    }

    public void setFinishedStrokeColor(int finishedStrokeColor) {
        if (style.finishedStrokeColor != finishedStrokeColor) {
            style.finishedStrokeColor = finishedStrokeColor;
            style.finishedPaint.setColor(style.finishedStrokeColor);
            invalidate();
        }
    }

    public void setUnFinishedStrokeColor(int unfinishedStrokeColor) {
        if (style.unFinishedStrokeColor != unfinishedStrokeColor) {
            style.unFinishedStrokeColor = unfinishedStrokeColor;
            style.unfinishedPaint.setColor(style.unFinishedStrokeColor);
            invalidate();
        }
    }

    public void setTitleColor(int titleColor) {
        if (style.titleColor != titleColor) {
            style.titleColor = titleColor;
            style.titlePaint.setColor(style.titleColor);
            invalidate();
        }
    }

    public void setSubtitleColor(int subtitleColor) {
        if (style.subtitleColor != subtitleColor) {
            style.subtitleColor = subtitleColor;
            style.subtitlePaint.setColor(style.subtitleColor);
            invalidate();
        }
    }

    /**
     * Only stores the new max and does not re-clamp the stored progress. A progress above a
     * lowered max gives a sweep above 360 degrees.
     */
    public void setMax(int max) {
        if (max != style.max) {
            style.max = max;
            invalidate();
        }
    }

    /**
     * Values above max are clamped before the comparison, e.g. setProgress(150) with max 100
     * stores 100. Values below zero are stored unchanged.
     */
    public void setProgress(int progress) {
        if (progress > style.max) {
            progress = style.max;
        }
        if (style.progress != progress) {
            style.progress = progress;
            invalidate();
        }
    }

    public void setUseSubtitle(boolean useSubtitle) {
        if (style.useSubtitle != useSubtitle) {
            style.useSubtitle = useSubtitle;
            invalidate();
        }
    }

    /**
     * Adds half a pixel to the scaled value: 10dp at density 2.0 gives 20.5, which a later int
     * cast turns into 20.
     */
    public float dpToPx(float dp) {
        return (dp * getResources().getDisplayMetrics().density) + 0.5f;
    }

    /**
     * Uses scaledDensity, so text sizes follow the user's font-size setting.
     */
    public float spToPx(float sp) {
        return sp * getResources().getDisplayMetrics().scaledDensity;
    }


    /**
     * Both axes are measured independently and the smaller wins, which keeps the view square. For
     * example, EXACTLY 300 wide and AT_MOST 500 high with a viewSize of 200.5px give 300 and 200,
     * so the view is 200 by 200.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int measuredWidth = measureSize(widthMeasureSpec);
        final int measuredHeight = measureSize(heightMeasureSpec);
        final int min = Math.min(measuredWidth, measuredHeight);
        setMeasuredDimension(min, min);
    }

    /**
     * Measure the size of the view, the size is the configured view size, capped by the suggested size when at most
     *
     * @param measureSpec {@link android.view.View.MeasureSpec}
     * @return final size of the view
     */
    private int measureSize(int measureSpec) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        // For UNSPECIFIED the truncated viewSize is used with no cap.
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = (int) style.viewSize;
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        return result;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        RectF rectF = new RectF();
        // The ring's bounds are inset by the wider of the two strokes so both stay inside the
        // view. A stroke is centered on its path, so without the inset half its width would be
        // clipped at the edges.
        float maxWidth = Math.max(style.finishedStrokeWidth, style.unfinishedStrokeWidth);
        rectF.set(maxWidth, maxWidth, getWidth() - maxWidth, getHeight() - maxWidth);

        // The full track is drawn first so the progress arc paints over it.
        canvas.drawArc(rectF, 0, 360, false, style.unfinishedPaint);

        float prog = getProgressAngle();
        // Starting at -90 degrees puts the start of the arc at 12 o'clock, and the arc sweeps
        // clockwise.
        canvas.drawArc(rectF, -90, prog, false, style.finishedPaint);

        boolean drawTitle = !TextUtils.isEmpty(style.titleText);
        boolean drawSubtitle = (style.useSubtitle && !TextUtils.isEmpty(style.subtitleText));

        if (!drawSubtitle) {
            if (drawTitle) {
                // ascent is negative and descent positive, so their sum centers the glyphs
                // vertically on the baseline. With height 200, ascent -15 and descent 4, the sum
                // is -11 and the baseline lands at 105.5.
                float titleOffset = style.titlePaint.ascent() + style.titlePaint.descent();
                final float tx = (getWidth() - style.titlePaint.measureText(style.titleText)) / 2;
                final float ty = (getHeight() - titleOffset) / 2;
                canvas.drawText(style.titleText, tx, ty, style.titlePaint);
            }
        } else {

            // The two lines are stacked as one block of title height, subtitle height and spacing,
            // centered vertically. With height 200, line heights 20 and 14 and spacing 6, the
            // block is 40 tall, so the title baseline is 80 + 20 = 100 and the subtitle baseline
            // is 120.
            float titleOffset = style.titlePaint.descent() - style.titlePaint.ascent();
            float subtitleOffset = style.subtitlePaint.descent() - style.subtitlePaint.ascent();
            float contentOffset = titleOffset + subtitleOffset + style.subtitleSpacing;

            // The block keeps room for the title even when the title is empty, so the subtitle
            // alone still sits below center.
            if (drawTitle) {
                final float tx = (getWidth() - style.titlePaint.measureText(style.titleText)) / 2;
                final float ty = (getHeight() - contentOffset) / 2 + titleOffset;
                canvas.drawText(style.titleText, tx, ty, style.titlePaint);
            }

            final float stx = (getWidth() - style.subtitlePaint.measureText(style.subtitleText)) / 2;
            final float sty = +(getHeight() + contentOffset) / 2;
            canvas.drawText(style.subtitleText, stx, sty, style.subtitlePaint);
        }
    }

    /**
     * Maps progress linearly to degrees, e.g. 25 of 100 gives 90. Because the division is in
     * float, a max of 0 yields infinity or NaN rather than an exception.
     */
    private float getProgressAngle() {
        return style.progress * 360f / style.max;
    }


    /**
     * Carries the superclass state plus a ProgressStyle in one Parcel. The style is written after
     * the superclass part and is read back in that same order.
     */
    private static class SavedState extends BaseSavedState {
        private ProgressStyle style;

        public SavedState(Parcel in) {
            super(in);
            style = new ProgressStyle(in);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            style.saveToParcel(out);
        }

        /**
         * The Parcelable creator the framework uses to rebuild SavedState instances and arrays.
         */
        public static final Creator<SavedState> CREATOR
                = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int cnt) {
                return new SavedState[cnt];
            }
        };

    }

    /**
     * Holds every drawing value shared by the view's setters, onDraw and SavedState. The field
     * defaults are plain pixel values; the view overwrites the sizes with density-scaled ones.
     */
    public static class ProgressStyle {
        private Paint finishedPaint;
        private Paint unfinishedPaint;
        private Paint titlePaint;
        private Paint subtitlePaint;
        private boolean useSubtitle;

        private float finishedStrokeWidth = 10f;
        private float unfinishedStrokeWidth = 10f;

        private float titleSize = 20f;
        private float subTitleSize = 16f;

        private int finishedStrokeColor = Color.rgb(66, 145, 241);
        private int unFinishedStrokeColor = Color.rgb(204, 204, 204);

        private int titleColor = Color.rgb(66, 145, 241);
        private int subtitleColor = Color.rgb(204, 204, 204);

        private String titleText = "";
        private String subtitleText = "";

        private int max = 100;
        private int progress = 0;

        private float viewSize = 100f;

        private float subtitleSpacing = 0f;

        public ProgressStyle() {
        }

        /**
         * Reads ten values in exactly the order saveToParcel writes them, so any change to one
         * method must be mirrored in the other. Paints, text, max, progress and the subtitle flag
         * are not in the parcel and keep their field defaults, and initPaints must run before this
         * style is drawn.
         */
        public ProgressStyle(Parcel in) {
            finishedStrokeWidth = in.readFloat();
            unfinishedStrokeWidth = in.readFloat();
            titleSize = in.readFloat();
            subTitleSize = in.readFloat();
            finishedStrokeColor = in.readInt();
            unFinishedStrokeColor = in.readInt();
            titleColor = in.readInt();
            subtitleColor = in.readInt();
            viewSize = in.readFloat();
            subtitleSpacing = in.readFloat();
        }

        /**
         * Builds new Paint objects from the current fields. It must run before the first draw or
         * setter call, since both dereference the paints. Only the finished arc gets a round cap.
         */
        public void initPaints() {
            finishedPaint = new Paint();
            finishedPaint.setStyle(Paint.Style.STROKE);
            finishedPaint.setAntiAlias(true);
            finishedPaint.setStrokeWidth(finishedStrokeWidth);
            finishedPaint.setColor(finishedStrokeColor);
            finishedPaint.setStrokeCap(Paint.Cap.ROUND);

            unfinishedPaint = new Paint();
            unfinishedPaint.setStyle(Paint.Style.STROKE);
            unfinishedPaint.setAntiAlias(true);
            unfinishedPaint.setStrokeWidth(unfinishedStrokeWidth);
            unfinishedPaint.setColor(unFinishedStrokeColor);

            titlePaint = new TextPaint();
            titlePaint.setColor(titleColor);
            titlePaint.setTextSize(titleSize);
            titlePaint.setAntiAlias(true);

            subtitlePaint = new TextPaint();
            subtitlePaint.setColor(subtitleColor);
            subtitlePaint.setTextSize(subTitleSize);
            subtitlePaint.setAntiAlias(true);
        }

        public void saveToParcel(Parcel out) {
            out.writeFloat(finishedStrokeWidth);
            out.writeFloat(unfinishedStrokeWidth);
            out.writeFloat(titleSize);
            out.writeFloat(subTitleSize);
            out.writeInt(finishedStrokeColor);
            out.writeInt(unFinishedStrokeColor);
            out.writeInt(titleColor);
            out.writeInt(subtitleColor);
            out.writeFloat(viewSize);
            out.writeFloat(subtitleSpacing);
        }
    }
}
