/*
 * Draws a rounded-rectangle speech bubble with a triangular arrow on one side, filled either with
 * a solid color or with a scaled bitmap. A BubbleDrawableBuilder collects the geometry, fill and
 * direction, and build() copies them into an immutable-looking drawable. On each draw, drawBubble
 * prepares the paint for the fill mode. It then rebuilds the outline path through appendArrowPath,
 * which picks one of four path builders by ArrowDirection. Every path builder traces the outline
 * clockwise from the top edge and closes it.
 */
package hydration.watertracker.waterreminder.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Bubble箭头的Drawable
 */
public class BubbleDrawable extends Drawable {

    /**
     * Reused across draws; drawBubble resets it before each rebuild, so no outline from an earlier
     * frame remains.
     */
    private Path path;
    private Paint paint;
    private Bitmap bitmap;
    private RectF bounds;
    /**
     * Holds the side length of the square each corner arc is inscribed in, so the visible corner
     * radius is half this value.
     */
    private float cornerRadius;
    private float arrowHeight;
    private float arrowWidth;
    /**
     * Offset of the arrow's near edge: a y value for LEFT and RIGHT, and an x offset from
     * bounds.left for TOP and BOTTOM.
     */
    private float arrowPosition;
    private int color;
    /**
     * Created lazily on the first BITMAP draw and kept for later draws, since the bitmap cannot
     * change after build().
     */
    private BitmapShader shader;
    private FillMode fillMode;
    private ArrowDirection arrowDirection;

    /**
     * Stores the builder's RectF reference as given; the builder guarantees it is non-null.
     */
    private BubbleDrawable(BubbleDrawableBuilder builder) {
        this.path = new Path();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.bounds = builder.bounds;
        this.cornerRadius = builder.cornerRadius;
        this.arrowHeight = builder.arrowHeight;
        this.arrowWidth = builder.arrowWidth;
        this.arrowPosition = builder.arrowPosition;
        this.color = builder.color;
        this.bitmap = builder.bitmap;
        this.arrowDirection = builder.arrowDirection;
        this.fillMode = builder.fillMode;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        drawBubble(canvas);
    }

