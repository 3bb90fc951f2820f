package com.belbelix.sdk.vast.widget.tracking;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Checks a view's visibility before each draw and tells the listener when it changes.
 */
public class VisibilityMonitor implements ViewTreeObserver.OnPreDrawListener {

    public interface VisibilityChangeListener {
        void onVisibilityChanged(View view, boolean visible);
    }

    private final View view;
    private final VisibilityTracker tracker;
    /**
     * The observer is captured once, so release removes the listener from the same observer it was
     * added to.
     */
    private final ViewTreeObserver observer;
    @Nullable
    private VisibilityChangeListener listener;
    @Nullable
    private Boolean visible;

    public VisibilityMonitor(@NonNull View view, @NonNull VisibilityTracker tracker) {
        this.view = view;
        this.tracker = tracker;
        this.observer = view.getViewTreeObserver();
        // The monitor starts listening at construction and keeps checking on every draw until
        // release.
        observer.addOnPreDrawListener(this);
    }

    /**
     * A new listener hears the current state at the next check.
     */
    public void setListener(@Nullable VisibilityChangeListener listener) {
        this.listener = listener;
        this.visible = null;
    }

    public void release() {
        listener = null;
        // A dead observer throws on removal, so it is checked first.
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
        }
    }

    @Override
    public boolean onPreDraw() {
        final boolean nowVisible = tracker.isVisible(view);
        // With no listener the state is not recorded, so a listener set later still gets the first
        // result.
        if (listener != null && (visible == null || visible != nowVisible)) {
            visible = nowVisible;
            listener.onVisibilityChanged(view, nowVisible);
        }
        // Returning true lets the draw go ahead. The monitor only watches.
        return true;
    }
}
