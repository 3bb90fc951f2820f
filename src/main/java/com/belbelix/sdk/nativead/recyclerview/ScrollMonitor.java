/*
 * Reports to a ScrollStateCallback whether a RecyclerView is scrolling, choosing the source of
 * scroll events from the view's nested-scrolling flag. When nested scrolling is enabled, a
 * RecyclerView scroll listener turns scroll states into true or false. When it is disabled and
 * ViewUtils.getAncestor finds an enclosing NestedScrollView, a view-tree listener reports true on
 * each scroll change and then runs a delayed check that reports false once the position stops
 * moving. detach picks which listener to remove by reading the same flag again, so the flag must
 * hold the value it had at attach time.
 */
package com.belbelix.sdk.nativead.recyclerview;

import android.view.ViewTreeObserver;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.belbelix.sdk.utils.ViewUtils;

class ScrollMonitor {

    /**
     * After a successful attach exactly one of these two fields is set, and after detach both are
     * null.
     */
    NestedScrollListener nestedListener;
    RecyclerScrollListener scrollListener;

    private ScrollMonitor(NestedScrollListener listener) {
        this.nestedListener = listener;
    }

    private ScrollMonitor(RecyclerScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * Registers a listener and returns a monitor for it that the caller keeps for detach.
     */
    static ScrollMonitor attach(RecyclerView recyclerView, ScrollStateCallback callback) {
        if (!recyclerView.isNestedScrollingEnabled()) {
            NestedScrollView ancestor = ViewUtils.getAncestor(recyclerView, NestedScrollView.class);
            if (ancestor != null) {
                NestedScrollListener scrollListener = new NestedScrollListener(callback, ancestor);
                recyclerView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
                return new ScrollMonitor(scrollListener);
            }
        } else {
            RecyclerScrollListener recyclerScrollListener = new RecyclerScrollListener(callback);
            recyclerView.addOnScrollListener(recyclerScrollListener);
            return new ScrollMonitor(recyclerScrollListener);
        }
        // Reached when nested scrolling is disabled and no NestedScrollView ancestor is found, so
        // the caller gets null and no listener is registered.
        return null;
    }

    /**
     * Must receive the RecyclerView passed to attach, because both listeners were registered on
     * that view or its view tree observer.
     */
    void detach(RecyclerView recyclerView) {
        if (!recyclerView.isNestedScrollingEnabled()) {
            if (nestedListener != null) {
                recyclerView.getViewTreeObserver().removeOnScrollChangedListener(nestedListener);
            }
        } else {
            if (scrollListener != null) {
                recyclerView.removeOnScrollListener(scrollListener);
            }
        }
        // Clearing both fields makes a second detach a no-op.
        nestedListener = null;
        scrollListener = null;
    }

    private static class RecyclerScrollListener extends RecyclerView.OnScrollListener {

        final ScrollStateCallback callback;

        RecyclerScrollListener(ScrollStateCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView,
                                         final int newState) {
            // Any state other than idle, such as dragging or settling, counts as scrolling.
            callback.onScrollingChanged(newState != RecyclerView.SCROLL_STATE_IDLE);
        }

        @Override
        public void onScrolled(final RecyclerView recyclerView,
                               final int dx,
                               final int dy) {
            // no-op
        }
    }

    private static class NestedScrollListener implements ViewTreeObserver.OnScrollChangedListener {

        final ScrollStateCallback callback;
        final NestedScrollView scrollView;

        /**
         * Scroll offsets recorded at the most recent scroll change, which settleCheck compares
         * against the current offsets.
         */
        long lastScrollX = 0;
        long lastScrollY = 0;

        /**
         * Runs only after 10 ms pass with no scroll change, because each change cancels the
         * pending run and posts it again; for example, a recorded y of 120 that still reads 120
         * gives deltas of 0 and reports false.
         */
        final Runnable settleCheck = new Runnable() {

            @Override
            public void run() {
                final long deltaX = lastScrollX - scrollView.getScrollX();
                final long deltaY = lastScrollY - scrollView.getScrollY();
                final boolean reachedRest = deltaX == 0 && deltaY == 0;
                // If the view has moved without a new scroll-change callback, true is reported
                // again, and false waits for a later change to post another check.
                callback.onScrollingChanged(!reachedRest);
            }
        };

        NestedScrollListener(ScrollStateCallback callback, NestedScrollView scrollView) {
            this.callback = callback;
            this.scrollView = scrollView;
            lastScrollX = scrollView.getScrollX();
            lastScrollY = scrollView.getScrollY();
        }

        @Override
        public void onScrollChanged() {
            // Removing before posting keeps at most one settle check pending at a time.
            scrollView.removeCallbacks(settleCheck);

            lastScrollX = scrollView.getScrollX();
            lastScrollY = scrollView.getScrollY();

            scrollView.postDelayed(settleCheck, 10);
            // Reported on every scroll change, so the callback can receive many true values in a
            // row.
            callback.onScrollingChanged(true);
        }
    }

    interface ScrollStateCallback {

        /**
         * Receives true while scrolling and false once scrolling stops; repeated equal values are
         * possible.
         */
        void onScrollingChanged(boolean scrolling);
    }
}
