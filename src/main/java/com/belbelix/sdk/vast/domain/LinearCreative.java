/*
 * Holds a Linear creative's tracking events, video clicks and icons, on top of the id, ad id and
 * sequence kept by BaseCreative. Its builder is filled from a Linear element or from an existing
 * instance. buildLinear substitutes default builders for any part the element lacked, so each part
 * still gets a value.
 */
package com.belbelix.sdk.vast.domain;

import com.belbelix.sdk.vast.domain.IconList.IconListBuilder;
import com.belbelix.sdk.vast.domain.TrackingEventsContainer.TrackingEventsBuilder;
import com.belbelix.sdk.vast.domain.VideoClicks.VideoClicksBuilder;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class LinearCreative extends BaseCreative implements Creative {

    final List<Tracking> trackingEvents;
    final VideoClicks videoClicks;
    final List<Icon> icons;

    private LinearCreative(String id, String adId, Integer sequence, List<Tracking> trackingEvents,
                           VideoClicks videoClicks, List<Icon> icons) {
        super(id, sequence, adId);

        // These are read-only views over the built lists; no copy is made.
        this.trackingEvents = Collections.unmodifiableList(trackingEvents);
        this.videoClicks = videoClicks;
        this.icons = Collections.unmodifiableList(icons);
    }

    LinearCreativeBuilder toBuilder() {
        return new LinearCreativeBuilder(this);
    }


    static class LinearCreativeBuilder extends BaseCreativeBuilder {

        private TrackingEventsBuilder trackingEvents;
        private VideoClicksBuilder videoClicks;
        private IconListBuilder icons;

        public LinearCreativeBuilder(LinearCreative linearCreative) {
            super(linearCreative);
            trackingEvents = new TrackingEventsBuilder(linearCreative.trackingEvents);
            // No null check is needed, because buildLinear always supplies a VideoClicks and
            // VideoClicksBuilder.build() never returns null.
            videoClicks = linearCreative.videoClicks.toBuilder();
            icons = new IconListBuilder(linearCreative.icons);
        }

        LinearCreativeBuilder(XmlPullParser parser) throws IOException, XmlPullParserException {
            super();
            parser.require(XmlPullParser.START_TAG, null, "Linear");

            // A repeated TrackingEvents, VideoClicks or Icons child replaces the earlier one.
            // Unknown children are skipped whole, so the loop stays at this depth.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                final String name = parser.getName();
                if ("TrackingEvents".equalsIgnoreCase(name)) {
                    trackingEvents = new TrackingEventsBuilder(parser);
                } else if ("VideoClicks".equalsIgnoreCase(name)) {
                    videoClicks = new VideoClicksBuilder(parser);
                } else if ("Icons".equalsIgnoreCase(name)) {
                    icons = new IconListBuilder(parser);
                } else {
                    XmlHelper.skipElement(parser);
                }
            }
        }

        LinearCreativeBuilder asLinearBuilder() {
            return this;
        }

        protected LinearCreative buildLinear(String id, Integer sequence, String adId) {
            // Missing parts are filled with default builders and stored back in the fields, so
            // repeated builds reuse them.
            if (trackingEvents == null) {
                trackingEvents = new TrackingEventsBuilder();
            }
            if (videoClicks == null) {
                videoClicks = new VideoClicksBuilder();
            }
            if (icons == null) {
                icons = new IconListBuilder();
            }
            // The hook receives (id, sequence, adId), but the constructor takes (id, adId,
            // sequence), and the arguments are reordered here. Keep that order in mind when
            // changing either signature.
            return new LinearCreative(id, adId, sequence,
                    trackingEvents.build(),
                    videoClicks.build(),
                    icons.build());
        }

        @Override
        BaseCreativeBuilder self() {
            return asLinearBuilder();
        }

        @Override
        protected BaseCreative build(String id, Integer sequence, String adId) {
            return buildLinear(id, sequence, adId);
        }
    }
}
