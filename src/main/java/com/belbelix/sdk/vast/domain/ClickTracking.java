/*
 * Follows the same UrlElement pattern as ClickThrough, but the parsing constructor takes the tag
 * name from the caller, so one builder type can read differently named tracking elements;
 * VideoClicks passes "ClickTracking". The build(url, id) hook returns ClickTracking objects, which
 * ClickTrackingList relies on when it casts the result of create().
 */
package com.belbelix.sdk.vast.domain;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class ClickTracking extends UrlElement {

    private ClickTracking(String url, String id) {
        super(url, id);
    }

    ClickTrackingBuilder toBuilder() {
        return new ClickTrackingBuilder(this);
    }

    static class ClickTrackingBuilder extends UrlElementBuilder {

        ClickTrackingBuilder(ClickTracking clickTracking) {
            super(clickTracking);
        }

        ClickTrackingBuilder(XmlPullParser parser, String tag)
                throws IOException, XmlPullParserException {
            super(parser, tag);
        }

        protected ClickTracking buildClickTracking(String url, String id) {
            return new ClickTracking(url, id);
        }

        @Override
        protected UrlElement build(String url, String id) {
            return buildClickTracking(url, id);
        }
    }
}
