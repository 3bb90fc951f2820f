package com.belbelix.sdk.mediation;

import android.view.View;

/**
 * Decides whether a view is on screen.
 */
public interface VisibilityChecker {

    /**
     * @return true if at least minVisiblePercent of the view's area is on screen
     */
    boolean isVisible(View view, int minVisiblePercent);
}
