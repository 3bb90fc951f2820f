/*
 * Assembles what a player needs for one VAST ad: a media model, a flat list of tracking events,
 * and optional companion and icon models, all Parcelable. Processor.prepare derives it from a
 * processed Vast and caller-supplied pickers. Builder rebuilds it with a changed media model
 * through a Setter callback. The parcel form writes and reads the four parts in the same fixed
 * order.
 */
package com.belbelix.sdk.vast.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.belbelix.sdk.vast.util.ParcelUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Keep
public class VastModel implements Parcelable {

    //region fields
    public final VastMediaModel mediaModel;

    /**
     * Read-only; prepare fills it in a fixed order grouped by source.
     */
    public final List<TrackingEvent> trackings;

    public final CompanionAdModel companionAdModel;

    public final IconModel iconModel;
    //endregion

    //region Constructor

    private VastModel(Parcel in) {
        this.mediaModel = ParcelUtils.readParcelable(in, VastMediaModel.CREATOR);
        // createTypedArrayList with TrackingEvent.CREATOR mirrors writeTypedList; both sides must
        // keep the order media, trackings, companion, icon.
        this.trackings = Collections.unmodifiableList(in.createTypedArrayList(TrackingEvent.CREATOR));
        this.companionAdModel = ParcelUtils.readParcelable(in, CompanionAdModel.CREATOR);
        this.iconModel = ParcelUtils.readParcelable(in, IconModel.CREATOR);
    }

    VastModel(VastMediaModel mediaModel, List<TrackingEvent> trackings, CompanionAdModel companionAdModel,
              IconModel icon) {
        this.mediaModel = mediaModel;
        this.trackings = Collections.unmodifiableList(trackings);
        this.companionAdModel = companionAdModel;
        this.iconModel = icon;
    }
    //endregion

    //region Public methods

    public boolean hasCompanionAd() {
        return companionAdModel != null;
    }

    /**
     * False when no media model is held, as when prepare found only a companion.
     */
    public boolean hasVideo() {
        return mediaModel != null;
    }
    //endregion

    //region Parcelable fields and methods

