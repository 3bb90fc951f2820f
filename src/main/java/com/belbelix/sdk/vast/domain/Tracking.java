/*
 * Holds one tracking event URL from a Tracking element, with an optional offset parsed through
 * Skipoffset.SkipoffsetBuilder. build returns null when the event type is unknown or the URL is
 * missing, and toBuilder recreates the offset builder from an existing Skipoffset.
 */
package com.belbelix.sdk.vast.domain;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class Tracking {

    public final TrackingEventType event;
    public final String url;
    public final Skipoffset offset;

    private Tracking(TrackingEventType event, String url, Skipoffset offset) {
        this.event = event;
        this.url = url;
        this.offset = offset;
    }

    TrackingBuilder toBuilder() {
        return new TrackingBuilder(this);
    }

    @SuppressWarnings("unused")
    static class TrackingBuilder {

        private final TrackingEventType event;
        private final String url;
        private final Skipoffset.SkipoffsetBuilder offsetParser;

        private TrackingBuilder(Tracking tracking) {
            event = tracking.event;
            url = tracking.url;
            // The offset builder stays null when the copied Tracking had no offset.
            offsetParser = tracking.offset == null ? null : tracking.offset.newParser();
        }

        TrackingBuilder(XmlPullParser parser) throws IOException, XmlPullParserException {

            parser.require(XmlPullParser.START_TAG, null, "Tracking");
            event = TrackingEventType.fromString(parser.getAttributeValue(null, "event"));
            // Created even without an offset attribute; its build then returns null, which leaves
            // offset null.
            offsetParser = new Skipoffset.SkipoffsetBuilder(parser.getAttributeValue(null, "offset"));
            // Read after the attributes, since reading the text moves the parser off the start
            // tag.
            url = XmlHelper.readText(parser);
            parser.require(XmlPullParser.END_TAG, null, "Tracking");
        }

        Tracking build() {

            if (url == null) {
                return null;
            }

            if (event == null) {
                return null;
            }

            return new Tracking(
                    event,
                    url,
                    offsetParser == null ? null : offsetParser.build()
            );
        }
    }
}
