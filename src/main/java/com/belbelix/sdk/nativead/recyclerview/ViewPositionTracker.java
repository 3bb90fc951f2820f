/*
 * Tracks which adapter positions are on screen in an attached RecyclerView and reports them to a
 * VisibleRangeListener whenever the scroll callback passes a false state. attach registers this
 * object with ScrollMonitor and keeps the view; detach unregisters it and drops the view, after
 * which callbacks do nothing and getVisibleRange returns null. The range runs from the first to
 * the last child whose decorated bounds overlap the padded area along the scroll axis. A
 * VisibleChildFinder finds these children, and LayoutManagerHolder caches that finder per layout
 * manager and rebuilds it when the manager changes.
 */
package com.belbelix.sdk.nativead.recyclerview;

import android.util.Printer;
import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

class ViewPositionTracker implements ScrollMonitor.ScrollStateCallback {

    private final LayoutManagerHolder layoutHelper;
    private final VisibleRangeListener listener;

    /**
     * Handle returned by ScrollMonitor.attach, which detach needs to unregister.
     */
    private ScrollMonitor registration;
    private RecyclerView recyclerView;

    ViewPositionTracker(final VisibleRangeListener listener) {
        this(new LayoutManagerHolder(), listener);
    }

    ViewPositionTracker(final LayoutManagerHolder layoutHelper, final VisibleRangeListener listener) {
        this.layoutHelper = layoutHelper;
        this.listener = listener;
    }

    void attach(final RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        registration = ScrollMonitor.attach(recyclerView, this);
    }

    void detach() {
        if (null != recyclerView && null != registration) {
            registration.detach(recyclerView);
        }

        // Clearing the view makes onScrollingChanged and getVisibleRange ignore later calls.
        this.recyclerView = null;
    }

    /**
     * Return set of currently visible views in data set.
     */
    VisibleRange getVisibleRange() {
        if (recyclerView == null) {
            return null;
        }

        return computeVisibleRange(recyclerView);
    }

    void dump(final Printer pw, final String prefix) {
        pw.println(prefix + "ViewPositionTracker {" + Integer.toHexString(System.identityHashCode(this)) + "}");
    }

    /**
     * Uses the layout manager of the RecyclerView to find the position of the first
     * and last view that is attached to it.
     */
    VisibleRange computeVisibleRange(final RecyclerView recyclerView) {
        // Refreshed on each call because the RecyclerView's layout manager can be swapped between
        // calls.
        layoutHelper.updateLayoutManager(recyclerView.getLayoutManager());

        final View firstChild = layoutHelper.findFirstVisibleChild();
        final View lastChild = layoutHelper.findLastVisibleChild();

        // No children, no layout manager, or a layout manager that scrolls both ways yields no
        // range.
        if (firstChild == null || lastChild == null) {
            return null;
        }

        final int firstIndex = recyclerView.getChildAdapterPosition(firstChild);
        final int lastIndex = recyclerView.getChildAdapterPosition(lastChild);

        // getChildAdapterPosition returns -1 for a child without a current adapter position, and
        // either end being -1 discards the whole range.
        if ((firstIndex != -1 && lastIndex != -1)) {
            return new VisibleRange(firstIndex, lastIndex);
        }

        return null;
    }

    @Override
    public void onScrollingChanged(final boolean newScrollState) {
        // A report is sent only for a false scroll state, and only while attached.
        if (recyclerView != null && newScrollState == false) {
            final VisibleRange visibleRange = getVisibleRange();
            if (visibleRange != null) {
                listener.onVisibleRangeChanged(visibleRange);
            }
        }
    }

    /**
     * Interface to inform implementers about when the RecyclerView
     * reaches a new state while being scrolled.
     */
    interface VisibleRangeListener {

        /**
         * Callback that will be invoked when positions change and a new
         * range needs to be processed.
         */
        void onVisibleRangeChanged(final VisibleRange range);
    }

    /**
     * Holds the current layout manager and a finder for its visible children.
     */
    static class LayoutManagerHolder {

        private RecyclerView.LayoutManager layoutManager;
        private VisibleChildFinder visibleChildFinder;

        /**
         * Compared by identity; a new manager drops the finder, because its orientation helper was
         * built for the old manager.
         */
        private void updateLayoutManager(final RecyclerView.LayoutManager layoutManager) {
            if (this.layoutManager != layoutManager) {
                this.layoutManager = layoutManager;
                this.visibleChildFinder = null;
            }
        }

        View findFirstVisibleChild() {
            if (layoutManager == null) {
                return null;
            }

            return finderFor(layoutManager).findFirstVisibleChild();
        }

        View findLastVisibleChild() {
            if (layoutManager == null) {
                return null;
            }

            return finderFor(layoutManager).findLastVisibleChild();
        }

        private VisibleChildFinder finderFor(final RecyclerView.LayoutManager layoutManager) {
            if (visibleChildFinder == null) {
                visibleChildFinder = new VisibleChildFinder(layoutManager);
            }

            return visibleChildFinder;
        }
    }

    static final class VisibleChildFinder {

        private final RecyclerView.LayoutManager layoutManager;

        /**
         * Null when the layout manager scrolls both ways; every search then finds no child.
         */
        final OrientationHelper orientation;

        VisibleChildFinder(final RecyclerView.LayoutManager layoutManager) {
            this(layoutManager, createOrientationHelper(layoutManager));
        }

        VisibleChildFinder(final RecyclerView.LayoutManager layoutManager,
                           final OrientationHelper orientation) {

            this.layoutManager = layoutManager;
            this.orientation = orientation;
        }

        private static OrientationHelper createOrientationHelper(final RecyclerView.LayoutManager layoutManager) {
            // Scrolls in both directions: no single orientation applies
            if (layoutManager.canScrollVertically() && layoutManager.canScrollHorizontally()) {
                return null;
            }

            if (layoutManager.canScrollVertically()) {
                return OrientationHelper.createVerticalHelper(layoutManager);
            }

            // A manager that scrolls in neither direction also gets a horizontal helper.
            return OrientationHelper.createHorizontalHelper(layoutManager);
        }

        View findFirstVisibleChild() {
            return findVisibleChild(0, layoutManager.getChildCount());
        }

        View findLastVisibleChild() {
            // Walks children from the last one down to index 0; the -1 bound is exclusive.
            return findVisibleChild(layoutManager.getChildCount() - 1, -1);
        }

        private View findVisibleChild(final int fromIndex, final int toIndex) {
            if (orientation == null) {
                return null;
            }

            // Bounds of the area inside the padding along the scroll axis.
            final int start = orientation.getStartAfterPadding();
            final int end = orientation.getEndAfterPadding();

            // The step direction follows the bounds, so one loop serves both the first-to-last and
            // the last-to-first search.
            final int next = toIndex > fromIndex ? 1 : -1;
            for (int i = fromIndex; i != toIndex; i += next) {
                final View child = layoutManager.getChildAt(i);

                final int childStart = orientation.getDecoratedStart(child);
                final int childEnd = orientation.getDecoratedEnd(child);

                // A child counts when any part of it overlaps the padded area: with start 0 and
                // end 1000, a child spanning 950 to 1100 matches, but one spanning 1000 to 1100
                // does not.
                if (childStart < end && childEnd > start) {
                    return child;
                }
            }

            return null;
        }
    }
}
