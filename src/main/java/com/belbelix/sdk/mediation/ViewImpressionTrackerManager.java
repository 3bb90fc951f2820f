package com.belbelix.sdk.mediation;

import android.util.Printer;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the impression trackers of the views an ad is rendered into.
 */
public class ViewImpressionTrackerManager implements Dumpable {

    private final List<ViewImpressionTracker> trackers = new ArrayList<>();

    /**
     * Starts tracking the view, replacing an earlier tracker of the same view.
     *
     * @return false if the view's tree can't be observed
     */
    public boolean add(View view, ViewImpressionTracker.Listener listener,
                       ImpressionOptions options, VisibilityChecker visibilityChecker) {
        // Done first, so a false return leaves the view with no tracker at all, the earlier one
        // included.
        remove(view);
        final ViewImpressionTracker tracker =
                new ViewImpressionTracker(view, listener, options, visibilityChecker);
        if (!tracker.start()) {
            return false;
        }
        trackers.add(tracker);
        return true;
    }

    private void remove(View view) {
        // Goes backwards, so removing by index skips no entry. Views are matched by identity.
        for (int i = trackers.size() - 1; i >= 0; i--) {
            if (trackers.get(i).view == view) {
                // Trackers that already recorded stay in the list until replaced or cleared.
                trackers.remove(i).stop();
            }
        }
    }

    public void clear() {
        for (ViewImpressionTracker tracker : trackers) {
            tracker.stop();
        }
        trackers.clear();
    }

    @Override
    public void dump(Printer printer, String prefix) {
        for (ViewImpressionTracker tracker : trackers) {
            tracker.dump(printer, prefix + "  ");
        }
    }
}
