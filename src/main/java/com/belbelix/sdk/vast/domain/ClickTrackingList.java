/*
 * Collects ClickTracking builders and turns them into a list of ClickTracking objects. The outer
 * class only hosts the builder, which VideoClicks fills either from an existing list or one parsed
 * element at a time.
 */
package com.belbelix.sdk.vast.domain;

import com.belbelix.sdk.vast.domain.ClickTracking.ClickTrackingBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract class ClickTrackingList {

    static class ClickTrackingListBuilder {

        private List<ClickTrackingBuilder> clickTrackings;

        ClickTrackingListBuilder(List<ClickTracking> clickTrackings) {
            // Each element is turned back into a builder, so copied and newly parsed entries are
            // built the same way.
            this.clickTrackings = new ArrayList<>(clickTrackings.size());
            for (ClickTracking clickTracking : clickTrackings) {
                this.clickTrackings.add(clickTracking.toBuilder());
            }
        }

        ClickTrackingListBuilder addClickTracking(ClickTrackingBuilder clickTracking) {
            if (clickTrackings == null) {
                clickTrackings = new ArrayList<>();
            }
            clickTrackings.add(clickTracking);
            return this;
        }

        List<ClickTracking> build() {
            // With no builders, this returns Collections.emptyList(), which is immutable;
            // otherwise it returns a fresh list.
            if (clickTrackings == null || clickTrackings.isEmpty()) {
                return Collections.emptyList();
            }
            List<ClickTracking> list = new ArrayList<>(clickTrackings.size());
            for (ClickTrackingBuilder clickTrackingBuilder : clickTrackings) {
                final ClickTracking clickTracking = (ClickTracking) clickTrackingBuilder.create();
                // Entries whose create() gives null are dropped, so three builders with one
                // unusable entry yield two elements.
                if (clickTracking != null) {
                    list.add(clickTracking);
                }
            }
            return list;
        }
    }
}
