package com.cc.promote.effects.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Base for sprite particles: callers advance each one with update and then render it with draw,
 * once per frame.
 */
public abstract class BaseEffect {
  /** Updates the current effect position and rotation. */
  public abstract void update(float deltaTimeMs);

  /** Sub-classes override this to draw themselves to the canvas. */
  protected abstract void drawFrame(Canvas canvas, Paint paint);

  /** Draws the effect to the canvas; the scale is not applied. */
  public void draw(Canvas canvas, Paint paint, float scale) {
    // The scale argument is ignored here, so subclasses draw only with the matrix they built in
    // update.
    drawFrame(canvas, paint);
  }
}
