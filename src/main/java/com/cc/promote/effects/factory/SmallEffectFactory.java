/*
 * Builds 8 falling-leaf effects that all share one frame set and the same draw area, creating a
 * fresh array and fresh effects on each call.
 */
package com.cc.promote.effects.factory;

import android.content.Context;
import android.graphics.Rect;

import com.cc.promote.effects.BitmapFrames;
import com.cc.promote.effects.sprite.BaseEffect;
import com.cc.promote.effects.sprite.FallingLeafEffect;

public class SmallEffectFactory implements EffectFactory {

    private BitmapFrames frames;
    private Context appContext;

    public SmallEffectFactory(Context context, BitmapFrames bitmapFrames) {
        frames = bitmapFrames;
        // Keeps the application context rather than the passed one, so a short-lived caller
        // context is not retained.
        appContext = context.getApplicationContext();
    }

    @Override
    public BaseEffect[] createEffects(Rect drawArea) {
        BaseEffect[] effects = new BaseEffect[8];
        for (int i = 0; i < effects.length; ++i) {
            effects[i] = FallingLeafEffect.create(frames, drawArea, appContext);
        }
        return effects;
    }
}
