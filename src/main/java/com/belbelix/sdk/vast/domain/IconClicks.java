/*
 * Holds an icon's click-through URL and the list of its click-tracking entries. The builder is
 * filled from an IconClicks element, from an existing instance, or piece by piece through
 * addClickTracking. build produces nothing without a click-through, while the tracking list
 * defaults to empty.
 */
package com.belbelix.sdk.vast.domain;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class IconClicks {
    @Nullable
    final String clickThrough;
    @NonNull
    final List<ClickTracking> clickTrackings;

    IconClicks(@Nullable String clickThrough, @NonNull List<ClickTracking> clickTrackings) {
        this.clickThrough = clickThrough;
        // The list is wrapped as unmodifiable so the built object cannot be changed through it.
        this.clickTrackings = Collections.unmodifiableList(clickTrackings);
    }

    IconClicksBuilder toBuilder() {
        return new IconClicksBuilder(this);
    }

    static class IconClicksBuilder {
        @Nullable
        private String clickThrough;
        @Nullable
        private ClickTrackingList.ClickTrackingListBuilder clickTrackings;

        IconClicksBuilder() {
        }

        IconClicksBuilder(IconClicks iconClicks) {
            clickThrough = iconClicks.clickThrough;
            clickTrackings = new ClickTrackingList.ClickTrackingListBuilder(iconClicks.clickTrackings);
        }

        /**
         * Expects the parser on the IconClicks start tag. If IconClickThrough appears more than
         * once, the last one wins, while each IconClickTracking is appended in document order.
         */
        IconClicksBuilder(XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "IconClicks");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("IconClickThrough".equalsIgnoreCase(name)) {
                    clickThrough = XmlHelper.readElementText(parser, name);
                } else if ("IconClickTracking".equalsIgnoreCase(name)) {
                    addClickTracking(new ClickTracking.ClickTrackingBuilder(parser, name));
                } else {
                    XmlHelper.skipElement(parser);
                }
            }
        }

        /**
         * The tracking list builder is created lazily from an empty list, so tracking can be added
         * whether or not the builder came from parsed XML.
         */
        IconClicksBuilder addClickTracking(ClickTracking.ClickTrackingBuilder builder) {
            if (clickTrackings == null) {
                clickTrackings = new ClickTrackingList.ClickTrackingListBuilder(Collections.<ClickTracking>emptyList());
            }
            clickTrackings.addClickTracking(builder);

            return this;
        }

        /**
         * For example, an IconClicks element with two IconClickTracking entries but no
         * IconClickThrough builds to null, and the two trackings are discarded.
         */
        @Nullable
        IconClicks build() {
            if (clickThrough == null) {
                return null;
            }
            if (clickTrackings == null) {
                clickTrackings = new ClickTrackingList.ClickTrackingListBuilder(Collections.<ClickTracking>emptyList());
            }
            return new IconClicks(clickThrough, clickTrackings.build());
        }


    }
}
