/*
 * Custom view that draws a circular progress ring, with a full grey track and a colored arc
 * growing clockwise from the top. Construction loads stroke widths in pixels into the inner
 * PieProgressState, then builds the paints from that state. The public setters change the state
 * and the matching paint together, invalidating only on a real change. onMeasure keeps the view
 * square, and onDraw turns progress into a sweep angle against max.
 */
package hydration.watertracker.waterreminder.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;

public class PieProgress extends View {

    private PieProgressState drawState;

    public PieProgress(Context context) {
        super(context);
        initialize(context);
    }

    public PieProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public PieProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * loadDrawables must run before initPaints, because the paints copy the stroke widths at
     * creation time. Swapping the two calls would leave the paints at the 10-pixel field defaults.
     */
    private void initialize(Context context) {
        drawState = new PieProgressState();
        loadDrawables(context);

        drawState.initPaints();
    }

    /**
     * Set the max value for this ProgressBar.
     *
     * Note: Setting this value does not change the secondary
     * progress value.
     *
     * @param max the max value
     */
    public void setMax(int max) {
        // Changing max does not re-clamp the current progress; setProgress clamps only when
        // progress is set.
        if (drawState.max != max) {
            drawState.max = max;
            invalidate();
        }
    }

    /**
     * Set the current progress to the specified value, capped at the max value.
     * This method will not effect the secondary progress value.
     *
     * @param progress the new progress value
     * @see #setSecondaryProgress(int)
     */
    public void setProgress(int progress) {
        // Values above max are clamped, but values below zero are stored as given.
        if (progress > drawState.max) {
            progress = drawState.max;
        }
        if (drawState.progress != progress) {
            drawState.progress = progress;
            invalidate();
        }
    }

    /**
     * Set the current secondary progress to the specified value, capped at the max value.
     *
     * @param progress the new secondary progress value
     * @see #setProgress(int)
     */
    public void setSecondaryProgress(int progress) {
        if (progress > drawState.max) {
            progress = drawState.max;
        }
        if (drawState.secondaryProgress != progress) {
            drawState.secondaryProgress = progress;
            invalidate();
        }
    }

    public void setFinishedStrokeWidth(float width) {
        if (drawState.finishedStrokeWidth!= width) {
            drawState.finishedStrokeWidth = width;
            drawState.finishedPaint.setStrokeWidth(width);
            invalidate();
        }
    }

    public void setUnFinishedStrokeWidth(float width) {
        if (drawState.unfinishedStrokeWidth != width) {
            drawState.unfinishedStrokeWidth = width;
            drawState.unfinishedPaint.setStrokeWidth(width);
            invalidate();
        }
    }

    public void setFinishedStrokeColor(int color) {
        if (drawState.finishedColor != color) {
            drawState.finishedColor = color;
            drawState.finishedPaint.setColor(color);
            invalidate();
        }
    }

    /**
     * No invalidate here, so the shader appears on the next redraw caused by something else.
     */
    public void setFinishedStrokeShader(Shader shader) {
        drawState.finishedPaint.setShader(shader);
    }

