package com.belbelix.sdk.vast.widget.tracking;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * A view is visible when it is shown and at least minVisiblePercent of its area is on screen.
 */
public class DefaultVisibilityTracker implements VisibilityTracker {

    private final int minVisiblePercent;
    private final Rect rect = new Rect();

    public DefaultVisibilityTracker(int minVisiblePercent) {
        this.minVisiblePercent = minVisiblePercent;
    }

    @Override
    public boolean isVisible(@NonNull View view) {
        if (!view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0
                || !view.getGlobalVisibleRect(rect)) {
            return false;
        }
        final long visibleArea = (long) rect.width() * rect.height();
        final long totalArea = (long) view.getWidth() * view.getHeight();
        return visibleArea * 100 >= minVisiblePercent * totalArea;
    }
}
