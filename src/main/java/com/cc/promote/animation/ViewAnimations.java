/*
 * Static helpers run short animations on views, and each returns without doing anything if given a
 * null argument. pulseOnce and shrinkBack use view Animations with fillAfter, so the view keeps
 * its final scale; shrinkBack starts at the 1.2x scale that pulseOnce leaves. slideInFromAnchor
 * and popIn use property animators on translation, scale and alpha.
 */
package com.cc.promote.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.ScaleAnimation;

public class ViewAnimations {
    /**
     * Scales the view up 20% about its centre in 50 ms; fillAfter keeps it drawn at 1.2x after the
     * animation ends, until another animation such as shrinkBack replaces it.
     */
    public static void pulseOnce(View view){
        if (view == null){
            return;
        }

        float scale = 1.2f;
        ScaleAnimation a = new ScaleAnimation(1,scale,1,scale, ScaleAnimation.RELATIVE_TO_SELF,0.5f, ScaleAnimation.RELATIVE_TO_SELF,0.5f);
        a.setDuration(50);
        a.setFillAfter(true);
        a.setInterpolator(new AccelerateDecelerateInterpolator());
        view.startAnimation(a);
    }

    /**
     * Runs from 1.2x back to normal size about the centre over 2.5 s, so calling it after
     * pulseOnce avoids a jump in size.
     */
    public static void shrinkBack(View view){
        if (view == null){
            return;
        }

        float scale = 1.2f;
        ScaleAnimation a = new ScaleAnimation(scale,1,scale,1, ScaleAnimation.RELATIVE_TO_SELF,0.5f, ScaleAnimation.RELATIVE_TO_SELF,0.5f);
        a.setDuration(2500);
        a.setFillAfter(true);
        a.setInterpolator(new AccelerateDecelerateInterpolator());
        view.startAnimation(a);
    }

    public static void slideInFromAnchor(View targetView, View anchor, Animator.AnimatorListener animatorListener){
        if(targetView == null || anchor == null
                || animatorListener == null){
            return;
        }

        AnimatorSet animatorSet = new AnimatorSet();

        int[] pos = new int[2];
        // pos[1] receives the anchor's top edge in window coordinates.
        anchor.getLocationInWindow(pos);

        // The start offset is minus (anchor top + target height): an anchor top of 200 px and a
        // measured height of 100 px give -300, so the view slides down 300 px into its laid-out
        // place. The target must already be measured, or its height counts as 0.
        ObjectAnimator translateAnimator = ObjectAnimator
                .ofFloat(targetView, "translationY", -(pos[1] + targetView.getMeasuredHeight()), 0f);
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(targetView, "alpha", 0f, 1f);

        animatorSet.play(fadeAnimator).with(translateAnimator);
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new FastOutSlowInInterpolator());
        // The caller's listener receives the start and end of the combined 300 ms fade and slide.
        animatorSet.addListener(animatorListener);
        animatorSet.start();
    }

    public static void popIn(View view) {
        if (view == null){
            return;
        }

        AnimatorSet animatorSet = new AnimatorSet();
        // The alpha keyframes 0, 1, 1 make the view fully opaque by the midpoint, while the scale
        // keeps growing from 0.1 through 0.75 to 1 over the 200 ms.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 0.1f, 0.75f, 1.0f),
                ObjectAnimator.ofFloat(view, "scaleY", 0.1f, 0.75f, 1.0f),
                ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f, 1.0f)
        );
        animatorSet.setDuration(200);
        animatorSet.start();
    }
}
