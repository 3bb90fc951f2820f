/*
 * Models a VAST CompanionAds creative as an unmodifiable list of companions plus an optional
 * reference to the InLine ad that owns it. Its builder is filled in one of two ways: from the
 * parser, collecting one Companion builder per Companion child, or from an existing instance
 * through toBuilder. create() then builds every companion and yields no creative when none
 * survive. As a Creative2 it reports no media files, only its companions.
 */
package com.belbelix.sdk.vast.domain;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class CompanionAds extends BaseCreative implements Creative, Creative2 {

    @Nullable
    final InLine inLine;
    @NonNull
    final List<Companion> companions;

    private CompanionAds(String id, String adId, Integer sequence, @NonNull List<Companion> companions, @Nullable InLine inLine) {
        super(id, sequence, adId);
        this.inLine = inLine;
        // The list is wrapped as unmodifiable so callers of getCompanions cannot change the
        // creative.
        this.companions = Collections.unmodifiableList(companions);
    }

    CompanionAdsBuilder toBuilder() {
        return new CompanionAdsBuilder(this);
    }

    @NonNull
    @Override
    public List<MediaFile> getMediaFiles() {
        return Collections.emptyList();
    }

    @NonNull
    @Override
    public List<Companion> getCompanions() {
        return companions;
    }


    static class CompanionAdsBuilder extends BaseCreativeBuilder {
        @Nullable
        private List<Companion.Builder> companions;
        private InLine inLine;

        private CompanionAdsBuilder(CompanionAds companions) {
            super(companions);

            // Each companion is turned back into its builder so the copy can be rebuilt, for
            // example with an InLine set by CreativeList2.bindCreatives.
            this.companions = new ArrayList<>(companions.companions.size());
            for (Companion companion : companions.companions) {
                this.companions.add(companion.newBuilder());
            }
        }

        /**
         * Expects the parser on the CompanionAds start tag. The loop stops at the first END_TAG it
         * sees, so it relies on Companion.Builder and XmlHelper.skipElement each consuming a whole
         * child element.
         */
        CompanionAdsBuilder(XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "CompanionAds");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("Companion".equalsIgnoreCase(name)) {
                    // The list is created lazily, so a CompanionAds element without Companion
                    // children leaves it null, which buildCompanionAds treats the same as empty.
                    if (companions == null) {
                        companions = new ArrayList<>();
                    }
                    companions.add(new Companion.Builder(parser));
                } else {
                    XmlHelper.skipElement(parser);
                }
            }
        }

        CompanionAdsBuilder builder() {
            return this;
        }

        CompanionAdsBuilder setInLine(InLine inLine) {
            this.inLine = inLine;
            return this;
        }

        /**
         * Returns null when there are no companion builders or when every one builds to null. For
         * example, three Companion elements of which two build to null give a CompanionAds holding
         * one companion.
         */
        protected CompanionAds buildCompanionAds(String id, Integer sequence, String adId) {

            if (companions == null || companions.isEmpty()) {
                return null;
            }
            List<Companion> companions = new ArrayList<>(this.companions.size());
            for (Companion.Builder builder : this.companions) {
                Companion companion = builder.build();
                if (companion != null) {
                    companions.add(companion);
                }
            }
            if (companions.isEmpty()) {
                return null;
            }


            // The constructor takes id, adId and sequence in that order, which differs from this
            // method's parameter order.
            return new CompanionAds(id, adId, sequence, companions, inLine);
        }

        /**
         * Returning this builder lets the inherited setters chain on it.
         */
        @Override
        BaseCreativeBuilder self() {
            return builder();
        }

        @Override
        protected BaseCreative build(String id, Integer sequence, String adId) {
            return buildCompanionAds(id, sequence, adId);
        }
    }
}