    public static final Creator<VastModel> CREATOR = new VastModelCreator();

    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeParcelable(dest, flags, this.mediaModel);
        dest.writeTypedList(this.trackings);
        ParcelUtils.writeParcelable(dest, flags, this.companionAdModel);
        ParcelUtils.writeParcelable(dest, flags, this.iconModel);
    }

    private static class VastModelCreator implements Creator<VastModel> {

        @Override
        public VastModel createFromParcel(Parcel in) {
            return new VastModel(in);
        }

        @Override
        public VastModel[] newArray(int size) {
            return new VastModel[size];
        }
    }

    //endregion

    //region Processor static methods
    @Keep
    public final static class Processor {

        private Processor() {
        }

        /**
         * Picks one media file across all unfiltered ads, then collects tracking events in a fixed
         * order. First come the linear click-through, the impressions of the linear's InLine, the
         * video click trackings and the linear's own Tracking entries. Icon view and click URLs
         * follow, then companion view and click URLs. Each group gets its own numeric code, and
         * only the click-through entry has its last flag set to true.
         */
        public static VastModel prepare(Vast vast,
                                        MediaFiles.Picker mediaPicker,
                                        Icon.Picker iconPicker,
                                        Companion.Picker companionPicker) {

            MediaFile mediaFile = vast.pickMediaFile(mediaPicker);
            List<TrackingEvent> trackingEvents = new ArrayList<>();

            VastMediaModel vastMediaModel = null;
            if (mediaFile != null) {
                // Only STREAMING delivery maps to the STREAMING status; every other delivery,
                // including a null one, starts as IS_LOADING.
                CacheStatus cacheStatus = mediaFile.delivery == MediaFile.DeliveryType.STREAMING ?
                    new CacheStatus(CacheStatus.Status.STREAMING) :
                    new CacheStatus(CacheStatus.Status.IS_LOADING);
                vastMediaModel = new VastMediaModel(mediaFile, cacheStatus);

                // A media file without a linear parent adds no media tracking events, though its
                // media model is still created.
                if (mediaFile.linear != null) {
                    if (mediaFile.linear.videoClicks != null) {
                        if (mediaFile.linear.videoClicks.clickThrough != null) {
                            trackingEvents.add(new TrackingEvent(1, mediaFile.linear.videoClicks.clickThrough.url, null, true));
                        }
                    }
                    if (mediaFile.linear.inLine != null) {
                        for (Impression impression : mediaFile.linear.inLine.impressions) {
                            trackingEvents.add(new TrackingEvent(2, impression.url, null, false));
                        }
                    }
                    if (mediaFile.linear.videoClicks != null) {
                        for (ClickTracking track : mediaFile.linear.videoClicks.clickTrackings) {
                            trackingEvents.add(new TrackingEvent(3, track.url, null, false));
                        }
                    }
                    if (!mediaFile.linear.trackingEvents.isEmpty()) {
                        for (Tracking tracking : mediaFile.linear.trackingEvents) {
                            trackingEvents.add(TrackingEvent.fromInfo(tracking));
                        }
                    }
                }
            }

            IconModel iconModel;
            // Icons come only from the chosen media file, so without one there is no icon.
            final Icon icon = mediaFile == null ? null : mediaFile.pickIcon(iconPicker);
            if (icon == null) {
                iconModel = null;
            } else {
                iconModel = new IconModel(icon);
            }

            CompanionAdModel companionAdModel;
            // With a media file, the companion is picked from that file; otherwise it is picked
            // from every unfiltered ad of the whole Vast.
            final Companion companion = mediaFile == null ?
                vast.pickCompanion(companionPicker) :
                mediaFile.pickCompanion(companionPicker);
            if (companion == null) {
                companionAdModel = null;
            } else {
                companionAdModel = new CompanionAdModel(companion);
            }

            if (iconModel != null) {
                for (String viewTracking : iconModel.viewTrackingUrls) {
                    trackingEvents.add(new TrackingEvent(4, viewTracking, null, false));
                }
                for (String clickTracking : iconModel.clickTrackingUrls) {
                    trackingEvents.add(new TrackingEvent(5, clickTracking, null, false));
                }
            }

            if (companionAdModel != null) {
                for (String viewTracking : companionAdModel.viewTrackingUrls) {
                    trackingEvents.add(new TrackingEvent(19, viewTracking, null, false));
                }
                for (String clickTracking : companionAdModel.clickTrackingUrls) {
                    trackingEvents.add(new TrackingEvent(6, clickTracking, null, false));
                }
            }

            // Returns null only when there is neither a non-empty media URL nor a companion. For
            // example, no media file but one companion still yields a model with a null media
            // model, so hasVideo is false.
            if (TextUtils.isEmpty(mediaFile == null ? null : mediaFile.url) && companionAdModel == null) {
                return null;
            }

            return new VastModel(vastMediaModel, trackingEvents, companionAdModel, iconModel);
        }
    }
    //endregion

    //region Builder methods and Setter interface
    public static class Builder {

        private VastMediaModel.Builder mediaModelBuilder;
        private List<TrackingEvent> trackings;
        private IconModel iconModel;
        private CompanionAdModel companionAdModel;

        public Builder() {

        }

        /**
         * Shares the model's read-only tracking list and its icon and companion models; only the
         * media model becomes a fresh builder.
         */
        Builder(VastModel model) {
            if (model.mediaModel != null) {
                this.mediaModelBuilder = model.mediaModel.newBuilder();
            }
            this.trackings = model.trackings;
            this.iconModel = model.iconModel;
            this.companionAdModel = model.companionAdModel;
        }

        public VastModel build() {
            // A builder from the no-arg constructor has null trackings, so build returns null for
            // it.
            if (trackings == null) {
                return null;
            }
            // The media model is rebuilt through its own validation, so an empty media URL here
            // gives a null mediaModel.
            return new VastModel(mediaModelBuilder == null ? null : mediaModelBuilder.build(),
                this.trackings,
                this.companionAdModel,
                this.iconModel);
        }

        /**
         * Creates an empty media builder on first use, then stores whatever the setter returns.
         * The setter may edit and return the same builder or swap in another one; returning null
         * drops the media model.
         */
        public Builder setVastMediaModel(Setter<VastMediaModel.Builder> setter) {
            if (this.mediaModelBuilder == null) {
                this.mediaModelBuilder = new VastMediaModel.Builder();
            }
            this.mediaModelBuilder = setter.set(this.mediaModelBuilder);
            return this;
        }
    }

    /**
     * Callback that receives a value and returns the one to keep.
     */
    public interface Setter<T> {

        T set(T value);
    }
    //endregion
}
