/*
 * Drives the reveal transition with platform animation APIs: view-property animators move, scale
 * and fade views, and ViewAnimationUtils clips a view to a circle. Each primitive reads the
 * durations the RevealAnimator base computed just before it, and forwards platform callbacks to
 * the base's listener types, which is how the base chains one phase into the next. The circular
 * reveals need API 21 and the rest API 14; TargetApi only quiets lint, so callers must keep to
 * those levels.
 */
package com.c.animation.reveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.view.View;
import android.view.ViewAnimationUtils;

public class CircularRevealAnimator extends RevealAnimator {

    /**
     * Scale is reset to 1 and the button travels by the centre-to-centre offset, accelerating over
     * the reveal duration; the base starts revealInPlace from the forwarded onEnd.
     */
    @Override
    @TargetApi(14)
    final void scaleIn(View button, final View file, final AnimationListener listener) {
        // Moves the button onto the file's centre for the reveal share; scaleOut moves it back.
        button.animate().scaleX(1.0F).scaleY(1.0F).translationX(this.getHorizontalOffset(button, file)).translationY(this.getVerticalOffset(button, file)).setInterpolator(accelerateInterpolator).setDuration(this.getRevealDuration()).setListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animator) { listener.onStart(); }

            public void onAnimationEnd(Animator animator) {
                listener.onEnd();
            }

            public void onAnimationCancel(Animator animator) {
                listener.onCancel();
            }

            public void onAnimationRepeat(Animator animator) {
                listener.onRepeat();
            }
        }).start();
    }

    /**
     * Zero translation puts the button back at its laid-out position over the same reveal
     * duration.
     */
    @Override
    @TargetApi(14)
    final void scaleOut(View button, final View file, final AnimationListener listener) {
        button.animate().scaleX(1.0F).scaleY(1.0F).translationX(0.0F).translationY(0.0F).setInterpolator(accelerateInterpolator).setDuration(this.getRevealDuration()).setListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animator) { listener.onStart(); }

            public void onAnimationEnd(Animator animator) {
                listener.onEnd();
            }

            public void onAnimationCancel(Animator animator) {
                listener.onCancel();
            }

            public void onAnimationRepeat(Animator animator) {
                listener.onRepeat();
            }
        }).start();
    }

    /**
     * Shrinks a circle over revealedView from half its diagonal (500 for a 600x800 view) to half
     * the touched view's width. The centre y is revealedView's bottom minus half the touched
     * view's height minus distanceY: top 0, height 1000, touched height 100 and distanceY 200 give
     * 750.
     */
    @Override
    @TargetApi(21)
    final void revealFrom(View touchedView, final View revealedView, int curY, int distanceY, final SimpleAnimationListener listener) {
        Animator revealAnimator = ViewAnimationUtils.createCircularReveal(revealedView,
                getCenterX(touchedView), revealedView.getTop() + revealedView.getHeight() - touchedView.getHeight() / 2 - distanceY,
                (float)Math.hypot((double)revealedView.getWidth(), (double)revealedView.getHeight()) / 2.0F, touchedView.getWidth() / 2);
        revealAnimator.setInterpolator(decelerateInterpolator);
        revealAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animator) { listener.onStart(); }

            public void onAnimationEnd(Animator animator) {
                // When the circle has closed the view is hidden; INVISIBLE keeps its layout space.
                revealedView.setVisibility(View.INVISIBLE);
                listener.onEnd();
            }

            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationRepeat(Animator animator) {
            }
        });

        // Only a VISIBLE view gets a duration and a start; for a hidden view no listener call
        // comes, so a phase chained on onEnd never runs.
        if(revealedView.getVisibility() == View.VISIBLE) {
            revealAnimator.setDuration(this.getFadeDuration());
            revealAnimator.start();
            revealedView.setEnabled(true);
        }
    }

    /**
     * Grows a circle centred on the file from half the button's width out to half the file's
     * diagonal, the reverse of revealFrom's radii.
     */
    @Override
    @TargetApi(21)
    final void revealInPlace(View button, final View file, final SimpleAnimationListener listener) {
        Animator revealAnimator = ViewAnimationUtils.createCircularReveal(file,
                getCenterX(file), getCenterY(file), button.getWidth() / 2,
                (float)Math.hypot((double)file.getWidth(), (double)file.getHeight()) / 2.0F);
        // The view must be VISIBLE for the check below to start the reveal.
        file.setVisibility(View.VISIBLE);
        revealAnimator.setInterpolator(decelerateInterpolator);
        revealAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animator) { listener.onStart(); }

            public void onAnimationEnd(Animator animator) { listener.onEnd(); }

            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationRepeat(Animator animator) {
            }
        });

        if(file.getVisibility() == View.VISIBLE) {
            revealAnimator.setDuration(this.getFadeDuration());
            revealAnimator.start();
            file.setEnabled(true);
        }
    }

    /**
     * Setting GONE when the fade ends also frees the view's layout space and stops it taking
     * touches.
     */
    @Override
    @TargetApi(14)
    void fadeOut(final View file) {
        file.animate().alpha(0.0F).setDuration(this.getFadeDuration()).setInterpolator(accelerateDecelerateInterpolator).setListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animator) {
            }

            public void onAnimationEnd(Animator animator) {
                file.setVisibility(View.GONE);
            }
        }).start();
    }

    @Override
    @TargetApi(14)
    void fadeIn(final View file) {
        file.animate().alpha(1.0F).setDuration(this.getFadeDuration()).setInterpolator(accelerateDecelerateInterpolator).setListener(new AnimatorListenerAdapter() {
            // VISIBLE is set as the fade starts, so a view left GONE by fadeOut is drawn while its
            // alpha climbs back to 1.
            public void onAnimationStart(Animator animator) {
                file.setVisibility(View.VISIBLE);
            }

            public void onAnimationEnd(Animator animator) {
            }
        }).start();
    }
}