    public void setUnFinishedStrokeColor(int color) {
        if (drawState.unfinishedColor != color) {
            drawState.unfinishedColor = color;
            drawState.unfinishedPaint.setColor(color);
            invalidate();
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        if (drawState.backgroundColor != color) {
            drawState.backgroundColor = color;
            drawState.backgroundPaint.setColor(color);
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each axis is measured independently, and the smaller result is used for both sides so
        // the ring fits in a square.
        int width = measureDimension(widthMeasureSpec);
        int height = measureDimension(heightMeasureSpec);
        int size = Math.min(width, height);

        setMeasuredDimension(size, size);
    }

    private int measureDimension(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // EXACTLY uses the given size. Otherwise the view uses defaultSize (100 px), capped by the
        // spec under AT_MOST. For example, AT_MOST 80 gives 80, and UNSPECIFIED gives 100.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = (int) drawState.defaultSize;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    public float progressToAngle(int progress) {
        // Float division maps progress linearly onto degrees. For example, 25 of 100 gives 90.
        return (float) progress * 360F/ drawState.max;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas, getWidth(), getHeight());
    }

    private void drawProgress(Canvas canvas,float width, float height) {

        RectF oval = new RectF();
        // Insets the oval by half the thicker stroke so both strokes stay inside the view. A 10 px
        // stroke on a 100 px view gives an oval from 5 to 95.
        float max = Math.max(drawState.finishedStrokeWidth, drawState.unfinishedStrokeWidth);
        float halfMax = max / 2;

        oval.set(halfMax, halfMax, width - halfMax, height - halfMax);

        canvas.drawArc(oval, 0,360, false, drawState.unfinishedPaint);

        canvas.save();

        // Rotating by -90° around the centre moves angle 0 from the right to the top, so the arc
        // starts near twelve o'clock.
        canvas.rotate(-90, width/2, height/2);
        if(progressToAngle(drawState.progress) > 0) {
            // The arc starts 5° past the top and sweeps the angle plus 5°. For example, progress
            // 50 of 100 gives a 185° sweep.
            canvas.drawArc(oval, 5, progressToAngle(drawState.progress)+5, false, drawState.finishedPaint);
        }

        // Restoring the canvas drops the rotation, so nothing drawn later is rotated.
        canvas.restore();
    }

    /**
     * load pointer drawables from resources and set the default stroke widths
     */
    public void loadDrawables(Context context){
        // Stroke widths are set here in pixels converted from 10 dp, replacing the field defaults.
        drawState.pointerRedDrawable = context.getResources().getDrawable(R.drawable.pointer_progressbar_red);
        drawState.pointerDrawable = getResources().getDrawable(R.drawable.pointer_progressbar);
        drawState.finishedStrokeWidth = dpToPx(10);
        drawState.unfinishedStrokeWidth = dpToPx(10);
    }

    /**
     * Lays the view out at size × size and returns the drawing cache. This bitmap belongs to the
     * view's cache rather than being a separate copy.
     */
    public Bitmap toBitmap(int size) {
        this.measure(size, size);
        layout(0, 0, size, size);
        this.setDrawingCacheEnabled(true);
        return this.getDrawingCache();
    }

    /**
     * Non-static inner class that holds every drawing value; the outer view's setters read and
     * write its private fields directly.
     */
    public class PieProgressState {

        private Drawable pointerDrawable;

        private Drawable pointerRedDrawable;

        private float finishedStrokeWidth = 10f;
        private float unfinishedStrokeWidth = 10f;

        private Paint finishedPaint;
        private Paint unfinishedPaint;
        private Paint backgroundPaint;

        private int finishedColor = Color.rgb(66, 145, 241);
        private int unfinishedColor = Color.rgb(204, 204, 204);
        private int backgroundColor = Color.WHITE;

        private int max = 100;

        private int progress = 0;
        private int secondaryProgress = 0;

        private float defaultSize = 100;
        private float startOffset = 0;


        public PieProgressState() {
        }

        public void initPaints() {
            finishedPaint= new Paint();
            finishedPaint.setStyle(Paint.Style.STROKE);
            finishedPaint.setAntiAlias(true);
            finishedPaint.setStrokeWidth(finishedStrokeWidth);
            finishedPaint.setColor(finishedColor);
            finishedPaint.setStrokeCap(Paint.Cap.ROUND);

            unfinishedPaint= new Paint();
            unfinishedPaint.setStyle(Paint.Style.STROKE);
            unfinishedPaint.setAntiAlias(true);
            unfinishedPaint.setStrokeWidth(unfinishedStrokeWidth);
            unfinishedPaint.setColor(unfinishedColor);
            finishedPaint.setStrokeCap(Paint.Cap.ROUND);

            backgroundPaint= new Paint();
            backgroundPaint.setStyle(Paint.Style.FILL);
            backgroundPaint.setAntiAlias(true);
            backgroundPaint.setColor(backgroundColor);
        }
    }


    /**
     * Adds 0.5 to the scaled value but returns a float, so the result stays unrounded. For
     * example, at density 2, 10 dp gives 20.5.
     */
    public float dpToPx(float dp) {
        float px = dp * getResources().getDisplayMetrics().density;
        return px + 0.5f;
    }
}
