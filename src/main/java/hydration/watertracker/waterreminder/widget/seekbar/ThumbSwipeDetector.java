/*
 * Decides whether a swipe on the thumb still has room to move it. recordTouch must see the down
 * event so that TouchDirectionTracker can compare later x positions against it. isPastThreshold
 * then checks the thumb against the end of the track it is heading toward.
 */
package hydration.watertracker.waterreminder.widget.seekbar;

import android.view.MotionEvent;
import android.view.View;

public class ThumbSwipeDetector {

  private final TouchDirectionTracker tracker;
  private final View track;
  private final View thumb;
  private int padding;

  public ThumbSwipeDetector(View track, View thumb, int padding) {
    this.track = track;
    this.thumb = thumb;
    this.tracker = new TouchDirectionTracker();
    this.padding = padding;
  }

  public void recordTouch(MotionEvent event) {
    tracker.recordDown(event);
  }

  /**
   * For a left swipe, returns true while the thumb's x is right of the segment-1 snap x (70 in the
   * example track). For a right swipe, returns true while the thumb's right edge is left of the
   * track width minus half the padding, which is the segment-4 resting edge (380).
   */
  public boolean isPastThreshold(MotionEvent event) {
    Direction dt = tracker.detectDirection(event);
    boolean result = false;
    if (dt == Direction.LEFT) {
      result = thumb.getX() > (track.getWidth() - padding) / 4 - thumb.getWidth() / 2;
    } else {
      float desiredRight = track.getWidth() - (padding / 2);
      result = (thumb.getX() + thumb.getWidth() < desiredRight);
    }
    return result;
  }

  enum Direction {
    RIGHT,
    LEFT
  }

  public static class TouchDirectionTracker {

    private float downX;
    private float deltaX;
    private float currentX;

    void recordDown(MotionEvent event) {
      downX = event.getX();
    }

    /**
     * Uses view-relative getX, not raw coordinates. Zero movement counts as LEFT.
     */
    Direction detectDirection(MotionEvent event) {
      currentX = event.getX();
      deltaX = currentX - downX;
      if (deltaX > 0) {
        return Direction.RIGHT;
      }
      return Direction.LEFT;
    }
  }
}
