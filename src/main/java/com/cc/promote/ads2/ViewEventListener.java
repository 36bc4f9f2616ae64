/*
 * Callback receiving a View together with an integer event type and value.
 */
package com.cc.promote.ads2;

import android.view.View;

public interface ViewEventListener {
    void onViewEvent(View view, int eventType, int eventValue);
}
