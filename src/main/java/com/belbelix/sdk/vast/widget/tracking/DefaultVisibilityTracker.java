package com.belbelix.sdk.vast.widget.tracking;

import android.view.View;

import androidx.annotation.NonNull;

import com.belbelix.sdk.mediation.StandaloneVisibilityChecker;

/**
 * A view is visible when it is shown and at least minVisiblePercent of its area is on screen.
 */
public class DefaultVisibilityTracker implements VisibilityTracker {

    /**
     * This is a percent of the view's area, for example 50 for half.
     */
    private final int minVisiblePercent;
    private final StandaloneVisibilityChecker checker = new StandaloneVisibilityChecker();

    public DefaultVisibilityTracker(int minVisiblePercent) {
        this.minVisiblePercent = minVisiblePercent;
    }

    @Override
    public boolean isVisible(@NonNull View view) {
        // The percent is passed on unchanged on every check.
        return checker.isVisible(view, minVisiblePercent);
    }
}
