/*
 * Drives a fixed set of effects from one animator that runs a float from 0 to 1 over 1024 ms. The
 * factory builds the effects once, at construction, for the given area.
 */
package com.cc.promote.effects;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.cc.promote.effects.factory.EffectFactory;
import com.cc.promote.effects.sprite.BaseEffect;

public class ParticleAnimator extends ValueAnimator {

    private EffectFactory factory;
    private BaseEffect[] effects;
    private Paint paint;

    public ParticleAnimator(EffectFactory factory, Rect drawArea, Paint paint) {
        super();
        this.factory = factory;
        setFloatValues(0, 1);
        setDuration(1024);
        this.paint = paint;
        this.effects = this.factory.createEffects(drawArea);
    }

    public void update() {
        // Both update and draw do nothing until start is called. After that they pass the current
        // fraction to every effect, and draw shares one paint across them.
        if (!isStarted()) {
            return;
        }
        for (BaseEffect effect : effects) {
            effect.update((float) getAnimatedValue());
        }
    }

    public void draw(Canvas canvas) {
        if (!isStarted()) {
            return;
        }
        for (BaseEffect effect : effects) {
            effect.draw(canvas, paint, (float) getAnimatedValue());
        }
    }
}
