/*
 * Builds the effect array an animator updates and draws within an area.
 */
package com.cc.promote.effects.factory;

import android.graphics.Rect;

import com.cc.promote.effects.sprite.BaseEffect;

public interface EffectFactory {

    BaseEffect[] createEffects(Rect drawArea);
}