    /**
     * Alpha and color filter go straight to the shared paint and take effect on the next draw.
     */
    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    /**
     * Reported as translucent because the rounded corners and the area beside the arrow are left
     * unpainted.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Intrinsic size comes from the bounds given to the builder, not from setBounds;
     * updateShaderMatrix scales the bitmap against these values.
     */
    @Override
    public int getIntrinsicWidth() {
        return (int) bounds.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) bounds.height();
    }

    /**
     * 设置箭头出现的方向
     */
    private void appendArrowPath(ArrowDirection arrowDirection, Path bubble) {
        // Each case appends a complete closed outline, with the arrow on the named side, to the
        // given path.
        switch (arrowDirection) {
            case LEFT: appendLeftBubble(bounds, bubble);
                break;
            case RIGHT: appendRightBubble(bounds, bubble);
                break;
            case TOP: appendTopBubble(bounds, bubble);
                break;
            case BOTTOM: appendBottomBubble(bounds, bubble);
                break;
        }
    }

    /**
     * 根据填充的方式
     */
    private void drawBubble(Canvas canvas) {
        // The paint is configured before the path is built, so the fill mode decides whether the
        // outline is painted in a flat color or textured with the bitmap.
        switch (fillMode) {
            case COLOR: paint.setColor(color);
                break;
            case BITMAP:
                // In BITMAP mode with no bitmap, the method returns before any path is built, and
                // nothing is drawn.
                if (bitmap == null) {
                    return;
                }
                if (null == shader) {
                    shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                }
                paint.setShader(shader);
                // The shader matrix is recomputed on every draw, so it follows the intrinsic size
                // and bounds origin each time.
                updateShaderMatrix();
                break;
        }

        path.reset();
        appendArrowPath(arrowDirection, path);
        canvas.drawPath(path, paint);
    }

    /**
     * 箭头出现在左侧的path
     */
    private void appendLeftBubble(RectF bounds, Path bubble) {
        // Starts just right of the arrow strip and left top corner, runs along the top and right
        // edge, and returns along the bottom. The body is shifted right by arrowWidth so the arrow
        // can occupy the left strip.
        bubble.moveTo(bounds.left + arrowWidth + cornerRadius, bounds.top);
        bubble.lineTo(bounds.width() - cornerRadius, bounds.top);
        bubble.arcTo(new RectF(bounds.right - cornerRadius, bounds.top, bounds.right, bounds.top + cornerRadius), 270, 90);

        bubble.lineTo(bounds.right, bounds.bottom - cornerRadius);
        bubble.arcTo(new RectF(bounds.right - cornerRadius, bounds.bottom - cornerRadius, bounds.right, bounds.bottom), 0, 90);

        bubble.lineTo(bounds.left + arrowWidth + cornerRadius, bounds.bottom);
        bubble.arcTo(new RectF(bounds.left + arrowWidth, bounds.bottom - cornerRadius, bounds.left + arrowWidth + cornerRadius, bounds.bottom), 90, 90);

        // Arrow triangle: down to the arrow's lower base at arrowPosition + arrowHeight, out to
        // the tip at bounds.left halfway between, then back in at arrowPosition. With defaults
        // (50, 25), the base spans y 50–75 and the tip sits at y 62.5.
        bubble.lineTo(bounds.left + arrowWidth, arrowPosition + arrowHeight);
        bubble.lineTo(bounds.left, arrowPosition + arrowHeight / 2f);
        bubble.lineTo(bounds.left + arrowWidth, arrowPosition);
        bubble.lineTo(bounds.left + arrowWidth, bounds.top + cornerRadius);
        bubble.arcTo(new RectF(bounds.left + arrowWidth, bounds.top, bounds.left + arrowWidth + cornerRadius, bounds.top + cornerRadius), 180, 90);
        bubble.close();
    }

    /**
     * 箭头出现在顶部的path
     */
    private void appendTopBubble(RectF bounds, Path bubble) {
        // Math.min keeps the start point inside the arrow base when arrowPosition is smaller than
        // the corner arc size. For example, arrowPosition 10 with cornerRadius 20 starts at left +
        // 10.
        bubble.moveTo(bounds.left + Math.min(arrowPosition, cornerRadius), bounds.top + arrowHeight);
        // Arrow triangle across the top: base from arrowPosition to arrowPosition + arrowWidth,
        // and tip at bounds.top, centred on the base. The body's top edge is lowered by
        // arrowHeight to leave room for it.
        bubble.lineTo(bounds.left + arrowPosition, bounds.top + arrowHeight);
        bubble.lineTo(bounds.left + arrowWidth / 2f + arrowPosition, bounds.top);
        bubble.lineTo(bounds.left + arrowWidth + arrowPosition, bounds.top + arrowHeight);
        bubble.lineTo(bounds.right - cornerRadius, bounds.top + arrowHeight);
        bubble.arcTo(new RectF(bounds.right - cornerRadius, bounds.top + arrowHeight, bounds.right, bounds.top + arrowHeight + cornerRadius), 270, 90);

        bubble.lineTo(bounds.right, bounds.bottom - cornerRadius);
        bubble.arcTo(new RectF(bounds.right - cornerRadius, bounds.bottom - cornerRadius, bounds.right, bounds.bottom), 0, 90);

        bubble.lineTo(bounds.left + cornerRadius, bounds.bottom);
        bubble.arcTo(new RectF(bounds.left, bounds.bottom - cornerRadius, bounds.left + cornerRadius, bounds.bottom), 90, 90);

        bubble.lineTo(bounds.left, bounds.top + arrowHeight + cornerRadius);
        bubble.arcTo(new RectF(bounds.left, bounds.top + arrowHeight, bounds.left + cornerRadius, bounds.top + arrowHeight + cornerRadius), 180, 90);
        bubble.close();
    }

    /**
     * 箭头出现在右侧的path
     */
    private void appendRightBubble(RectF bounds, Path bubble) {
        // Mirror of the left variant: the body's right side is pulled in by arrowWidth, and the
        // arrow tip reaches bounds.right at arrowPosition + arrowHeight / 2.
        bubble.moveTo(bounds.left + cornerRadius, bounds.top);
        bubble.lineTo(bounds.width() - cornerRadius - arrowWidth, bounds.top);
        bubble.arcTo(new RectF(bounds.right - cornerRadius - arrowWidth, bounds.top, bounds.right - arrowWidth, bounds.top + cornerRadius), 270, 90);

        bubble.lineTo(bounds.right - arrowWidth, arrowPosition);
        bubble.lineTo(bounds.right, arrowPosition + arrowHeight / 2f);
        bubble.lineTo(bounds.right - arrowWidth, arrowPosition + arrowHeight);
        bubble.lineTo(bounds.right - arrowWidth, bounds.bottom - cornerRadius);

        bubble.arcTo(new RectF(bounds.right - cornerRadius - arrowWidth, bounds.bottom - cornerRadius, bounds.right - arrowWidth, bounds.bottom), 0, 90);

        bubble.lineTo(bounds.left + arrowWidth, bounds.bottom);
        bubble.arcTo(new RectF(bounds.left, bounds.bottom - cornerRadius, bounds.left + cornerRadius, bounds.bottom), 90, 90);

        // The left top corner arc is appended directly after the bottom-left arc, with no explicit
        // straight segment up the left edge.
        bubble.arcTo(new RectF(bounds.left, bounds.top, bounds.left + cornerRadius, bounds.top + cornerRadius), 180, 90);
        bubble.close();
    }

    /**
     * 箭头出现在底部的path
     */
    private void appendBottomBubble(RectF bounds, Path bubble) {
        // The body's bottom edge is raised by arrowHeight, and the arrow runs right to left along
        // it, with its tip touching bounds.bottom.
        bubble.moveTo(bounds.left + cornerRadius, bounds.top);
        bubble.lineTo(bounds.width() - cornerRadius, bounds.top);
        bubble.arcTo(new RectF(bounds.right - cornerRadius, bounds.top, bounds.right, bounds.top + cornerRadius), 270, 90);

        bubble.lineTo(bounds.right, bounds.bottom - arrowHeight - cornerRadius);
        bubble.arcTo(new RectF(bounds.right - cornerRadius, bounds.bottom - cornerRadius - arrowHeight, bounds.right, bounds.bottom - arrowHeight), 0, 90);

        bubble.lineTo(bounds.left + arrowWidth + arrowPosition, bounds.bottom - arrowHeight);
        bubble.lineTo(bounds.left + arrowPosition + arrowWidth / 2f, bounds.bottom);
        bubble.lineTo(bounds.left + arrowPosition, bounds.bottom - arrowHeight);
        // Math.min is used here as in the top variant, so a small arrowPosition does not make the
        // line overshoot the arrow base before the lower-left corner arc.
        bubble.lineTo(bounds.left + Math.min(cornerRadius, arrowPosition), bounds.bottom - arrowHeight);
        bubble.arcTo(new RectF(bounds.left, bounds.bottom - cornerRadius - arrowHeight, bounds.left + cornerRadius, bounds.bottom - arrowHeight), 90, 90);

        bubble.lineTo(bounds.left, bounds.top + cornerRadius);
        bubble.arcTo(new RectF(bounds.left, bounds.top, bounds.left + cornerRadius, bounds.top + cornerRadius), 180, 90);
        bubble.close();
    }

    /**
     * 设置图片着色器的转换矩阵
     */
    private void updateShaderMatrix() {
        // Fits the whole bitmap inside the intrinsic size without distortion. For example, bounds
        // of 200×100 with a 400×400 bitmap gives min(0.5, 0.25) = 0.25, so the image is drawn at
        // 100×100. The CLAMP tile mode stretches the edge pixels over the rest of the area.
        Matrix matrix = new Matrix();
        matrix.set(null);
        int bitWidth = bitmap.getWidth();
        int bitHeight = bitmap.getHeight();
        float scale = Math.min((float)getIntrinsicWidth() / (float)bitWidth, (float)getIntrinsicHeight() / (float)bitHeight);
        matrix.postScale(scale, scale);
        // Translation is applied after scaling, so the scaled image's origin lands on the bounds'
        // top-left corner.
        matrix.postTranslate(bounds.left, bounds.top);
        shader.setLocalMatrix(matrix);
    }

    /**
     * drawer填充模式
     */
    public enum FillMode {
        COLOR,
        BITMAP
    }

    /**
     * 箭头出现的方向
     */
    public enum ArrowDirection {
        LEFT(0),
        RIGHT(1),
        TOP(2),
        BOTTOM(3);

        private int code;

        ArrowDirection(int code) {
            this.code = code;
        }

        /**
         * Scans all four constants by code and falls back to LEFT for any unknown code. For
         * example, fromCode(7) returns LEFT.
         */
        public static ArrowDirection fromCode(int code) {
            for (ArrowDirection arrowDirection : values()) {
                if (code == arrowDirection.getCode()) {
                    return arrowDirection;
                }
            }
            return defaultDirection();
        }

        public static ArrowDirection defaultDirection() {
            return LEFT;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * 建造者
     */
    public static class BubbleDrawableBuilder {
        /**
         * These defaults are public, static and non-final; the constructor reads them, so changing
         * them affects only builders created afterwards.
         */
        public static float DEFAULT_ARROW_WIDTH = 25f;
        public static float DEFAULT_ARROW_HEIGHT = 25f;
        public static float DEFAULT_CORNER_RADIUS = 20f;
        public static float DEFAULT_ARROW_POSITION = 50f;
        public static int DEFAULT_COLOR = Color.RED;

        private RectF bounds;
        private float cornerRadius;
        private float arrowHeight;
        private float arrowWidth;
        private float arrowPosition;
        private FillMode fillMode;
        private int color;
        private Bitmap bitmap;
        private ArrowDirection arrowDirection;

        /**
         * Defaults to COLOR fill in red with a LEFT arrow. Bounds stay null and must be set before
         * build().
         */
        public BubbleDrawableBuilder() {
            this.arrowWidth = DEFAULT_ARROW_WIDTH;
            this.cornerRadius = DEFAULT_CORNER_RADIUS;
            this.arrowHeight = DEFAULT_ARROW_HEIGHT;
            this.arrowPosition = DEFAULT_ARROW_POSITION;
            this.color = DEFAULT_COLOR;
            this.fillMode = FillMode.COLOR;
            this.arrowDirection = ArrowDirection.defaultDirection();
        }

        public BubbleDrawableBuilder setBounds(RectF bounds) {
            this.bounds = bounds;
            return this;
        }

        public BubbleDrawableBuilder setArrowWidth(float arrowWidth) {
            this.arrowWidth = arrowWidth;
            return this;
        }

        public BubbleDrawableBuilder setCornerRadius(float cornerRadius) {
            // The value is doubled here because cornerRadius is used as the corner arc's
            // bounding-square size. For example, setCornerRadius(10) gives 20×20 arc rects, which
            // means a visible radius of 10. DEFAULT_CORNER_RADIUS is stored without doubling.
            this.cornerRadius = cornerRadius * 2f;
            return this;
        }

        public BubbleDrawableBuilder setArrowHeight(float arrowHeight) {
            this.arrowHeight = arrowHeight;
            return this;
        }

        public BubbleDrawableBuilder setArrowPosition(float arrowPosition) {
            this.arrowPosition = arrowPosition;
            return this;
        }

        /**
         * setColor and setBitmap each also switch the fill mode, so whichever of them is called
         * last decides the fill. A later setFillMode call overrides both.
         */
        public BubbleDrawableBuilder setColor(int color) {
            this.color = color;
            setFillMode(FillMode.COLOR);
            return this;
        }

        public BubbleDrawableBuilder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            setFillMode(FillMode.BITMAP);
            return this;
        }

        public BubbleDrawableBuilder setArrowDirection(ArrowDirection arrowDirection) {
            this.arrowDirection = arrowDirection;
            return this;
        }

        public BubbleDrawableBuilder setFillMode(FillMode fillMode) {
            this.fillMode = fillMode;
            return this;
        }

        /**
         * Bounds is the only required value; all the others already hold defaults.
         */
        public BubbleDrawable build() {
            if (bounds == null) {
                throw new IllegalArgumentException("BubbleDrawable Rect can not be null");
            }
            return new BubbleDrawable(this);
        }
    }
}
