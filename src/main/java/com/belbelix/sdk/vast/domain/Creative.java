/*
 * Groups the creative kinds an ad can carry; its builder holds either a linear builder or a
 * companion builder. Parsing reads the Creative element's id, sequence and adID attributes, then
 * passes them to whichever child builder it finds. build() produces that single creative, or null
 * when the element had both kinds or neither.
 */
package com.belbelix.sdk.vast.domain;

import com.belbelix.sdk.vast.domain.CompanionAds.CompanionAdsBuilder;
import com.belbelix.sdk.vast.domain.LinearCreative.LinearCreativeBuilder;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

interface Creative {

    class CreativeBuilder {

        private LinearCreativeBuilder linearBuilder;
        private CompanionAdsBuilder companionBuilder;

        CreativeBuilder(Creative creative) {
            // Only LinearCreative and CompanionAds are recognised; any other type leaves both
            // builders null, so build() then gives null.
            if (creative instanceof LinearCreative) {
                linearBuilder = ((LinearCreative) creative).toBuilder();
            } else if (creative instanceof CompanionAds) {
                companionBuilder = ((CompanionAds) creative).toBuilder();
            }
        }

        CreativeBuilder(XmlPullParser parser)
                throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "Creative");

            // These attributes are read before the loop because they are available only while the
            // parser is on the Creative start tag.
            String id = parser.getAttributeValue(null, "id");
            Integer sequnce = XmlHelper.readIntAttribute(parser, "sequence");
            String adId = parser.getAttributeValue(null, "adID");
            // Each child builder, or skipElement, consumes its element through its END_TAG, so the
            // END_TAG that stops this loop is the Creative element's own.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                final String name = parser.getName();
                if ("Linear".equalsIgnoreCase(name)) {
                    linearBuilder = (LinearCreativeBuilder) new LinearCreativeBuilder(parser)
                            .setId(id)
                            .setAdId(adId)
                            .setSequence(sequnce);
                } else if ("CompanionAds".equalsIgnoreCase(name)) {
                    companionBuilder = (CompanionAdsBuilder) new CompanionAdsBuilder(parser)
                            .setId(id)
                            .setAdId(adId)
                            .setSequence(sequnce);
                } else {
                    XmlHelper.skipElement(parser);
                }
            }
        }

        Creative build() {
            // A creative with both a Linear child and a CompanionAds child is rejected rather than
            // resolved to one of them.
            if (linearBuilder != null && companionBuilder != null) {
                return null;
            } else if (linearBuilder != null) {
                return (Creative) linearBuilder.create();
            } else if (companionBuilder != null) {
                return (Creative) companionBuilder.create();
            }
            return null;
        }
    }
}
