package com.belbelix.sdk.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Printer;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Watches a set of views and tells its listener, after each draw of their window, which of them
 * are visible and which are not.
 */
public class VisibilityTracker implements ViewTreeObserver.OnPreDrawListener, Dumpable {

    public interface Listener {

        void onVisibilityChanged(List<View> visibleViews, List<View> invisibleViews);
    }

    private static class Tracked {
        final VisibilityChecker checker;
        final VisibilityOptions options;

        Tracked(VisibilityChecker checker, VisibilityOptions options) {
            this.checker = checker;
            this.options = options;
        }
    }

    /**
     * Weak keys, so a view the app drops is not kept alive by tracking.
     */
    private final Map<View, Tracked> views = new WeakHashMap<>();
    private final List<ViewTreeObserver> observers = new ArrayList<>();
    /**
     * Checks always run on the main thread, where the views live.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable check = this::check;
    private Listener listener;
    private boolean scheduled;

    private VisibilityTracker() {
    }

    public static VisibilityTracker build(Context context) {
        return new VisibilityTracker();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void addView(View view, VisibilityChecker checker, VisibilityOptions options) {
        views.put(view, new Tracked(checker, options));
        final ViewTreeObserver observer = view.getViewTreeObserver();
        // Views in one window share an observer; it is registered only once.
        if (observer.isAlive() && !observers.contains(observer)) {
            observer.addOnPreDrawListener(this);
            observers.add(observer);
        }
        // Gives the listener a first result without waiting for a draw.
        schedule();
    }

    public void destroy() {
        for (ViewTreeObserver observer : observers) {
            if (observer.isAlive()) {
                observer.removeOnPreDrawListener(this);
            }
        }
        observers.clear();
        views.clear();
        handler.removeCallbacks(check);
        listener = null;
    }

    @Override
    public boolean onPreDraw() {
        schedule();
        return true;
    }

    /**
     * Many pre-draws before the posted check runs lead to one check only.
     */
    private void schedule() {
        if (!scheduled) {
            scheduled = true;
            // Posted, not run in onPreDraw, so the check runs after the current draw pass.
            handler.post(check);
        }
    }

    private void check() {
        scheduled = false;
        final List<View> visible = new ArrayList<>();
        final List<View> invisible = new ArrayList<>();
        // Every tracked view is listed each time, whether it changed or not.
        for (Map.Entry<View, Tracked> entry : views.entrySet()) {
            final Tracked tracked = entry.getValue();
            (tracked.checker.isVisible(entry.getKey(), tracked.options.minVisiblePercent) ? visible : invisible)
                    .add(entry.getKey());
        }
        // Null after destroy, so a check already running then reports nothing.
        if (listener != null) {
            listener.onVisibilityChanged(visible, invisible);
        }
    }

    @Override
    public void dump(Printer printer, String prefix) {
        printer.println(prefix + "VisibilityTracker (views:" + views.size() + ") {"
                + Integer.toHexString(System.identityHashCode(this)) + "}");
    }
}
