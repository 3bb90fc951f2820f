/*
 * Builds the creative list of an InLine ad. CreativeListBuilder gathers one CreativeWrapper per
 * Creative element or per existing creative. applyExtensions folds in creatives carried by a
 * wrapper ad, and build() drops wrappers that yield nothing. bindCreatives then rebuilds each
 * creative with a reference to its owning InLine.
 */
package com.belbelix.sdk.vast.domain;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

abstract class CreativeList2 {

    @NonNull
    static List<Creative2> bindCreatives(@NonNull List<Creative2> creactives, @NonNull InLine inLine) {
        List<Creative2> creatives = new ArrayList<>(creactives.size());
        for (Creative2 creative : creactives) {
            Creative2 newCreative = null;

            if (creative instanceof Linear) {
                newCreative = (Creative2) ((Linear)creative).toBuilder().setInLine(inLine).create();
            } else if (creative instanceof CompanionAds) {
                newCreative = (Creative2) ((CompanionAds)creative).toBuilder().setInLine(inLine).create();
            }
            if (newCreative != null) {
                creatives.add(newCreative);
            }
        }
        return creatives;
    }


    static class CreativeListBuilder {
        @Nullable
        private List<Creative2.CreativeWrapper> creatives;

        /**
         * Wraps each built creative back into a builder so that the list can be extended or merged
         * again, as InLineBuilder.mergeWrapper does on a copied ad.
         */
        CreativeListBuilder(List<Creative2> creatives) {
            this.creatives = new ArrayList<>(creatives.size());
            for (Creative2 creative : creatives) {
                this.creatives.add(new Creative2.CreativeWrapper(creative));
            }
        }

        /**
         * The wrapper list is created lazily, so a Creatives element without Creative children
         * leaves it null.
         */
        CreativeListBuilder(XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "Creatives");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();
                if ("Creative".equalsIgnoreCase(name)) {
                    if (creatives == null) {
                        creatives = new ArrayList<>();
                    }
                    creatives.add(new Creative2.CreativeWrapper(parser));
                } else {
                    XmlHelper.skipElement(parser);
                }
            }
        }

        /**
         * Works in two steps. First, every existing wrapper merges the extension creatives into
         * its linear part. Second, each CompanionAds among the extensions is appended as a wrapper
         * of its own. For example, an InLine with one Linear, given one LinearCreative and one
         * CompanionAds, ends with two wrappers: the merged Linear and the companion ads.
         */
        CreativeListBuilder applyExtensions(List<Creative> creatives) {

            if (!creatives.isEmpty()) {
                if (this.creatives != null && !this.creatives.isEmpty()) {
                    for (Creative2.CreativeWrapper wrapper : this.creatives) {
                        wrapper.applyExtensions(creatives);
                    }
                }

                List<CompanionAds> companionAdsList = new ArrayList<>(creatives.size());
                for (Creative creative : creatives) {
                    if (creative instanceof CompanionAds) {
                        companionAdsList.add((CompanionAds) creative);
                    }
                }

                if (!companionAdsList.isEmpty()) {
                    if (this.creatives == null) {
                        this.creatives = new ArrayList<>();
                    }
                    for (CompanionAds companionAds : companionAdsList) {
                        this.creatives.add(new Creative2.CreativeWrapper(companionAds));
                    }
                }
            }
            return this;
        }

        /**
         * Returns null rather than an empty list, both when there are no wrappers and when every
         * wrapper creates null; InLineBuilder.buildInLine treats both cases as no ad.
         */
        @Nullable
        List<Creative2> build() {

            if (creatives == null || creatives.isEmpty()) {
                return null;
            }
            List<Creative2> creaiveses = new ArrayList<>(creatives.size());
            for (Creative2.CreativeWrapper wrapper : creatives) {
                Creative2 creative = wrapper.create();
                if (creative != null) {
                    creaiveses.add(creative);
                }
            }

            if (creaiveses.isEmpty()) {
                return null;
            }

            return creaiveses;
        }

    }
}
