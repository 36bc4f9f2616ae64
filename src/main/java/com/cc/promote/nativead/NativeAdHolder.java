/*
 * Holds one loaded native ad together with its downloaded icon and cover bitmaps.
 */
package com.cc.promote.nativead;

import android.graphics.Bitmap;

import com.my.target.nativeads.NativeAd;

public class NativeAdHolder {
    public NativeAd nativeAd;
    public Bitmap iconBitmap;
    public Bitmap coverBitmap;
}
