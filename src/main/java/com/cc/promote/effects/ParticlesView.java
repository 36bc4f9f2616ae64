/*
 * A view that owns a list of ParticleAnimators and guards it with the list's own lock, because
 * setAnimators may run off the UI thread while onDraw walks the list. start launches any animators
 * not yet started and begins a redraw loop that keeps itself going. stop cancels and clears the
 * animators, ends the loop and invalidates one last time so the view goes blank.
 */
package com.cc.promote.effects;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a set of ParticleAnimators: each frame advances every animator's effects and draws them,
 * and the view redraws itself for as long as it is started.
 */
public class ParticlesView extends View {

    /**
     * Also serves as the lock for every access, so replacing the list during a draw waits until
     * that frame has finished.
     */
    private final List<ParticleAnimator> animators = new ArrayList<>();
    private boolean running;

    public ParticlesView(Context context) {
        super(context);
    }

    public ParticlesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * May be called from a worker thread (the animators are built off the UI thread); start must
     * then run on the UI thread.
     */
    public void setAnimators(List<ParticleAnimator> particleAnimators) {
        synchronized (animators) {
            animators.clear();
            if (particleAnimators != null) {
                animators.addAll(particleAnimators);
            }
        }
    }

    public void start() {
        synchronized (animators) {
            for (ParticleAnimator animator : animators) {
                if (!animator.isStarted()) {
                    animator.start();
                }
            }
        }
        running = true;
        invalidate();
    }

    /**
     * Ends the animators and drops them, so nothing is drawn afterwards.
     */
    public void stop() {
        running = false;
        synchronized (animators) {
            for (ParticleAnimator animator : animators) {
                animator.cancel();
            }
            // Once cleared, the final invalidate draws nothing.
            animators.clear();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (animators) {
            for (ParticleAnimator animator : animators) {
                // update runs before draw, so each frame shows the animator's advanced state.
                animator.update();
                animator.draw(canvas);
            }
        }
        if (running) {
            // Schedules the next frame only while running; after stop, the loop ends with the
            // frame in progress.
            postInvalidateOnAnimation();
        }
    }
}
