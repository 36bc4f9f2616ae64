/*
 * Reads a view's x or y relative to its window; each call asks getLocationInWindow again, so the
 * result follows the current layout and scrolling.
 */
package com.c.animation.reveal;

import android.view.View;

/**
 * A view's position in its window, so views in different parents can be compared.
 */
class ViewPosition {

    static int getX(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[0];
    }

    static int getY(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }
}
