/*
 * Builds an impression list that starts from existing impressions, accepts more impression
 * builders, and then rebuilds the list, dropping any impression without a URL.
 */
package com.belbelix.sdk.vast.domain;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

abstract class ImpressionList {

    @SuppressWarnings("unused")
    static class ImpressionListBuilder {
        /**
         * This list is filled in the constructor and is never null, so addImpression needs no null
         * check.
         */
        @NonNull
        private final List<Impression.ImpressionBuilder> impressions;

        ImpressionListBuilder(@NonNull List<Impression> impressions) {
            this.impressions = new ArrayList<>(impressions.size());
            for (Impression impression : impressions) {
                this.impressions.add(impression.toBuilder());
            }
        }

        ImpressionListBuilder addImpression(Impression.ImpressionBuilder builder) {
            impressions.add(builder);
            return this;
        }

        /**
         * Always returns a new list, possibly empty and never null. For example, three builders of
         * which one has no URL give two impressions.
         */
        @NonNull
        List<Impression> build() {
            List<Impression> impressions = new ArrayList<>(this.impressions.size());
            for (Impression.ImpressionBuilder builder : this.impressions) {
                Impression impression = (Impression) builder.create();
                if (impression != null) {
                    impressions.add(impression);
                }
            }

            return impressions;
        }
    }
}
