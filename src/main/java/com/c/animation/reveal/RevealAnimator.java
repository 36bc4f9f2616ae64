/*
 * Coordinates a two-phase transition between a small button and a larger file view, leaving the
 * motion itself to subclasses. Each public entry point first splits its total duration into
 * revealDuration and fadeDuration, then chains the phases through listeners. hideWithReveal moves
 * the button with scaleIn and, when that ends, grows the file with revealInPlace; showWithReveal
 * shrinks the file with revealFrom and, when that ends, brings the button back with scaleOut. The
 * caller's RevealTransition.Listener hears onStart from the first phase and onEnd from the second.
 */
package com.c.animation.reveal;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.ui.animation.RevealTransition;

public abstract class RevealAnimator {

    /**
     * Shared by all calls on one instance, so a second transition started before the first ends
     * overwrites the durations its later phase reads.
     */
    private long revealDuration, fadeDuration;

    // Splits the total duration between the travel distance (weighted 1.5x) and the size of the end view
    private void computeDurations(View startView, View endView, long animationDuration) {
        // Example: offsets 200 and -300 give a distance of 300 × 1.5 = 450, and a 400x600 end view
        // gives a size of 600. With 700 ms, reveal gets 450/1050 × 700 = 300 ms and fade gets 400
        // ms. If distance and size are both 0, 0/0 is NaN and both casts give 0.
        int horizontalOffset = this.getHorizontalOffset(startView, endView);
        int verticalOffset = this.getVerticalOffset(startView, endView);
        float distance = Math.max(Math.abs(horizontalOffset), Math.abs(verticalOffset)) * 1.5F;
        float size = Math.max(Math.abs(endView.getWidth()), Math.abs(endView.getHeight()));
        float duration = animationDuration;
        float total = distance + size;
        revealDuration = (long)(distance / total * duration);
        fadeDuration = (long)(duration * (size / total));
    }

    long getRevealDuration() { return this.revealDuration; }

    long getFadeDuration() { return this.fadeDuration; }

    abstract void revealFrom(View touchedView, View innerCircle, int srcX, int dstY, SimpleAnimationListener listener);

    abstract void revealInPlace(View touchedView, View innerCircle, SimpleAnimationListener listener);

    abstract void fadeIn(View view);

    abstract void fadeOut(View view);

    abstract void scaleIn(View button, View file, AnimationListener listener);

    abstract void scaleOut(View button, View file, AnimationListener listener);

    public void hideWithReveal(final View button, final View file, long animationDuration, final View body, final RevealTransition.Listener listener) {
        // Durations must be set before scaleIn, which reads getRevealDuration when it starts.
        this.computeDurations(button, file, animationDuration);
        this.scaleIn(button, file, new AnimationListener() {

            // The body fades in alongside the button's move rather than after it.
            public void onStart() {
                if(body != null) {
                    fadeIn(body);
                }

                if(listener != null) {
                    listener.onStart();
                }

            }

            public void onEnd() {
                // The reveal starts only when the move has ended, so the circle grows from where
                // the button now sits.
                revealInPlace(button, file, new SimpleAnimationListener() {
                    public void onStart() {
                        // The button is hidden while the file grows over it; showWithReveal shows
                        // it again in scaleOut's onStart.
                        button.setVisibility(View.INVISIBLE);
                    }

                    public void onEnd() {
                        if(listener != null) {
                            listener.onEnd();
                        }

                    }
                });
            }

            public void onRepeat() {
            }

            public void onCancel() {
            }
        });
    }

    public void showWithReveal(final View button, final View file, int srcX, int dstY, long animationDuration, View body, final RevealTransition.Listener listener) {
        this.computeDurations(button, file, animationDuration);
        if(body != null) {
            // The body fade starts at once and runs alongside the shrinking reveal.
            this.fadeOut(body);
        }

        this.revealFrom(button, file, srcX, dstY, new SimpleAnimationListener() {
            public void onStart() {
                if(listener != null) {
                    listener.onStart();
                }

            }

            public void onEnd() {
                scaleOut(button, file, new AnimationListener() {
                    public void onStart() {
                        button.setVisibility(View.VISIBLE);
                    }

                    public void onEnd() {
                        if(listener != null) {
                            listener.onEnd();
                        }

                    }

                    public void onRepeat() {
                    }

                    public void onCancel() {
                    }
                });
            }
        });
    }

    /**
     * Gives the centre in the parent's coordinates from getLeft and getTop; integer division drops
     * half a pixel on odd sizes.
     */
    int getCenterX(View button) {
        return button.getWidth() / 2 + button.getLeft();
    }

    int getCenterY(View button) {
        return button.getHeight() / 2 + button.getTop();
    }

    /**
     * Measures from the button's centre to the file's using ViewPosition: button x 100, width 50
     * and file x 0, width 400 give 200 − 125 = 75, which is positive when the file centre lies to
     * the right.
     */
    int getHorizontalOffset(View button, View file) {
        int buttonCenterX = ViewPosition.getX(button) + button.getWidth() / 2;
        return ViewPosition.getX(file) + file.getWidth() / 2 - buttonCenterX;
    }

    int getVerticalOffset(View button, View file) {
        int buttonCenterY = ViewPosition.getY(button) + button.getHeight() / 2;
        return ViewPosition.getY(file) + file.getHeight() / 2 - buttonCenterY;
    }

    /**
     * The reveal phases use this two-callback form; the scale phases use AnimationListener.
     */
    interface SimpleAnimationListener {
        void onStart();

        void onEnd();
    }

    interface AnimationListener {
        void onStart();

        void onEnd();

        void onCancel();

        void onRepeat();
    }

    static final Interpolator decelerateInterpolator = new DecelerateInterpolator(),
        accelerateInterpolator = new AccelerateInterpolator(),
        accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
}
