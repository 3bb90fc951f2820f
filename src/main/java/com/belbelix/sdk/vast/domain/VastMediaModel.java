/*
 * Holds the media URL chosen for playback, an optional click-through URL and the media's cache
 * status, and can be sent through a Parcel. Its Builder is the validating path, and parcel reading
 * goes through it. There, an empty URL ends in null and a missing cache status becomes STREAMING.
 */
package com.belbelix.sdk.vast.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belbelix.sdk.vast.util.ParcelUtils;

public class VastMediaModel implements Parcelable {

    //region fields

    @NonNull
    public final String mediaUrl;

    @Nullable
    public final String videoClickThroughUrl;

    @NonNull
    public final CacheStatus cacheStatus;

    //endregion

    //region Constructor
    VastMediaModel(MediaFile mediaFile, CacheStatus cacheStatus) {
        // Takes the URL and click-through from the media file; this path does not check for an
        // empty URL.
        this(mediaFile.url, mediaFile.videoClickThroughUrl(), cacheStatus);
    }

    VastMediaModel(String mediaUrl, @Nullable String clickUrl, CacheStatus cacheStatus) {
        this.mediaUrl = mediaUrl;
        this.videoClickThroughUrl = clickUrl;
        this.cacheStatus = cacheStatus;
    }
    //endregion

    //region Public methods

    public boolean isVastEventSubscriberRequired() {
        // Only STREAMING and LOADED need no subscriber; any other status, such as IS_LOADING,
        // returns true.
        return !(cacheStatus.status == CacheStatus.Status.STREAMING ||
            cacheStatus.status == CacheStatus.Status.LOADED);
    }
    //endregion

    //region Parcelable fields and methods

    public static final Creator<VastMediaModel> CREATOR = new VastMediaModelCreator();

    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the private Builder(Parcel) constructor, which reads the
        // click-through and cache status back through the matching ParcelUtils helpers.
        dest.writeString(mediaUrl);
        ParcelUtils.writeString(dest, videoClickThroughUrl);
        ParcelUtils.writeParcelable(dest, flags, cacheStatus);
    }

    private static class VastMediaModelCreator implements Creator<VastMediaModel> {

        @Override
        public VastMediaModel createFromParcel(Parcel in) {
            // Because this goes through the Builder, a parcel with an empty media URL produces
            // null rather than a model.
            return new Builder(in).build();
        }

        @Override
        public VastMediaModel[] newArray(int size) {
            return new VastMediaModel[size];
        }
    }

    //endregion

    //region Builder methods
    public static class Builder {

        private String mediaUrl;
        private String videoClickThroughUrl;
        private CacheStatus cacheStatus;

        Builder() {

        }

        private Builder(Parcel in) {
            this.mediaUrl = in.readString();
            this.videoClickThroughUrl = ParcelUtils.readString(in);
            this.cacheStatus = ParcelUtils.readParcelable(in, CacheStatus.CREATOR);
        }

        /**
         * Copies all three fields; the cache status object is shared, not duplicated.
         */
        Builder(VastMediaModel model) {
            this.mediaUrl = model.mediaUrl;
            this.videoClickThroughUrl = model.videoClickThroughUrl;
            this.cacheStatus = model.cacheStatus;
        }

        public VastMediaModel build() {
            // TextUtils.isEmpty treats both null and an empty string as missing.
            if (TextUtils.isEmpty(mediaUrl)) {
                return null;
            }
            // The default is stored in the builder's own field, so a later build on the same
            // builder keeps STREAMING unless setCacheStatus is called.
            if (cacheStatus == null) {
                cacheStatus = new CacheStatus(CacheStatus.Status.STREAMING);
            }
            return new VastMediaModel(mediaUrl, videoClickThroughUrl, cacheStatus);
        }

        public Builder setCacheStatus(CacheStatus cacheStatus) {
            this.cacheStatus = cacheStatus;
            return this;
        }

        public Builder setMediaUrl(String mediaUrl) {
            this.mediaUrl = mediaUrl;
            return this;
        }

        public Builder setVideoClickThroughUrl(String videoClickThroughUrl) {
            this.videoClickThroughUrl = videoClickThroughUrl;
            return this;
        }
    }
    //endregion
}
