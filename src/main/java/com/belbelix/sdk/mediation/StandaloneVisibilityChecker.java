package com.belbelix.sdk.mediation;

import android.graphics.Rect;
import android.view.View;

/**
 * Measures the part of a view that is drawn on screen.
 */
public class StandaloneVisibilityChecker implements VisibilityChecker {

    private final Rect rect = new Rect();

    @Override
    public boolean isVisible(View view, int minVisiblePercent) {
        // getGlobalVisibleRect is false when the view is clipped away entirely.
        if (view == null || !view.isShown() || view.getParent() == null
                || !view.getGlobalVisibleRect(rect)) {
            return false;
        }
        // Long math keeps visible * 100 and the percent times the area from overflowing int on
        // large views. Example, 50%: a 1000x200 view with 1000x100 on screen gives 10,000,000 >=
        // 10,000,000, so it is visible. A zero area is never visible.
        final long area = (long) view.getWidth() * view.getHeight();
        final long visible = (long) rect.width() * rect.height();
        return area > 0 && visible * 100 >= minVisiblePercent * area;
    }
}
