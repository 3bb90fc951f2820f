/*
 * Models a VideoClicks element: an optional click-through, a list of click trackings and a list of
 * custom clicks. The builder is filled from the parser, from an existing instance, or by merge(),
 * which appends another instance's click trackings. build() fills any absent list builder with an
 * empty one and always returns a VideoClicks, leaving clickThrough null when none was built.
 */
package com.belbelix.sdk.vast.domain;

import com.belbelix.sdk.vast.domain.ClickThrough.ClickThroughBuilder;
import com.belbelix.sdk.vast.domain.ClickTracking.ClickTrackingBuilder;
import com.belbelix.sdk.vast.domain.ClickTrackingList.ClickTrackingListBuilder;
import com.belbelix.sdk.vast.domain.CustomClick.CustomClickBuilder;
import com.belbelix.sdk.vast.domain.CustomClickList.CustomClickListBuilder;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class VideoClicks {

    final ClickThrough clickThrough;
    final List<ClickTracking> clickTrackings;
    final List<CustomClick> customClicks;

    private VideoClicks(ClickThrough clickThrough, List<ClickTracking> clickTrackings,
                        List<CustomClick> customClicks) {
        this.clickThrough = clickThrough;
        // These are read-only views over the built lists rather than copies.
        this.clickTrackings = Collections.unmodifiableList(clickTrackings);
        this.customClicks = Collections.unmodifiableList(customClicks);
    }

    VideoClicksBuilder toBuilder() {
        return new VideoClicksBuilder(this);
    }


    static class VideoClicksBuilder {

        private ClickThroughBuilder clickThrough;
        private ClickTrackingListBuilder clickTrackings;
        private CustomClickListBuilder customClicks;

        VideoClicksBuilder() {
            // default constructor
        }

        VideoClicksBuilder(VideoClicks videoClicks) {
            // The click-through may be null, unlike the two lists, which the VideoClicks
            // constructor receives from build() every time.
            clickThrough = videoClicks.clickThrough == null
                    ? null : videoClicks.clickThrough.toBuilder();
            clickTrackings = new ClickTrackingListBuilder(videoClicks.clickTrackings);
            customClicks = new CustomClickListBuilder(videoClicks.customClicks);
        }

        VideoClicksBuilder(XmlPullParser parser)
                throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "VideoClicks");
            // A later ClickThrough replaces an earlier one, while ClickTracking and CustomClick
            // children accumulate in document order.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                final String name = parser.getName();
                if ("ClickThrough".equalsIgnoreCase(name)) {
                    clickThrough = new ClickThroughBuilder(parser);
                } else if ("ClickTracking".equalsIgnoreCase(name)) {
                    addClickTracking(new ClickTrackingBuilder(parser, "ClickTracking"));
                } else if ("CustomClick".equalsIgnoreCase(name)) {
                    addCustomClick(new CustomClickBuilder(parser));
                } else {
                    XmlHelper.skipElement(parser);
                }
            }
        }

        /**
         * Only the late instance's click trackings are appended, after the ones already held; its
         * click-through and custom clicks are ignored. For example, two held trackings plus one
         * late tracking give three.
         */
        VideoClicksBuilder merge(VideoClicks late) {
            if (late.clickTrackings.isEmpty()) {
                return this;
            }

            for (ClickTracking clickTracking : late.clickTrackings) {
                addClickTracking(clickTracking.toBuilder());
            }
            return this;
        }

        VideoClicksBuilder addClickTracking(ClickTrackingBuilder clickTracking) {
            // The list builder is created lazily, so a builder from the no-argument constructor
            // can still accumulate entries.
            if (clickTrackings == null) {
                clickTrackings = new ClickTrackingListBuilder(Collections.<ClickTracking>emptyList());
            }
            clickTrackings.addClickTracking(clickTracking);
            return this;
        }

        /**
         * Uses the same lazy creation as addClickTracking, here for custom clicks.
         */
        VideoClicksBuilder addCustomClick(CustomClickBuilder customClick) {
            if (customClicks == null) {
                customClicks = new CustomClickListBuilder(Collections.<CustomClick>emptyList());
            }
            customClicks.addClick(customClick);
            return this;
        }

        VideoClicks build() {
            // The empty builders are stored back, so later calls see the same list builders.
            if (clickTrackings == null) {
                clickTrackings = new ClickTrackingListBuilder(Collections.<ClickTracking>emptyList());
            }
            if (customClicks == null) {
                customClicks = new CustomClickListBuilder(Collections.<CustomClick>emptyList());
            }
            // A ClickThrough whose create() gives null leaves clickThrough null, the same as an
            // absent element.
            return new VideoClicks(clickThrough == null ? null : (ClickThrough) clickThrough.create(),
                    clickTrackings.build(),
                    customClicks.build());
        }
    }
}
