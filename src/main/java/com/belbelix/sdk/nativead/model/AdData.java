/*
 * Pairs the core NativeAdData.AdData with optional VAST data, which holds a VAST XML string, a
 * parsed VastModel, or both. Instances are immutable and built through AdDataBuilder, which starts
 * empty, from an existing AdData, or from core data alone. build() first builds the core data and
 * then copies the core VAST tag's XML into the VAST builder, so the core XML wins. VastTagBuilder
 * returns null when it has neither a model nor non-empty XML, so vastTag is null whenever no VAST
 * content exists.
 */
package com.belbelix.sdk.nativead.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.belbelix.sdk.nativeassets.model.VastTag;
import com.belbelix.sdk.vast.domain.VastMediaModel;
import com.belbelix.sdk.vast.domain.VastModel;

public class AdData {

    public final NativeAdData.AdData coreAdData;

    /**
     * Null when the builder had no VastModel and the XML was null or empty.
     */
    public final VastTagData vastTag;

    private AdData(@NonNull NativeAdData.AdData coreAdData, @Nullable VastTagData vastTag) {
        this.coreAdData = coreAdData;
        this.vastTag = vastTag;
    }

    @Nullable
    public VastMediaModel getMediaModel() {
        // Returns null when there is no VAST tag, or when the tag has no parsed model.
        final VastModel vastModel = getVastModel();
        return vastModel != null ? vastModel.mediaModel : null;
    }

    @Deprecated
    @Nullable
    public VastModel getVastModel() {
        return (vastTag != null) ? vastTag.vastModel : null;
    }

    @NonNull
    public AdDataBuilder newBuilder() {
        return new AdDataBuilder(this);
    }

    public static class AdDataBuilder {

        private final NativeAdData.AdData.Builder coreBuilder;

        private VastTagData.VastTagBuilder vastTagBuilder;

        public AdDataBuilder() {
            coreBuilder = new NativeAdData.AdData.Builder();
            vastTagBuilder = new VastTagData.VastTagBuilder();
        }

        /**
         * Copies both parts into fresh builders; when the source has no VAST tag, an empty VAST
         * builder is used.
         */
        public AdDataBuilder(@NonNull AdData adData) {
            coreBuilder = adData.coreAdData.newBuilder();
            vastTagBuilder = (adData.vastTag == null)
                    ? new VastTagData.VastTagBuilder()
                    : adData.vastTag.newBuilder2();
        }

        public AdDataBuilder(@NonNull NativeAdData.AdData adData) {
            coreBuilder = adData.newBuilder();
            vastTagBuilder = new VastTagData.VastTagBuilder();
        }

        @NonNull
        public AdDataBuilder applyVastTag(
                @NonNull NativeAdData.Setter<VastTagData.VastTagBuilder> setter) {
            // The setter's return value replaces the builder, so the setter may return a different
            // instance.
            vastTagBuilder = setter.set(vastTagBuilder);
            return this;
        }

        @NonNull
        public AdData build() {
            final NativeAdData.AdData coreAdData = coreBuilder.build();
            // If the core data carries a VAST tag, its XML replaces any XML set through
            // applyVastTag; with core XML "<VAST/>" and earlier setXml("a"), the result holds
            // "<VAST/>". The XML is copied even when it is null.
            if (coreAdData.vastTag != null) {
                vastTagBuilder.setXml(coreAdData.vastTag.xml);
            }
            return new AdData(coreAdData, vastTagBuilder.build());
        }
    }

    public static class VastTagData implements VastTag {

        public final String xml;

        public final VastModel vastModel;

        private VastTagData(@Nullable String xml, @Nullable VastModel vastModel) {
            this.xml = xml;
            this.vastModel = vastModel;
        }

        /**
         * Starts from this tag's XML and a copy-builder of its model.
         */
        public VastTagBuilder newBuilder2() {
            return new VastTagBuilder(this);
        }

        @Nullable
        @Override
        public String getXml() {
            return xml;
        }

        public static class VastTagBuilder {

            private String xml;

            private VastModel.Builder vastModelBuilder;

            public VastTagBuilder() {
            }

            public VastTagBuilder(@NonNull VastTagData vastTagData) {
                xml = vastTagData.xml;
                vastModelBuilder = (vastTagData.vastModel == null) ? null : vastTagData.vastModel.newBuilder();
            }

            @NonNull
            public VastTagBuilder setXml(@Nullable String xml) {
                this.xml = xml;
                return this;
            }

            @NonNull
            public VastTagBuilder setVastModel(@Nullable VastModel vastModel) {
                // Passing null clears any model set earlier.
                vastModelBuilder = (vastModel == null) ? null : vastModel.newBuilder();
                return this;
            }

            @NonNull
            public VastTagBuilder applyVastModel(@NonNull VastModel.Setter<VastModel.Builder> setter) {
                // Creates an empty model builder on first use, so the setter always receives a
                // non-null builder.
                if (vastModelBuilder == null) {
                    vastModelBuilder = new VastModel.Builder();
                }
                vastModelBuilder = setter.set(vastModelBuilder);
                return this;
            }

            @Nullable
            public VastTagData build() {
                // With no model and xml null or "", no tag is created; a tag with only XML or only
                // a model is kept.
                if (vastModelBuilder == null && TextUtils.isEmpty(xml)) {
                    return null;
                }
                return new AdData.VastTagData(xml, (vastModelBuilder == null) ? null : vastModelBuilder.build());
            }
        }
    }
}
