/*
 * Only a namespace for the Listener callback; the private constructor keeps it from being
 * instantiated.
 */
package com.ui.animation;

/**
 * A reveal transition between a button and the panel it opens.
 */
public final class RevealTransition {
    private RevealTransition() {}

    /**
     * Told when the transition starts and when it has ended.
     */
    public interface Listener {
        void onStart();

        void onEnd();
    }
}
