package com.cc.promote.effects.sprite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.cc.promote.effects.BitmapFrames;
import com.cc.promote.effects.RandomUtil;
import com.cc.promote.util.DisplayUtil;

/**
 * A bubble sprite that moves mostly downward with a random drift and respawns at the top edge.
 */
public class BubbleEffect extends BaseEffect {

  private float wobble;
  private Bitmap bitmap;
  /**
   * The source bitmap to select specific bitmap types from.
   */
  private BitmapFrames bitmapSource;

  private int rotation = 0;

  private float heading;

  private final float speed;

  private final RandomUtil random;
  private Matrix matrix;
  private final Point position;

  private Context context;

  /**
   * Constructs a new particle effect to run in the provided {@link Context}.
   */
  BubbleEffect(RandomUtil random, BitmapFrames bitmapSource, Point position, float angle, float speed, Rect bounds, Context context) {
    this.random = random;
    this.position = position;
    this.heading = angle;
    this.speed = speed;
    this.context = context;
    this.bitmapSource = bitmapSource;
    this.bounds = bounds;
    initBitmap();
  }

  public static BubbleEffect create(BitmapFrames bitmapSource, Rect bounds, Context context) {
    RandomUtil random = new RandomUtil();
    return new BubbleEffect(
            random,
            bitmapSource,
            new Point(random.nextIntUpTo(bounds.width()), random.nextIntUpTo(bounds.height())),
            random.nextFloatUpTo(25) / 25 * 0.1f + 1.5707964f - 0.05f,
            DisplayUtil.dpToPx(context, random.nextFloatBetween(2, 4)) / 2, bounds, context);
  }

  // area the sprite moves within
  private Rect bounds;

  private void reset(int width){
    position.x = random.nextIntUpTo(width);
    // y of -1 is the lowest value isInBounds still accepts, so the respawned bubble is visible at
    // once.
    position.y = -1;
    heading = random.nextFloatUpTo(25) / 25 * 0.1f + 1.5707964f - 0.05f;
  }

  /**
   * Moves the projectile to the next position based on its speed and current heading.
   */
  private void move() {
    int oldX = position.x;
    int oldY = position.y;

    // wobble is a constant 0..1 px sideways bias per bitmap pick; the int cast drops fractions, so
    // small offsets can vanish.
    int newX = (int) (oldX + speed * Math.cos(heading) + wobble);
    // Vertical step is doubled; with heading near pi/2 this moves down about 2 * speed per update.
    int newY = (int) (oldY + 2 * speed * Math.sin(heading));
    heading += random.nextFloatBetween(-25, 25) / 10000;
    position.set(newX, newY);

    // reset it if we are out of bounds
    if(!isInBounds(bounds.width(), bounds.height())){
      // Only position and heading are reset; the bitmap and wobble stay the same across respawns.
      reset(bounds.width());
    }
  }

  private void initBitmap() {
    int index = (int) random.nextFloatBetween(0, bitmapSource.getCount());
    matrix = new Matrix();
    bitmap = bitmapSource.getBitmap(index);
    // wobble is chosen here, so it changes only on construction or a null-bitmap redraw.
    wobble = random.nextFloatBetween(0, 10) / 10;
  }

  /**
   * Returns true if the particle falls within the given bounds.
   */
  private boolean isInBounds(int maxWidth, int maxHeight) {
    return (position.x >= -1 && position.x <= maxWidth && position.y >= -1 && position.y < maxHeight);
  }

  @Override
  public void drawFrame(Canvas canvas, Paint paint) {
    if (bitmap == null) {
      // No sprite loaded yet, pick one randomly.
      initBitmap();
    }
    canvas.drawBitmap(bitmap, matrix, paint);
  }

  @Override
  public void update(float deltaTimeMs) {
    move();

    // Rotation counts up without bound; postRotate accepts any degree value.
    rotation ++;
    matrix.reset();
    matrix.postRotate(rotation);
    matrix.postTranslate(position.x, position.y);
  }
}
