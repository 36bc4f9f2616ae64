/*
 * Runs the same transition steps as CircularRevealAnimator, but through the com.d and io.codetail
 * builder classes rather than the platform APIs, computing the same centres and radii from the
 * base class getters. The scale listeners forward a to onStart, b to onEnd, c to onCancel and d to
 * onRepeat, and the reveal listeners forward a and b to onStart and onEnd; this is how the base
 * chains each phase into the next.
 */
package com.c.animation.reveal;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import io.codetail.a.b;
import io.codetail.a.e;

public class CodetailRevealAnimator extends RevealAnimator {

    @Override
    final void scaleIn(View button, final View file, final AnimationListener listener) {
        // the float cast selects the translation overload instead of the duration one
        com.d.c.a_2.a(button).c(1.0F).d(1.0F).a((float) this.getHorizontalOffset(button, file)).b(this.getVerticalOffset(button, file))
                .a(accelerateInterpolator)
                .a(this.getRevealDuration()).a(new com.d.a.a.a_2() {
            public void a(com.d.a.a animation) { listener.onStart(); }

            public void b(com.d.a.a animation) {
                listener.onEnd();
            }

            public void c(com.d.a.a animation) { listener.onCancel(); }

            public void d(com.d.a.a animation) {
                listener.onRepeat();
            }
        }).a();
    }

    /**
     * Unlike scaleIn, each call makes a new AccelerateDecelerateInterpolator instead of using a
     * shared static one.
     */
    @Override
    final void scaleOut(View button, View file, final AnimationListener listener) {
        com.d.c.a_2.a(button).c(1.0F).d(1.0F).a(0.0F).b(0.0F)
                .a(new AccelerateDecelerateInterpolator())
                .a(this.getRevealDuration()).a(new com.d.a.a.a_2() {
            public void a(com.d.a.a animation) { listener.onStart(); }

            public void b(com.d.a.a animation) {
                listener.onEnd();
            }

            public void c(com.d.a.a animation) { listener.onCancel(); }

            public void d(com.d.a.a animation) {
                listener.onRepeat();
            }
        }).a();
    }

    /**
     * The centre y is rootView's bottom minus half the card's height minus y, so top 0, height
     * 1200, card height 80 and y 300 give 860. The radius runs from half rootView's diagonal down
     * to half the card's width.
     */
    @Override
    final void revealFrom(View cardView, final View rootView, int x, int y, final SimpleAnimationListener listener) {
        b revealAnimator = e.a(rootView, this.getCenterX(cardView),
                rootView.getTop() + rootView.getHeight() - cardView.getHeight() / 2 - y,
                (float) java.lang.Math.hypot((double) rootView.getWidth(), (double) rootView.getHeight()) / 2.0F,
                cardView.getWidth() / 2);
        revealAnimator.a(decelerateInterpolator);
        revealAnimator.a(new b.a() {
            public void a() {
                listener.onStart();
            }

            public void b() {
                // The root is hidden once the circle closes, then the caller's onEnd runs.
                rootView.setVisibility(View.INVISIBLE);
                listener.onEnd();
            }

            public void c() {
            }

            public void d() {
            }
        });
        // Only a VISIBLE root gets a duration and a start; otherwise neither callback is reached.
        if (rootView.getVisibility() == View.VISIBLE) {
            // The long duration is narrowed to int, which only wraps for values above
            // Integer.MAX_VALUE milliseconds.
            revealAnimator.a((int) this.getFadeDuration());
            revealAnimator.a();
            rootView.setEnabled(true);
        }
    }

    /**
     * Centres on the card, whereas the platform revealInPlace centres on the revealed view, and
     * eases with the accelerate interpolator instead of decelerate.
     */
    @Override
    final void revealInPlace(View cardView, final View rootView, final SimpleAnimationListener listener) {
        b revealAnimator = e.a(rootView, this.getCenterX(cardView),
                this.getCenterY(cardView),
                cardView.getWidth() / 2,
                (float)java.lang.Math.hypot((double)rootView.getWidth(), (double)rootView.getHeight()) / 2.0F);
        // Set before the check below, so the check passes and the reveal starts.
        rootView.setVisibility(View.VISIBLE);
        revealAnimator.a(accelerateInterpolator);
        revealAnimator.a(new b.a() {
            public void a() { listener.onStart(); }

            public void b() {
                listener.onEnd();
            }

            public void c() {}

            public void d() {}
        });
        if (rootView.getVisibility() == View.VISIBLE) {
            revealAnimator.a((int)this.getFadeDuration());
            revealAnimator.a();
            rootView.setEnabled(true);
        }
    }

    @Override
    void fadeOut(final View file) {
        // b sets GONE, matching the end step of the platform fadeOut; a is left empty.
        com.d.c.a_2.a(file).e(0.0F).a(this.getFadeDuration()).a(accelerateDecelerateInterpolator)
                .a(new com.d.a.b() {
                    public void b(com.d.a.a animation) {
                        file.setVisibility(View.GONE);
                    }

                    public void a(com.d.a.a animation) {
                    }
                }).a();
    }

    @Override
    void fadeIn(final View file) {
        // Here a sets VISIBLE, matching the start step of the platform fadeIn.
        com.d.c.a_2.a(file).e(1.0F).a(this.getFadeDuration()).a(accelerateDecelerateInterpolator)
                .a(new com.d.a.b() {
                    public void a(com.d.a.a animation) {
                        file.setVisibility(View.VISIBLE);
                    }

                    public void b(com.d.a.a animation) {
                    }
                }).a();
    }
}
