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
 * A leaf sprite that starts at the bottom of the bounds and moves up and left as time grows, then
 * respawns.
 */
public class FallingLeafEffect extends BaseEffect {

  private Bitmap bitmap;
  /**
   * The source bitmap to select specific bitmap types from.
   */
  private BitmapFrames bitmapSource;
  private float time = 0;

  private int rotation = 0;

  private float swingAngle;

  private float speed;

  private int startY;

  private final RandomUtil random;
  private Matrix matrix;
  private final Point position;

  /**
   * Constructs a new particle effect moving within the given bounds.
   */
  FallingLeafEffect(RandomUtil random, BitmapFrames bitmapSource, Point position, float angle, float speed, Rect bounds) {
    this.random = random;
    this.position = position;
    this.swingAngle = angle;
    this.speed = speed;
    this.startY = position.y;
    this.bitmapSource = bitmapSource;
    this.bounds = bounds;
    initBitmap();
  }

  public static FallingLeafEffect create(BitmapFrames bitmapSource, Rect bounds, Context context) {
    RandomUtil random = new RandomUtil();
    return new FallingLeafEffect(
            random,
            bitmapSource,
            new Point((int) (0.2 * bounds.width() + 0.6 * random.nextIntUpTo(bounds.width())), bounds.height()),
            random.nextFloatUpTo(25) / 25 * 0.1f + 1.5707964f - 0.05f,
            DisplayUtil.dpToPx(context, random.nextFloatBetween(2, 4)) / 2, bounds);
  }

  // area the sprite moves within
  private Rect bounds;

  private void reset(int width){
    position.x = (int) (0.2 * width + 0.6 * random.nextIntUpTo(width));
    position.y = startY;
    time = 0;
    initBitmap();
    swingAngle = random.nextFloatUpTo(25) / 25 * 0.1f + 1.5707964f - 0.05f;
  }

  /**
   * Moves the projectile to the next position based on its speed and current heading.
   */
  private void move() {
    int oldX = position.x;
    int oldY = position.y;
    // x drifts left by a fixed 0.6 of speed each step.
    int newX = (int) (oldX - speed * 0.6);
    // The time-squared term makes the upward step shrink and finally reverse, so the leaf arcs
    // back down.
    int newY = (int) (oldY - (speed * Math.sin(swingAngle) - 1.5 * time * time) * 1.5);
    // Small random walk of at most ±0.0025 rad per step keeps the path from being identical.
    swingAngle += random.nextFloatBetween(-25, 25) / 10000;
    position.set(newX, newY);
    // time grows by a fixed 0.02 per call, not by deltaTimeMs, so motion speed depends on the
    // frame rate.
    time += 0.02f;

    // reset it if we are out of bounds
    if(!isInBounds(bounds.width(), bounds.height())){
      // Respawn reuses startY and resets time, so every cycle replays the arc from the bottom
      // edge.
      reset(bounds.width());
    }
  }

  /**
   * Selects a random sprite bitmap from the bitmapSource.
   */
  private void initBitmap() {
    // Truncating a float in [0, count) yields an index from 0 to count-1.
    int index = (int) random.nextFloatBetween(0, bitmapSource.getCount());
    matrix = new Matrix();
    bitmap = bitmapSource.getBitmap(index);
  }

  /**
   * Returns true if the particle falls within the given bounds.
   */
  private boolean isInBounds(int maxWidth, int maxHeight) {
    // The y check is strict against maxHeight, so y must move below its start height in the same
    // step or the sprite resets.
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
    // The matrix is rebuilt from identity each frame; rotate first, then translate, so the sprite
    // turns around its own origin before being placed.
    matrix.reset();

    rotation--;
    matrix.postRotate(rotation);
    matrix.postTranslate(position.x, position.y);
  }
}
