/*
 * Models a linear video creative: media files, tracking events, optional video clicks and skip
 * offset, icons, and an optional reference to the InLine that owns it. LinearBuilder reads the
 * Linear element or copies an existing Linear. mergeWrapper adds the tracking, clicks and icons
 * carried by a wrapper ad. buildLinear refuses to produce a Linear without media files.
 * pickCompanion and pickIcon let the caller choose a companion from the owning ad and an icon from
 * this creative.
 */
package com.belbelix.sdk.vast.domain;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class Linear extends BaseCreative implements Creative2 {

    @Nullable
    final Skipoffset skipoffset;
    @Nullable
    final InLine inLine;
    @NonNull
    final List<MediaFile> mediaFiles;
    @NonNull
    final List<Tracking> trackingEvents;
    @Nullable
    final VideoClicks videoClicks;
    @NonNull
    final List<Icon> icons;

    Linear(String id, String adId, Integer sequence, Skipoffset skipoffset, @NonNull List<MediaFile> mediaFiles, @NonNull List<Tracking> trackingEvents, @Nullable VideoClicks videoClicks, @NonNull List<Icon> icons, InLine inLine) {
        super(id, sequence, adId);
        this.skipoffset = skipoffset;
        this.inLine = inLine;
        this.trackingEvents = Collections.unmodifiableList(trackingEvents);
        this.videoClicks = videoClicks;
        this.icons = Collections.unmodifiableList(icons);
        // Runs last, after the other fields are set, because this Linear is handed to
        // MediaFiles.adaptMediaFiles along with the files.
        this.mediaFiles = Collections.unmodifiableList(MediaFiles.adaptMediaFiles(mediaFiles, this));
    }

    /**
     * Delegates to the owning InLine, so the choice spans every creative of the ad. The result is
     * null when no InLine is set, as for a Linear built straight from the parser before
     * CreativeList2.bindCreatives.
     */
    public Companion pickCompanion(@Nullable Companion.Picker picker) {
        if (inLine != null) {
            return inLine.pickCompanion(picker);
        }
        return null;
    }

    /**
     * The picker chooses when one is given; otherwise the first icon is returned. With no icons
     * the result is null even if a picker is given.
     */
    @Nullable
    public Icon pickIcon(@Nullable Icon.Picker picker) {
        if (!icons.isEmpty()) {
            if (picker != null) {
                return picker.pick(icons);
            }
            return icons.get(0);
        }
        return null;
    }

    LinearBuilder toBuilder() {
        return new LinearBuilder(this);
    }

    @NonNull
    @Override
    public List<MediaFile> getMediaFiles() {
        return mediaFiles;
    }

    @NonNull
    @Override
    public List<Companion> getCompanions() {
        // A linear creative reports no companions of its own; companions are reached through
        // pickCompanion.
        return Collections.emptyList();
    }


    static class LinearBuilder extends BaseCreativeBuilder {
        @Nullable
        private final Skipoffset.SkipoffsetBuilder skipoffset;
        @Nullable
        private MediaFiles.Builder mediaFiles;
        @Nullable
        private TrackingEventsContainer.TrackingEventsBuilder trackingEvents;
        @Nullable
        private VideoClicks.VideoClicksBuilder videoClicks;
        @Nullable
        private IconList.IconListBuilder icons;
        private InLine inLine;

        private LinearBuilder(Linear linear) {
            super(linear);
            // Optional parts that are null stay null, and the lists are rebuilt as builders so
            // that a copy can be extended and built again.
            this.skipoffset = linear.skipoffset == null ? null : linear.skipoffset.newParser();
            this.mediaFiles = new MediaFiles.Builder(linear.mediaFiles);
            this.trackingEvents = new TrackingEventsContainer.TrackingEventsBuilder(linear.trackingEvents);
            this.videoClicks = linear.videoClicks == null ? null : linear.videoClicks.toBuilder();
            this.icons = new IconList.IconListBuilder(linear.icons);
        }

        LinearBuilder(XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "Linear");


            // The skip offset builder is always created, even when the attribute is absent, in
            // which case it receives null.
            skipoffset = new Skipoffset.SkipoffsetBuilder(parser.getAttributeValue(null, "skipoffset"));
            // The loop stops at the first END_TAG, so it relies on each child builder and
            // skipElement consuming a whole element.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("MediaFiles".equalsIgnoreCase(name)) {
                    mediaFiles = new MediaFiles.Builder(parser);
                } else if ("TrackingEvents".equalsIgnoreCase(name)) {
                    trackingEvents = new TrackingEventsContainer.TrackingEventsBuilder(parser);
                } else if ("VideoClicks".equalsIgnoreCase(name)) {
                    videoClicks = new VideoClicks.VideoClicksBuilder(parser);
                } else if ("Icons".equalsIgnoreCase(name)) {
                    icons = new IconList.IconListBuilder(parser);
                } else {
                    XmlHelper.skipElement(parser);
                }
            }
        }

        LinearBuilder builder() {
            return this;
        }

        /**
         * Appends the wrapper's tracking events and icons after this creative's own, and merges
         * the wrapper's video clicks into this creative's, creating any missing builder first. A
         * video clicks builder is created even when this creative had none, so merge always has a
         * target.
         */
        LinearBuilder mergeWrapper(LinearCreative linearCreative) {
            if (!linearCreative.trackingEvents.isEmpty()) {
                if (trackingEvents == null) {
                    trackingEvents = new TrackingEventsContainer.TrackingEventsBuilder();
                }
                for (Tracking tracking : linearCreative.trackingEvents) {
                    trackingEvents.addTracking(tracking.toBuilder());
                }
            }

            if (videoClicks == null) {
                videoClicks = new VideoClicks.VideoClicksBuilder();
            }
            videoClicks.merge(linearCreative.videoClicks);

            if (!linearCreative.icons.isEmpty()) {
                if (icons == null) {
                    icons = new IconList.IconListBuilder(Collections.<Icon>emptyList());
                }
                for (Icon icon : linearCreative.icons) {
                    icons.addIcon(icon.newBuilder());
                }
            }

            return this;
        }

        LinearBuilder setInLine(InLine inLine) {
            this.inLine = inLine;
            return this;
        }

        protected Linear buildLinear(String id, Integer sequence, String adId) {
            // No media files, whether the builder is missing or builds null or an empty list,
            // means no Linear.
            @Nullable List<MediaFile> mediaFiles = this.mediaFiles == null ? null : this.mediaFiles.build();
            if (mediaFiles == null || mediaFiles.isEmpty()) {
                return null;
            }
            // These defaults keep the trackingEvents and icons lists non-null, as the Linear
            // fields require.
            if (trackingEvents == null) {
                trackingEvents = new TrackingEventsContainer.TrackingEventsBuilder();
            }
            if (icons == null) {
                icons = new IconList.IconListBuilder();
            }
            // The arguments go in the order id, adId, sequence, matching the Linear constructor
            // rather than this method's parameters.
            return new Linear(id, adId, sequence,
                    skipoffset == null ? null : skipoffset.build(),
                    mediaFiles,
                    trackingEvents.build(),
                    videoClicks == null ? null : videoClicks.build(),
                    icons.build(),
                    inLine
            );
        }

        @Override
        BaseCreativeBuilder self() {
            return this.builder();
        }

        @Override
        protected BaseCreative build(String id, Integer sequence, String adId) {
            return buildLinear(id, sequence, adId);
        }
    }
}
