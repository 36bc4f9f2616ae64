/*
 * Works in two passes that must agree. getItemOffsets reserves a strip, as tall as the drawable's
 * intrinsic height, below every row that is not skipped. onDraw then paints the drawable into that
 * strip for each visible child. Both passes find the row's adapter position and check it with
 * isSkipped, which scans the skip array one entry at a time.
 */
package hydration.watertracker.waterreminder.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider under each row of a list, inset from the left by the offset and from the right
 * by the extra offset; the rows at the skipped positions get none.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private int offset;
    private int extraOffset;
    /**
     * Empty by default, so every row gets a divider until positions are set.
     */
    private int[] skipPositions = new int[0];

    public DividerItemDecoration(Context context, int drawableResId) {
        divider = ContextCompat.getDrawable(context, drawableResId);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setExtraOffset(int extraOffset) {
        this.extraOffset = extraOffset;
    }

    public void setSkipPositions(int[] skipPositions) {
        this.skipPositions = skipPositions;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view whose position is not yet known gets NO_POSITION (-1), so it is skipped only if
        // -1 is listed.
        if (!isSkipped(parent.getChildAdapterPosition(view))) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Example: a left padding of 16 and an offset of 72 give left 88; a width of 400, a right
        // padding of 16 and an extraOffset of 0 give right 384.
        int left = parent.getPaddingLeft() + offset;
        int right = parent.getWidth() - parent.getPaddingRight() - extraOffset;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isSkipped(parent.getChildAdapterPosition(child))) {
                continue;
            }
            // The row's bottom margin is added so the divider sits in the reserved strip below the
            // margin and does not cover it.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(canvas);
        }
    }

    private boolean isSkipped(int position) {
        for (int skipped : skipPositions) {
            if (skipped == position) {
                return true;
            }
        }
        return false;
    }
}
