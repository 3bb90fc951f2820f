/*
 * Parses a VAST Companion element into an immutable Companion and rebuilds existing ones through a
 * Builder. The parsing Builder reads the id and dimension attributes from the start tag, then
 * walks the child elements. It merges static, iframe and HTML resources into one Resource.Builder,
 * collects click trackings and tracking events, and skips unknown children. build checks the
 * result and returns null instead of a Companion when required data is missing, so callers must
 * handle null. Picker lets a caller choose one companion from the valid ones.
 */
package com.belbelix.sdk.vast.domain;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Describes a possible companion ad.
 */
public class Companion {

    /**
     * Null when the id attribute is absent, because it is read straight from the start tag.
     */
    final String id;

    /** Static resource dimensions */
    final int width;
    /**
     * Both width and height are positive for any Companion made by build, which returns null
     * otherwise.
     */
    final int height;

    /** Asset dimensions */
    final Integer assetWidth;
    /**
     * build does not check the asset or expanded sizes, so either may be null.
     */
    final Integer assetHeight;

    /** Expanded dimensions */
    final Integer expandedWidth;
    final Integer expandedHeight;

    final String apiFramework;
    final String adSlotId;
    final Resource resource;
    final String altText;
    final String clickThrough;

    final List<ClickTracking> clickTrackings;
    final List<Tracking> trackingEvents;

