/*
 * Decodes a list of drawable resources into bitmaps when constructed and serves them by position
 * until recycle frees them.
 */
package com.cc.promote.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

public class BitmapFrames {

    private ArrayList<Bitmap> bitmaps = new ArrayList<>();

    public BitmapFrames(Context context, int[] bitmapResources) {
        loadBitmaps(context, bitmapResources);
    }

    public int getCount() {
        return bitmaps.size();
    }

    public Bitmap getBitmap(int index) {
        return bitmaps.get(index);
    }

    private void loadBitmaps(Context context, int[] bitmapResources) {
        if (bitmapResources == null || bitmapResources.length == 0) {
            throw new IllegalStateException("You must declare the resources");
        }
        // Frees anything already held so a reload does not keep old bitmaps; the list is empty on
        // first construction.
        recycle();
        for (int resId : bitmapResources) {
            // A resource that throws while decoding is skipped, so getCount may be below the array
            // length and later frames shift down one index.
            try {
                bitmaps.add(BitmapFactory.decodeResource(context.getResources(), resId));
            } catch (Throwable e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public void recycle() {
        for (Bitmap bitmap : bitmaps) {
            bitmap.recycle();
        }
        bitmaps.clear();
    }
}
