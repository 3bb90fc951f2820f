/*
 * Holds one VAST media file. The Builder reads a MediaFile element's attributes and its text URL
 * from an XmlPullParser, and build turns them into an immutable MediaFile, or null when a required
 * value is missing. The Linear that owns the file is not read from XML; it is attached with
 * withLinear before build. The companion, icon and click-through lookups delegate to that Linear
 * and yield null when none was attached.
 */
package com.belbelix.sdk.vast.domain;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MediaFile {

    final String id;
    final DeliveryType delivery;
    final String url;
    public final String type;
    public final int width;
    public final int height;
    /**
     * Owning linear creative; may be null, and then each lookup method below returns null.
     */
    final Linear linear;

    private final Integer bitrate;
    private final Boolean scalable;
    private final Boolean maintainAspectRatio;

    MediaFile(
            String id,
            DeliveryType delivery,
            String type,
            Integer bitrate,
            int width,
            int height,
            Boolean scalable,
            Boolean maintainAspectRatio,
            String url,
            Linear linear
    ) {
        this.id = id;
        this.delivery = delivery;
        this.url = url;
        this.type = type;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.scalable = scalable;
        this.maintainAspectRatio = maintainAspectRatio;
        this.linear = linear;
    }

    Companion pickCompanion(Companion.Picker picker) {
        return linear != null ? linear.pickCompanion(picker) : null;
    }

    Icon pickIcon(Icon.Picker picker) {
        return linear != null ? linear.pickIcon(picker) : null;
    }

    /**
     * Walks linear, its video clicks and the click-through in turn, returning null at the first
     * missing link instead of throwing.
     */
    String videoClickThroughUrl() {
        return linear != null &&
                linear.videoClicks != null &&
                linear.videoClicks.clickThrough != null ?
                linear.videoClicks.clickThrough.url : null;
    }

    Builder toBuilder() {
        return new Builder(this);
    }

    static class Builder {

        private final String id;
        private final DeliveryType delivery;
        private final String url;
        private final String type;
        private final Integer bitrate;
        private final Integer width;
        private final Integer height;
        private final Boolean scalable;
        private final Boolean maintainAspectRatio;
        private Linear linear;

        /**
         * Copies every parsed value except linear, so a MediaFile rebuilt from this builder has no
         * Linear until withLinear is called.
         */
        private Builder(MediaFile mediaFile) {
            id = mediaFile.id;
            delivery = mediaFile.delivery;
            type = mediaFile.type;
            bitrate = mediaFile.bitrate;
            width = mediaFile.width;
            height = mediaFile.height;
            scalable = mediaFile.scalable;
            maintainAspectRatio = mediaFile.maintainAspectRatio;
            url = mediaFile.url;
        }

        Builder(XmlPullParser parser) throws IOException, XmlPullParserException {

            // Attributes are read while the parser still sits on the start tag, because
            // getAttributeValue only answers there; readText then moves on, and the closing
            // require checks that it stopped at the matching end tag.
            parser.require(XmlPullParser.START_TAG, null, "MediaFile");
            id = parser.getAttributeValue(null, "id");
            // A missing or unknown delivery value becomes null here, which later makes build
            // return null.
            delivery = DeliveryType.fromString(parser.getAttributeValue(null, "delivery"));
            type = parser.getAttributeValue(null, "type");
            bitrate = XmlHelper.readIntAttribute(parser, "bitrate");
            width = XmlHelper.readIntAttribute(parser, "width");
            height = XmlHelper.readIntAttribute(parser, "height");
            scalable = XmlHelper.readBooleanAttribute(parser, "scalable");
            maintainAspectRatio = XmlHelper.readBooleanAttribute(parser, "maintainAspectRatio");
            url = XmlHelper.readText(parser);
            parser.require(XmlPullParser.END_TAG, null, "MediaFile");
        }

        public Builder withLinear(Linear linear) {
            this.linear = linear;
            return this;
        }

        /**
         * Returns null rather than throwing when url, delivery, type, width or height is absent;
         * id, bitrate, scalable and maintainAspectRatio may stay null.
         */
        MediaFile build() {

            if (url == null) {
                return null;
            }

            if (delivery == null) {
                return null;
            }

            if (type == null) {
                return null;
            }

            if (width == null) {
                return null;
            }

            if (height == null) {
                return null;
            }

            return new MediaFile(
                    id,
                    delivery,
                    type,
                    bitrate,
                    width,
                    height,
                    scalable,
                    maintainAspectRatio,
                    url,
                    linear
            );
        }
    }


    enum DeliveryType {
        STREAMING, PROGRESSIVE;

        /**
         * Matches case-insensitively, so "Progressive" yields PROGRESSIVE; null or any other
         * string gives null.
         */
        public static DeliveryType fromString(String value) {
            for (DeliveryType deliveryType : DeliveryType.values()) {
                if (deliveryType.name().equalsIgnoreCase(value)) {
                    return deliveryType;
                }
            }
            return null;
        }
    }
}
