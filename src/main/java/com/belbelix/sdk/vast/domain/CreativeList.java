/*
 * Turns a Creatives element, or an existing list of creatives, into CreativeBuilder entries and
 * builds them in document order. Non-Creative children are skipped, and creatives whose build()
 * gives null are left out of the result.
 */
package com.belbelix.sdk.vast.domain;

import com.belbelix.sdk.vast.domain.Creative.CreativeBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

abstract class CreativeList {

    static class CreativeListBuilder {

        private List<CreativeBuilder> creatives;

        /**
         * WrapperAd uses this when no Creatives element was parsed, and build() then returns an
         * empty list.
         */
        CreativeListBuilder() {
            // default constructor
        }

        CreativeListBuilder(List<Creative> creatives) {
            this.creatives = new ArrayList<>(creatives.size());
            for (Creative creative : creatives) {
                this.creatives.add(new CreativeBuilder(creative));
            }
        }

        CreativeListBuilder(XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "Creatives");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("Creative".equalsIgnoreCase(parser.getName())) {
                    // The list is created lazily, so a Creatives element with no Creative children
                    // leaves the field null, which build() treats as empty.
                    if (creatives == null) {
                        creatives = new ArrayList<>();
                    }
                    creatives.add(new CreativeBuilder(parser));
                } else {
                    XmlHelper.skipElement(parser);
                }
            }
        }

        List<Creative> build() {
            if (creatives == null || creatives.isEmpty()) {
                return Collections.emptyList();
            }
            List<Creative> list = new ArrayList<>(creatives.size());
            for (CreativeBuilder creativeBuilder : creatives) {
                // A null here comes from a Creative with both kinds or neither, or from a child
                // builder whose create() gave null; it is dropped.
                final Creative creative = creativeBuilder.build();
                if (creative != null) {
                    list.add(creative);
                }
            }
            return list;
        }
    }
}
