/*
 * Parses a VAST Icon element into an immutable Icon and supports rebuilding one through its
 * Builder. The parsing Builder reads the size and timing attributes, then walks the child
 * elements. It puts resources into a shared Resource.Builder, keeps optional click data and
 * collects view-tracking texts, skipping anything else. build returns null for a missing or
 * non-positive size or a missing resource, so callers must expect null. Picker chooses one icon
 * from a collection.
 */
package com.belbelix.sdk.vast.domain;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Icon {

    final int width;
    /**
     * Positive for any Icon made by build.
     */
    final int height;

    final Integer offset;
    /**
     * Read with readTimeAttribute and passed through unchecked, so either may be null.
     */
    final Integer duration;

    final Resource resource;
    /**
     * Null when the element had no IconClicks child.
     */
    final IconClicks clicks;
    final List<String> viewTrackings;

    Icon(int width,
         int height,
         Integer offset,
         Integer duration,
         Resource resource,
         IconClicks clicks,
         List<String> iconViewTrackings) {
        this.width = width;
        this.height = height;
        this.offset = offset;
        this.duration = duration;
        this.resource = resource;
        this.clicks = clicks;
        // Wrapped as read-only, so the list cannot be changed through this field.
        this.viewTrackings = Collections.unmodifiableList(iconViewTrackings);
    }

    Builder newBuilder() {
        return new Builder(this);
    }

    String getResourceUrl() {
        return resource.url;
    }

    static class Builder {

        private final Integer width;
        private final Integer height;

        private final Integer offset;
        private final Integer duration;

        private Resource.Builder resource;
        private IconClicks.IconClicksBuilder clicks;
        private List<String> viewTrackings;

        /**
         * Reached through newBuilder. It copies the view trackings into a new ArrayList, so the
         * builder can add to them without touching the read-only list.
         */
        private Builder(Icon icon) {

            this.width = icon.width;
            this.height = icon.height;
            this.offset = icon.offset;
            this.duration = icon.duration;
            this.resource = icon.resource.toBuilder();
            this.clicks = icon.clicks == null ? null : icon.clicks.toBuilder();
            this.viewTrackings = new ArrayList<String>(icon.viewTrackings);
        }

        Builder(XmlPullParser parser) throws IOException, XmlPullParserException {

            parser.require(XmlPullParser.START_TAG, null, "Icon");

            width = XmlHelper.readIntAttribute(parser, "width");
            height = XmlHelper.readIntAttribute(parser, "height");
            offset = XmlHelper.readTimeAttribute(parser, "offset");
            duration = XmlHelper.readTimeAttribute(parser, "duration");

            // Stops at the first END_TAG, so each branch must consume its child element fully;
            // this leaves the parser on the Icon end tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("StaticResource".equalsIgnoreCase(name)) {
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
                } else if ("IconClicks".equalsIgnoreCase(name)) {
                    clicks = new IconClicks.IconClicksBuilder(parser);
                } else if ("IconViewTracking".equalsIgnoreCase(name)) {
                    // Each IconViewTracking element adds one text entry, in document order.
                    if (viewTrackings == null) {
                        viewTrackings = new ArrayList<String>();
                    }
                    viewTrackings.add(XmlHelper.readElementText(parser, name));
                } else {
                    XmlHelper.skipElement(parser);
                }
            }
        }

        Icon build() {
            // For example, a width of 0 or no height attribute gives null.
            if (width == null || width <= 0
                    || height == null || height <= 0) {
                return null;
            }

            // Makes sure the Icon constructor gets a list to wrap even when there are no view
            // trackings.
            if (viewTrackings == null) {
                viewTrackings = Collections.emptyList();
            }

            final Resource res = resource == null ? null : resource.build();
            // A missing resource also gives null; this is checked after the view-tracking default
            // is set.
            return res == null ? null : new Icon(width,
                                                 height,
                                                 offset,
                                                 duration,
                                                 res,
                                                 clicks == null ? null : clicks.build(),
                                                 viewTrackings);
        }

    }


    public interface Picker {

        /**
         * Define a policy to choose the proper icon
         *
         * @param icons a non-null, non-empty collection of icons
         * @return an icon from the ones given, or null
         */
        Icon pick(Collection<Icon> icons);

    }

}
