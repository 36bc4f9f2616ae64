// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.MediaView: the view that
// shows a native ad's icon or cover.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }
}
