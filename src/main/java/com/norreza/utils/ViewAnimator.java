package com.norreza.utils;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Entry animations for views that start hidden.
 */
public class ViewAnimator {

    /**
     * Shows the view and fades it in over the given milliseconds; endAction, when given, runs once
     * the view is fully shown.
     */
    public static void animateIn(View view, int durationMs, Runnable endAction) {
        // Alpha is zeroed before the view is made visible, so it never flashes at full opacity.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        ViewPropertyAnimator animator = view.animate().alpha(1f).setDuration(durationMs);
        if (endAction != null) {
            // withEndAction runs only when the animation ends normally, not when it is cancelled.
            animator.withEndAction(endAction);
        }
        animator.start();
    }
}
