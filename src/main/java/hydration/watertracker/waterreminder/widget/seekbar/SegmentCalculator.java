/*
 * Maps the thumb's horizontal position to one of four track segments by expressing the thumb's
 * centre as a fraction of the usable track width (track width minus padding) and bucketing that
 * fraction.
 */
package hydration.watertracker.waterreminder.widget.seekbar;

import android.view.View;

public class SegmentCalculator {

  private final View track;
  private final View thumb;
  private int padding;

  public SegmentCalculator(View track, View thumb, int padding) {
    this.track = track;
    this.thumb = thumb;
    this.padding = padding;
  }

  /**
   * Divides the thumb's centre by the usable width and clamps the result to 0..1. For example,
   * track 400, padding 40, thumb x 100 and width 40 give (100 + 20) / 360 ≈ 0.33.
   */
  public float getProgressFraction() {
    float retVal = (thumb.getX() + thumb.getWidth() / 2) / (track.getWidth() - padding);
    if (retVal > 1) {
      retVal = 1;
    }
    if (retVal < 0) {
      retVal = 0;
    }
    return retVal;
  }

  /**
   * Each threshold sits halfway between the quarter points 0.25, 0.5, 0.75 and 1 where
   * ThumbDragger places the thumb, so the nearest one wins: 0.33 gives segment 1 and 0.7 gives
   * segment 3.
   */
  public int getSegment() {
    double progressFraction = getProgressFraction();
    int segment;
    if (progressFraction < 0.375) {
      segment = 1;
    } else if (progressFraction >= 0.375 && progressFraction < 0.625) {
      segment = 2;
    } else if (progressFraction >= 0.625 && progressFraction < 0.875) {
      segment = 3;
    } else {
      segment = 4;
    }
    return segment;
  }
}
