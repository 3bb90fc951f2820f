package com.belbelix.sdk.mediation;

import android.util.Printer;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches one view on every draw and records an impression once it is visible enough.
 */
public class ViewImpressionTracker implements ViewTreeObserver.OnPreDrawListener, Dumpable {

    public interface Listener {

        void recordImpression(View view);
    }

    final View view;
    private final Listener listener;
    private final ImpressionOptions options;
    private final VisibilityChecker visibilityChecker;
    private ViewTreeObserver observer;
    /**
     * Set once; after that the tracker never records again.
     */
    private boolean recorded;

    ViewImpressionTracker(View view, Listener listener, ImpressionOptions options,
                          VisibilityChecker visibilityChecker) {
        this.view = view;
        this.listener = listener;
        this.options = options == null ? ImpressionOptions.DEFAULT : options;
        this.visibilityChecker = visibilityChecker == null
                ? new StandaloneVisibilityChecker() : visibilityChecker;
    }

    boolean start() {
        observer = view.getViewTreeObserver();
        // A dead observer cannot take listeners; the manager then drops the tracker.
        if (!observer.isAlive()) {
            return false;
        }
        observer.addOnPreDrawListener(this);
        return true;
    }

    void stop() {
        // The saved observer may no longer be the view's own after the view is attached to a
        // window, so the listener is removed from both.
        if (observer != null && observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
        }
        view.getViewTreeObserver().removeOnPreDrawListener(this);
    }

    @Override
    public boolean onPreDraw() {
        if (!recorded && visibilityChecker.isVisible(view, options.minVisiblePercent)) {
            // Marked before stopping and notifying, so a draw during the listener call cannot
            // record twice.
            recorded = true;
            stop();
            listener.recordImpression(view);
        }
        // Always true: tracking never cancels the draw.
        return true;
    }

    @Override
    public void dump(Printer printer, String prefix) {
        printer.println(prefix + "ViewImpressionTracker {view:" + view + "; recorded:" + recorded + "}");
    }
}
