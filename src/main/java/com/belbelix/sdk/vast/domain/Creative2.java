/*
 * Provides a common view of a creative's media files and companions, plus CreativeWrapper, which
 * holds either a Linear builder or a CompanionAds builder for one Creative element. A wrapper is
 * made from XML or from an already built creative. It can take extensions from a wrapper ad into
 * its linear part, and create() turns it back into a Creative2.
 */
package com.belbelix.sdk.vast.domain;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

interface Creative2 {

    @NonNull
    List<MediaFile> getMediaFiles();

    @NonNull
    List<Companion> getCompanions();

    class CreativeWrapper {
        private Linear.LinearBuilder linearBuilder;
        private CompanionAds.CompanionAdsBuilder companionAdsBuilder;

        /**
         * Only Linear and CompanionAds are recognized; any other implementation leaves both
         * builders null, so create returns null.
         */
        CreativeWrapper(Creative2 creative2) {
            if (creative2 instanceof Linear) {
                linearBuilder = ((Linear) creative2).toBuilder();
            } else if (creative2 instanceof CompanionAds) {
                companionAdsBuilder = ((CompanionAds) creative2).toBuilder();
            }
        }

        /**
         * Reads id, sequence and adID from the Creative tag and passes them to whichever child
         * builder is made. If several Linear or several CompanionAds children appear, the last one
         * of each kind replaces the earlier ones.
         */
        CreativeWrapper(XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "Creative");
            String id = parser.getAttributeValue(null, "id");
            Integer sequence = XmlHelper.readIntAttribute(parser, "sequence");
            String adId = parser.getAttributeValue(null, "adID");

            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("Linear".equalsIgnoreCase(name)) {
                    // The setters are declared on the raw BaseCreativeBuilder, so the chained
                    // result is cast back to the concrete builder.
                    linearBuilder = (Linear.LinearBuilder) new Linear.LinearBuilder(parser)
                            .setId(id)
                            .setAdId(adId)
                            .setSequence(sequence);
                } else if ("CompanionAds".equalsIgnoreCase(name)) {
                    companionAdsBuilder = (CompanionAds.CompanionAdsBuilder) new CompanionAds.CompanionAdsBuilder(parser)
                            .setId(id)
                            .setAdId(adId)
                            .setSequence(sequence);
                } else {
                    XmlHelper.skipElement(parser);
                }
            }

        }

        /**
         * Merges each LinearCreative from a wrapper ad into the linear builder. Nothing happens
         * for a companion-only creative or for an empty list, and this is returned for chaining.
         */
        CreativeWrapper applyExtensions(List<Creative> creatives) {

            if (!creatives.isEmpty() && linearBuilder != null) {


                for (Creative creative : creatives) {
                    if (creative instanceof LinearCreative) {
                        LinearCreative linearCreative = (LinearCreative) creative;
                        linearBuilder.mergeWrapper(linearCreative);
                    }
                }
            }

            return this;
        }

        @Nullable
        Creative2 create() {
            BaseCreative creative;
            // a creative holding both a linear part and companion ads is rejected
            if (linearBuilder != null && companionAdsBuilder != null) {
                return null;
            } else if (linearBuilder != null) {
                // The result may still be null when the builder rejects its content, for example a
                // Linear without media files.
                creative = linearBuilder.create();
            } else if (companionAdsBuilder != null) {
                creative = companionAdsBuilder.create();
            } else {
                return null;
            }
            return (Creative2) creative;
        }
    }
}
