package com.belbelix.sdk.vast.widget.tracking;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Decides whether a view counts as visible on screen.
 */
public interface VisibilityTracker {

    /**
     * VisibilityMonitor calls this before every draw.
     */
    boolean isVisible(@NonNull View view);
}
