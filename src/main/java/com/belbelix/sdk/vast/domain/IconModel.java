/*
 * Captures a picked Icon as a Parcelable value: its size, its offset, its resource URL, the URLs
 * to ping when shown, and an optional click-through with its click-tracking URLs. The icon
 * constructor resolves missing values to defaults. The Parcel constructor reads fields back in the
 * order writeToParcel writes them.
 */
package com.belbelix.sdk.vast.domain;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.belbelix.sdk.vast.util.ParcelUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IconModel implements Parcelable {

    //region fields

    public final int width;

    public final int height;

    public final int offset;

    public final String resourceUrl;

    public final List<String> viewTrackingUrls;

    @Nullable
    public final String clickThroughUrl;

    public final List<String> clickTrackingUrls;

    //endregion

    //region Constructor

    private IconModel(Parcel in) {
        // Read order must match writeToParcel field for field: width, height, offset, resource
        // URL, view list, click-through, click list.
        this.width = in.readInt();
        this.height = in.readInt();
        this.offset = in.readInt();
        this.resourceUrl = in.readString();
        this.viewTrackingUrls = Collections.unmodifiableList(in.createStringArrayList());
        this.clickThroughUrl = ParcelUtils.readString(in);
        this.clickTrackingUrls = Collections.unmodifiableList(in.createStringArrayList());
    }

    IconModel(Icon icon) {
        this.width = icon.width;
        this.height = icon.height;
        // A missing offset becomes 0, so a null offset and an explicit 0 look the same afterwards.
        this.offset = (icon.offset != null) ? icon.offset : 0;
        this.resourceUrl = icon.getResourceUrl();
        // A read-only view over the icon's own list rather than a copy.
        this.viewTrackingUrls = Collections.unmodifiableList(icon.viewTrackings);
        // Without a clicks element there is no click-through, and the click-tracking list is an
        // empty immutable list, so callers can iterate it without a null check.
        if (icon.clicks != null) {
            this.clickThroughUrl = icon.clicks.clickThrough;
            // One URL per ClickTracking, kept in source order.
            List<String> urls = new ArrayList<String>(icon.clicks.clickTrackings.size());
            for (ClickTracking tracking : icon.clicks.clickTrackings) {
                urls.add(tracking.url);
            }
            this.clickTrackingUrls = Collections.unmodifiableList(urls);
        } else {
            this.clickThroughUrl = null;
            this.clickTrackingUrls = Collections.emptyList();
        }
    }
    //endregion

    //region Parcelable fields and methods

    public static final Creator<IconModel> CREATOR = new IconModelCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.offset);
        dest.writeString(this.resourceUrl);
        dest.writeStringList(this.viewTrackingUrls);
        ParcelUtils.writeString(dest, this.clickThroughUrl);
        dest.writeStringList(this.clickTrackingUrls);
    }

    private static class IconModelCreator implements Creator<IconModel> {

        @Override
        public IconModel createFromParcel(Parcel in) {
            return new IconModel(in);
        }

        @Override
        public IconModel[] newArray(int size) {
            return new IconModel[size];
        }
    }

    //endregion

}
