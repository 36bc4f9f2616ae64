/*
 * Chains float property animations of views into one AnimatorSet through an AnimationPlayer. The
 * builder only holds a default interpolator: each play call returns a fresh player, and with calls
 * add to that player. The set is assembled on the player's first start and reused for every later
 * start, so all with calls must come before the first start.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a set of property animations that run together:
 * {@code create(interpolator).play(view, "Alpha", interpolator, startDelay, duration, values).with(...)}.
 * Each play or with adds one float property animation of a view; the resulting AnimationPlayer can
 * be started again and again.
 */
public class AnimatorSetBuilder {

    /**
     * The fallback for animations given a null interpolator.
     */
    private final Interpolator interpolator;

    private AnimatorSetBuilder(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /**
     * The interpolator is used for every animation that is given none of its own.
     */
    public static AnimatorSetBuilder create(Interpolator interpolator) {
        return new AnimatorSetBuilder(interpolator);
    }

    public AnimationPlayer play(View target, String property, Interpolator interpolator,
                                int startDelay, int duration, float[] values) {
        // A new player per play call, so one builder can start several independent sets.
        return new AnimationPlayer(this.interpolator)
                .with(target, property, interpolator, startDelay, duration, values);
    }

    /**
     * Plays all its animations together, each after its own start delay.
     */
    public static class AnimationPlayer {

        private final Interpolator defaultInterpolator;

        private final List<Animator> animators = new ArrayList<>();

        private final AnimatorSet animatorSet = new AnimatorSet();

        private AnimationPlayer(Interpolator defaultInterpolator) {
            this.defaultInterpolator = defaultInterpolator;
        }

        /**
         * Adds an animation of the named float property of target (for example "Alpha" or
         * "TranslationX") through the given values, after startDelay ms, lasting duration ms.
         */
        public AnimationPlayer with(View target, String property, Interpolator interpolator,
                                    int startDelay, int duration, float[] values) {
            // ofFloat finds the property's setter by name: "Alpha" drives setAlpha. A single value
            // animates from the current value of the property; several values act as keyframes.
            ObjectAnimator animator = ObjectAnimator.ofFloat(target, property, values);
            animator.setStartDelay(startDelay);
            animator.setDuration(duration);
            // A null interpolator falls back to the builder's default.
            animator.setInterpolator(interpolator != null ? interpolator : defaultInterpolator);
            animators.add(animator);
            return this;
        }

        public AnimationPlayer addListener(Animator.AnimatorListener listener) {
            // Listeners sit on the whole set, so the end callback fires after the last child
            // finishes. Example: alpha with delay 0 and duration 300, plus translation with delay
            // 100 and duration 200, ends 300 ms after the set starts.
            animatorSet.addListener(listener);
            return this;
        }

        public void start() {
            startDelayed(0L);
        }

        public void startDelayed(long delay) {
            // The children are added only on the first start. Animators added with with after that
            // are never played, and later starts replay the same set.
            if (animatorSet.getChildAnimations().isEmpty()) {
                animatorSet.playTogether(animators);
            }
            // The set's delay comes before each child's own delay: startDelayed(200) with a child
            // delay of 100 starts that child 300 ms later.
            animatorSet.setStartDelay(delay);
            animatorSet.start();
        }
    }
}