    Companion(String id,
              int width,
              int height,
              Integer assetWidth,
              Integer assetHeight,
              Integer expandedWidth,
              Integer expandedHeight,
              String apiFramework,
              String adSlotId,
              Resource resource,
              String altText,
              String clickThrough,
              List<ClickTracking> clickTrackings,
              List<Tracking> trackingEvents) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.assetWidth = assetWidth;
        this.assetHeight = assetHeight;
        this.expandedWidth = expandedWidth;
        this.expandedHeight = expandedHeight;
        this.apiFramework = apiFramework;
        this.adSlotId = adSlotId;
        this.resource = resource;
        this.altText = altText;
        this.clickThrough = clickThrough;
        this.clickTrackings = clickTrackings;
        this.trackingEvents = trackingEvents;
    }

    /**
     * Returns a Builder seeded from this instance, so a changed copy can be built without
     * modifying this Companion.
     */
    Builder newBuilder() {
        return new Builder(this);
    }

    String getResourceUrl() {
        // Depends on resource being non-null, which holds for every instance made by build.
        return resource.url;
    }

    static class Builder {

        private final String id;
        private final Integer width;
        private final Integer height;
        private final Integer assetWidth;
        private final Integer assetHeight;
        private final Integer expandedWidth;
        private final Integer expandedHeight;
        private final String apiFramework;
        private final String adSlotId;
        private Resource.Builder resource;
        private String altText;
        private String clickThrough;
        private ClickTrackingList.ClickTrackingListBuilder clickTrackings;
        private TrackingEventsContainer.TrackingEventsBuilder trackingEvents;

        /**
         * Copies every field and turns the resource, click trackings and tracking events back into
         * builders, so they can be changed before build runs again.
         */
        Builder(Companion companion) {
            this.id = companion.id;
            this.width = companion.width;
            this.height = companion.height;
            this.assetWidth = companion.assetWidth;
            this.assetHeight = companion.assetHeight;
            this.expandedWidth = companion.expandedWidth;
            this.expandedHeight = companion.expandedHeight;
            this.apiFramework = companion.apiFramework;
            this.adSlotId = companion.adSlotId;
            this.resource = companion.resource.toBuilder();
            this.altText = companion.altText;
            this.clickThrough = companion.clickThrough;
            this.clickTrackings = new ClickTrackingList.ClickTrackingListBuilder(companion.clickTrackings);
            this.trackingEvents = new TrackingEventsContainer.TrackingEventsBuilder(companion.trackingEvents);
        }

        /**
         * Expects the parser to be on the Companion start tag, and leaves it on the matching end
         * tag.
         */
        Builder(XmlPullParser parser) throws IOException, XmlPullParserException {

            parser.require(XmlPullParser.START_TAG, null, "Companion");

            id = parser.getAttributeValue(null, "id");
            width = XmlHelper.readIntAttribute(parser, "width");
            height = XmlHelper.readIntAttribute(parser, "height");
            assetWidth = XmlHelper.readIntAttribute(parser, "assetWidth");
            assetHeight = XmlHelper.readIntAttribute(parser, "assetHeight");
            expandedWidth = XmlHelper.readIntAttribute(parser, "expandedWidth");
            expandedHeight = XmlHelper.readIntAttribute(parser, "expandedHeight");
            apiFramework = parser.getAttributeValue(null, "apiFramework");
            adSlotId = parser.getAttributeValue(null, "adSlotID");

            // The loop ends at the first END_TAG it meets, so each branch must consume its child
            // through that child's own end tag. Otherwise the child's end tag would be taken for
            // the Companion's end.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("StaticResource".equalsIgnoreCase(name)) {
                    // All three resource kinds share one Resource.Builder, which is created only
                    // when first needed; if it is still null, build knows no resource appeared at
                    // all.
                    if (resource == null) {
                        resource = new Resource.Builder();
                    }
                    resource.setStaticResource(new StaticResource.Builder(parser));
                } else if ("IFrameResource".equalsIgnoreCase(name)) {
                    if (resource == null) {
                        resource = new Resource.Builder();
                    }
                    resource.setIFrameResource(XmlHelper.readElementText(parser, name));
                } else if ("HTMLResource".equalsIgnoreCase(name)) {
                    if (resource == null) {
                        resource = new Resource.Builder();
                    }
                    resource.setHtmlResource(XmlHelper.readElementText(parser, name));
                } else if ("AltText".equalsIgnoreCase(name)) {
                    altText = XmlHelper.readElementText(parser, name);
                } else if ("CompanionClickThrough".equalsIgnoreCase(name)) {
                    clickThrough = XmlHelper.readElementText(parser, name);
                } else if ("CompanionClickTracking".equalsIgnoreCase(name)) {
                    // Click trackings add up across repeated CompanionClickTracking elements,
                    // while a second TrackingEvents element replaces the first.
                    if (clickTrackings == null) {
                        clickTrackings = new ClickTrackingList.ClickTrackingListBuilder(Collections.<ClickTracking>emptyList());
                    }
                    clickTrackings.addClickTracking(new ClickTracking.ClickTrackingBuilder(parser, name));
                } else if ("TrackingEvents".equalsIgnoreCase(name)) {
                    trackingEvents = new TrackingEventsContainer.TrackingEventsBuilder(parser);
                } else {
                    XmlHelper.skipElement(parser);
                }
            }
        }

        Companion build() {

            // A Companion needs a positive width and height; for example, a width of 0 or a
            // missing height gives null instead of an exception.
            if (width == null || width <= 0
                    || height == null || height <= 0) {
                return null;
            }

            Resource res = resource == null ? null : resource.build();
            // Null if no resource element appeared or if the Resource builder itself returned
            // null.
            if (res == null) {
                return null;
            }

            // Empty defaults let build call both tracking builders even when the element had no
            // tracking children.
            if (clickTrackings == null) {
                clickTrackings = new ClickTrackingList.ClickTrackingListBuilder(Collections.<ClickTracking>emptyList());
            }
            if (trackingEvents == null) {
                trackingEvents = new TrackingEventsContainer.TrackingEventsBuilder();
            }

            return new Companion(id,
                    width,
                    height,
                    assetWidth,
                    assetHeight,
                    expandedWidth,
                    expandedHeight,
                    apiFramework,
                    adSlotId,
                    res,
                    altText,
                    clickThrough,
                    clickTrackings.build(),
                    trackingEvents.build());
        }

    }


    /**
     * A Companion picker determines which companion ad should be shown for this particular Vast
     */
    public interface Picker {

        /**
         * Define a policy to choose the proper companion ad
         *
         * @param companions a collection of companions
         * @return a companion from the ones given, or null
         */
        Companion pick(Collection<Companion> companions);

    }
}
