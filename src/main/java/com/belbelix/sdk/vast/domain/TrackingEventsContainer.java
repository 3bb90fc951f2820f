/*
 * Collects Tracking builders for one TrackingEvents element and turns them into a list of Tracking
 * values. The builders come either from XML or from already built Tracking objects.
 */
package com.belbelix.sdk.vast.domain;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

//holds the builder for a TrackingEvents element and its Tracking children
abstract class TrackingEventsContainer {

    static class TrackingEventsBuilder {
        /**
         * Stays null until the first Tracking is added; build treats null and empty alike.
         */
        private List<Tracking.TrackingBuilder> trackingBuilders;

        TrackingEventsBuilder() { }

        /**
         * The given list must be non-null; each Tracking is turned back into a builder in order.
         */
        TrackingEventsBuilder(List<Tracking> trackings) {
            this.trackingBuilders = new ArrayList<Tracking.TrackingBuilder>(trackings.size());
            for (Tracking tracking : trackings) {
                this.trackingBuilders.add(tracking.toBuilder());
            }
        }

        /**
         * Consumes the TrackingEvents element up to its end tag. It keeps only Tracking children
         * and skips any other element together with its subtree.
         */
        TrackingEventsBuilder(XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "TrackingEvents");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                final String name = parser.getName();
                if ("Tracking".equalsIgnoreCase(name)) {
                    if (trackingBuilders == null) {
                        trackingBuilders = new ArrayList<Tracking.TrackingBuilder>();
                    }
                    trackingBuilders.add(new Tracking.TrackingBuilder(parser));
                } else {
                    XmlHelper.skipElement(parser);
                }
            }
        }

        /**
         * Creates the list on first use, so it works on a builder made with the empty constructor.
         */
        public TrackingEventsBuilder addTracking(Tracking.TrackingBuilder tracking) {
            if (this.trackingBuilders == null) {
                this.trackingBuilders = new ArrayList<Tracking.TrackingBuilder>();
            }
            this.trackingBuilders.add(tracking);
            return this;
        }

        /**
         * Returns a shared empty list when nothing was collected. Otherwise it builds each entry
         * in order and leaves out those whose build returns null, so three builders with one
         * invalid give a two-element list.
         */
        List<Tracking> build() {
            if (trackingBuilders == null || trackingBuilders.isEmpty()) {
                return Collections.emptyList();
            }
            final List<Tracking> builtTrackings = new ArrayList<Tracking>(trackingBuilders.size());
            for (Tracking.TrackingBuilder trackingBuilder : trackingBuilders) {
                final Tracking tracking = trackingBuilder.build();
                if (tracking != null) {
                    builtTrackings.add(tracking);
                }
            }
            return builtTrackings;
        }
    }
}
