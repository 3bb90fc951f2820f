/*
 * Models an inline VAST ad: a title and a non-empty list of creatives, on top of the fields
 * AbstractAd keeps. InLineBuilder reads the InLine element and can absorb impressions and
 * creatives from a wrapper ad through mergeWrapper. It builds an InLine only when a title and at
 * least one creative are present. The constructor binds every creative back to the new InLine, so
 * linear creatives can find the companions of sibling creatives. Media files and companions are
 * gathered across all creatives on each request.
 */
package com.belbelix.sdk.vast.domain;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class InLine extends AbstractAd {
    @Nullable
    final String adTitle;
    @NonNull
    final List<Creative2> creatives;

    private InLine(String adId, Integer sequence, AdSystem adSystem, String adTitle, ErrorTracking error, List<Impression> impressions, List<Creative2> creatives) {
        super(adId, sequence, adSystem, error, impressions);
        this.adTitle = adTitle;
        // Binding rebuilds each creative with this ad set as its InLine; creatives that fail to
        // rebuild are dropped.
        this.creatives = Collections.unmodifiableList(CreativeList2.bindCreatives(creatives, this));
    }


    /**
     * Gathers the companions of all creatives in creative order; the picker chooses among them
     * when one is given, otherwise the first is returned. For example, a Linear plus a
     * CompanionAds with two companions offers the picker two candidates, and without a picker the
     * first is returned. The result is null when no creative has companions.
     */
    public Companion pickCompanion(@Nullable Companion.Picker picker) {
        Collection<Companion> companions = new ArrayList<>();
        for (Creative2 creative : creatives) {
            companions.addAll(creative.getCompanions());
        }

        if (!companions.isEmpty()) {
            if (picker != null) {
                return picker.pick(companions);
            } else {
                return companions.iterator().next();
            }
        }
        return null;
    }

    /**
     * An inline ad is already resolved, so it needs no unwrapping and unwrap returns just this ad.
     */
    @Override
    public boolean needsUnwrap() {
        return false;
    }

    @NonNull
    @Override
    public List<Ad2> unwrap() {
        return Collections.<Ad2>singletonList(this);
    }

    @NonNull
    @Override
    public Collection<MediaFile> getMediaFiles() {
        // The capacity is only a hint sized by the number of creatives; a creative may add any
        // number of files.
        List<MediaFile> mediaFiles = new ArrayList<>(creatives.size());
        for (Creative2 creative : creatives) {
            mediaFiles.addAll(creative.getMediaFiles());
        }
        return mediaFiles;
    }

    @NonNull
    @Override
    public List<Companion> getCompanions() {
        List<Companion> companions = new ArrayList<>(creatives.size());
        for (Creative2 creative : creatives) {
            companions.addAll(creative.getCompanions());
        }
        return companions;
    }

    InLineBuilder toBuilder() {
        return new InLineBuilder(this);
    }

    static class InLineBuilder extends AdBuilder<InLine.InLineBuilder, InLine> {
        @Nullable
        private String adTitle;
        @Nullable
        private CreativeList2.CreativeListBuilder creativesBuilder;

        InLineBuilder(InLine inLine) {
            super(inLine);
            this.adTitle = inLine.adTitle;
            this.creativesBuilder = new CreativeList2.CreativeListBuilder(inLine.creatives);
        }

        /**
         * parseCommonElement gets the first chance at each child, and only the elements it does
         * not consume are checked here.
         */
        InLineBuilder(XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "InLine");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parseCommonElement(parser)) {
                    continue;
                }
                String name = parser.getName();
                if ("AdTitle".equalsIgnoreCase(name)) {
                    adTitle = XmlHelper.readElementText(parser, name);
                } else if ("Creatives".equalsIgnoreCase(name)) {
                    creativesBuilder = new CreativeList2.CreativeListBuilder(parser);
                } else {
                    XmlHelper.skipElement(parser);
                }
            }
        }

        @Override
        InLineBuilder build() {
            return builder();
        }

        @Override
        protected InLine buildAd(String adId, Integer sequence, AdSystem adSystem, ErrorTracking error, List<Impression> impressions) {
            return buildInLine(adId, sequence, adSystem, error, impressions);
        }

        /**
         * Appends the wrapper's impressions to this ad's impressions and hands the wrapper's
         * creatives to the creative list builder. The wrapper's creatives are dropped when this
         * InLine had no Creatives element, because creativesBuilder is null then.
         */
        InLineBuilder mergeWrapper(WrapperAd wrapperAd) {
            if (!wrapperAd.impressions.isEmpty()) {
                for (Impression impression : wrapperAd.impressions) {
                    addImpression(impression.toBuilder());
                }
            }
            if (!wrapperAd.creatives.isEmpty() && creativesBuilder != null) {
                creativesBuilder.applyExtensions(wrapperAd.creatives);
            }
            return this;
        }

        /**
         * Returns null when there is no AdTitle or when no creative survives. For example, an
         * InLine with a title and a single Linear that has no media files builds to null.
         */
        protected InLine buildInLine(String adId, Integer sequence, AdSystem adSystem, ErrorTracking error, List<Impression> impressions) {
            if (adTitle == null) {
                return null;
            }
            List<Creative2> creatives = creativesBuilder == null ? null : creativesBuilder.build();
            if (creatives == null || creatives.isEmpty()) {
                return null;
            }

            return new InLine(adId, sequence, adSystem, adTitle, error, impressions, creatives);
        }

        InLineBuilder builder() {
            return this;
        }

    }

}
