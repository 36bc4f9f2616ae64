/*
 * Builds small view effects from a context and resource ids: a two-state selection drawable, a
 * circular reveal and accent tinting for seek bars and date or time pickers. getCenterPoint gives
 * a view's centre in an ancestor's coordinates. startCircularReveal takes its origin in the
 * revealed view's own coordinates, so a point from getCenterPoint fits directly only when that
 * view starts at the ancestor's top-left corner. Every effect checks the API level first, and on
 * older platforms it drops the animation or the tint rather than failing.
 */
package hydration.watertracker.waterreminder.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TimePicker;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;

/**
 * Selection drawables, the circular reveal of the reminder-mode backgrounds, and the app's accent
 * on seek bars and pickers.
 */
public class AnimationHelper {

    /**
     * Shows the second drawable while the view is selected, the first otherwise.
     */
    public static Drawable selectorDrawable(Context context, int normalResId, int selectedResId) {
        StateListDrawable drawable = new StateListDrawable();
        // The selected state is added before the catch-all because StateListDrawable uses the
        // first state set that matches. The empty set matches every state, so if it came first the
        // selected image would never show.
        drawable.addState(new int[]{android.R.attr.state_selected}, ContextCompat.getDrawable(context, selectedResId));
        drawable.addState(new int[]{}, ContextCompat.getDrawable(context, normalResId));
        return drawable;
    }

    /**
     * The centre of the view, in the coordinates of the given ancestor.
     */
    public static Point getCenterPoint(View view, View ancestor) {
        // Starts from half the view's size, then adds each view's left and top offset while
        // walking up to the ancestor. Example: a 100x40 view at (10, 20) inside a parent at (5, 5)
        // of the ancestor gives (50+10+5, 20+20+5) = (65, 45). getLeft and getTop leave out
        // translation and scroll.
        int x = view.getWidth() / 2;
        int y = view.getHeight() / 2;
        View current = view;
        while (current != null && current != ancestor) {
            x += current.getLeft();
            y += current.getTop();
            // The walk stops when a parent is not a View, which happens at the root. If the
            // ancestor is not on the chain, the point ends up in root coordinates.
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        return new Point(x, y);
    }

    /**
     * Shows the view, growing a circle from (x, y) until it covers the view.
     */
    public static void startCircularReveal(View view, int x, int y, AnimatorListenerAdapter listener) {
        view.setVisibility(View.VISIBLE);
        // Below API 21, or when the view is detached, the view just appears and the listener's end
        // callback runs at once with a null animator. The caller's end work still happens, so
        // listeners must accept null.
        if (Build.VERSION.SDK_INT < 21 || !view.isAttachedToWindow()) {
            listener.onAnimationEnd(null);
            return;
        }
        // The radius is the distance from (x, y) to the farthest corner. Example: a 200x100 view
        // with x=50, y=30 gives hypot(max(50,150), max(30,70)) = hypot(150, 70) ≈ 165.5.
        float radius = (float) Math.hypot(Math.max(x, view.getWidth() - x), Math.max(y, view.getHeight() - y));
        Animator animator = ViewAnimationUtils.createCircularReveal(view, x, y, 0, radius);
        animator.addListener(listener);
        animator.start();
    }

    /**
     * Tints both the progress track and the thumb with the accent colour; below API 21 the seek
     * bar keeps its default look.
     */
    public static void apply(Context context, SeekBar seekBar) {
        if (Build.VERSION.SDK_INT >= 21) {
            ColorStateList accent = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorAccent));
            seekBar.setProgressTintList(accent);
            seekBar.setThumbTintList(accent);
        }
    }

    public static void styleTimePicker(Context context, TimePicker timePicker) {
        tintNumberPickers(context, timePicker);
    }

    public static void adjustDatePicker(Context context, DatePicker datePicker) {
        tintNumberPickers(context, datePicker);
    }

    private static void tintNumberPickers(Context context, ViewGroup group) {
        // NumberPicker.setTextColor exists only from API 29, so older devices keep the default
        // picker colours.
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }
        // Recurses through nested groups, so it finds NumberPickers at any depth inside the
        // picker's layout. If a picker mode contains none, nothing changes.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof NumberPicker) {
                ((NumberPicker) child).setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            } else if (child instanceof ViewGroup) {
                tintNumberPickers(context, (ViewGroup) child);
            }
        }
    }
}
