/*
 * Models a URL element read from an Impression tag, with an optional id. The builder relies on
 * UrlElementBuilder for parsing and for returning null when no URL was read, and adds only the
 * constructor call.
 */
package com.belbelix.sdk.vast.domain;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class Impression extends UrlElement {

    private Impression(String url, String id) {
        super(url, id);
    }

    ImpressionBuilder toBuilder() {
        return new ImpressionBuilder(this);
    }

    static class ImpressionBuilder extends UrlElementBuilder {

        /**
         * The copy constructor is private and reached through toBuilder, which
         * InLineBuilder.mergeWrapper uses to copy a wrapper ad's impressions.
         */
        private ImpressionBuilder(Impression impression) {
            super(impression);
        }

        public ImpressionBuilder(XmlPullParser parser) throws IOException, XmlPullParserException {
            super(parser, "Impression");
        }

        protected Impression buildImpression(String url, String id) {
            return new Impression(url, id);
        }

        @Override
        protected UrlElement build(String url, String id) {
            return buildImpression(url, id);
        }
    }

}
