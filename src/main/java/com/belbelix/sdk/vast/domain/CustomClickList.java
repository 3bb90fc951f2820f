/*
 * Collects CustomClick builders and turns them into a list of CustomClick. Builders whose create
 * returns null, that is clicks without a URL, are dropped, and the result is an empty list rather
 * than null when nothing is left to build.
 */
package com.belbelix.sdk.vast.domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract class CustomClickList {

    @SuppressWarnings("unused")
    static class CustomClickListBuilder {
        private List<CustomClick.CustomClickBuilder> clicks;

        CustomClickListBuilder(List<CustomClick> list) {
            clicks = new ArrayList<>(list.size());
            for (CustomClick customClick : list) {
                clicks.add(customClick.toBuilder());
            }
        }

        /**
         * Builders are appended in call order after any taken from the constructor's list.
         */
        CustomClickListBuilder addClick(CustomClick.CustomClickBuilder builder) {
            if (clicks == null) {
                clicks = new ArrayList<>();
            }
            clicks.add(builder);
            return this;
        }

        List<CustomClick> build() {
            if (clicks == null || clicks.isEmpty()) {
                return Collections.emptyList();
            }
            List<CustomClick> customClicks = new ArrayList<>(clicks.size());
            for (CustomClick.CustomClickBuilder builder : clicks) {
                // The cast is needed because the builder extends the raw UrlElementBuilder, so
                // create returns a UrlElement.
                CustomClick customClick = (CustomClick) builder.create();
                if (customClick != null) {
                    customClicks.add(customClick);
                }
            }
            return customClicks;
        }
    }
}
