/*
 * Moves a thumb view along with touch events and computes where it should come to rest. startDrag
 * must see the down event first, because it stores the offset between the thumb and the raw touch
 * point. dragTo then applies that offset to later events and keeps the thumb's current y.
 * getSnapPosition asks the SegmentCalculator for the nearest of four segments and returns that
 * segment's resting x. getPositionForSegment returns the same positions for a segment the caller
 * supplies.
 */
package hydration.watertracker.waterreminder.widget.seekbar;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * responsible for plugging MotionEvents into the movement of the thumb view
 */
public class ThumbDragger {

  private final View thumb;
  private final View track;
  private final SegmentCalculator segments;
  /**
   * Holds the thumb position minus the raw screen touch position, as set by startDrag. Only the x
   * offset feeds dragTo.
   */
  private float dragOffsetX;
  private float dragOffsetY;
  private int padding;
  private int travelRange;

  public ThumbDragger(View track, View thumb, SegmentCalculator segments, int padding) {
    this.track = track;
    this.thumb = thumb;
    this.segments = segments;
    this.padding = padding;
  }

  public void startDrag(MotionEvent event) {
    dragOffsetX = thumb.getX() - event.getRawX();
    dragOffsetY = thumb.getY() - event.getRawY();
  }

  /**
   * For example, a thumb at x 70 with the touch down at raw x 150 gives an offset of -80, so a
   * move to raw x 200 yields x 120.
   */
  public Point dragTo(MotionEvent event) {
    Point newPosition = new Point(event.getRawX() + dragOffsetX, thumb.getY());
    return newPosition;
  }

  public Point getSnapPosition() {
    float snapX = 0.0f;
    int segmentY = segments.getSegment();
    // Recomputed on every call. Integer division truncates: track 400, padding 40 and thumb width
    // 40 give a travelRange of 360 and snap x values 70, 160 and 250 for segments 1 to 3.
    travelRange = track.getWidth() - padding;
    Log.d("SeekBar", "Segment:" + segmentY);

    switch (segmentY) {
      case 1:
        snapX = travelRange / 4 - (thumb.getWidth() / 2);
        break;
      case 2:
        snapX = travelRange / 2 - (thumb.getWidth() / 2);
        break;
      case 3:
        snapX = (travelRange * 3 / 4) - (thumb.getWidth() / 2);
        break;
      // Segment 4 aligns the thumb's right edge with the track width minus half the padding
      // instead of centring it: 360 + 20 - 40 = 340, so the right edge lands at 380.
      case 4:
        snapX = (travelRange + padding / 2) - (thumb.getWidth());
        break;
      // Any other segment value leaves x at 0.
      default:
        break;
    }

    return new Point(snapX, thumb.getY());
  }

  /**
   * Uses the same formulas as getSnapPosition, but for a caller-supplied segment instead of one
   * derived from the thumb's current position.
   */
  public Point getPositionForSegment(int segmentY) {
    float snapX = 0.0f;

    travelRange = track.getWidth() - padding;
    Log.d("SeekBar", "Segment:" + segmentY);

    switch (segmentY) {
      case 1:
        snapX = travelRange / 4 - (thumb.getWidth() / 2);
        break;
      case 2:
        snapX = travelRange / 2 - (thumb.getWidth() / 2);
        break;
      case 3:
        snapX = (travelRange * 3 / 4) - (thumb.getWidth() / 2);
        break;
      case 4:
        snapX = (travelRange + padding / 2) - (thumb.getWidth());
        break;
      default:
        break;
    }

    return new Point(snapX, thumb.getY());
  }

  public static class Point {
    public final float x;
    public final float y;

    public Point(float x, float y) {
      this.x = x;
      this.y = y;
    }
  }
}
