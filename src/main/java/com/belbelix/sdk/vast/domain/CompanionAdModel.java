/*
 * Flattens a parsed Companion into a Parcelable value so it can pass between Android components.
 * The value holds the companion's size, resource URL and optional click-through URL, plus the URLs
 * to ping on view and on click.
 */
package com.belbelix.sdk.vast.domain;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belbelix.sdk.vast.util.ParcelUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CompanionAdModel implements Parcelable {

    public final int width;

    public final int height;

    @Nullable
    public final String clickThroughUrl;

    public final String resourceUrl;

    @NonNull
    final List<String> clickTrackingUrls;

    List<String> viewTrackingUrls;

    //region Constructor
    private CompanionAdModel(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them; changing one side without
        // the other misaligns every later field.
        this.width = in.readInt();
        this.height = in.readInt();
        this.resourceUrl = in.readString();
        this.clickThroughUrl = ParcelUtils.readString(in);
        // createStringArrayList mirrors writeStringList, and each rebuilt list is wrapped
        // read-only.
        this.clickTrackingUrls = Collections.unmodifiableList(in.createStringArrayList());
        this.viewTrackingUrls = Collections.unmodifiableList(in.createStringArrayList());
    }

    CompanionAdModel(Companion companion) {
        this.width = companion.width;
        this.height = companion.height;
        this.viewTrackingUrls = new ArrayList<>();
        this.resourceUrl = companion.getResourceUrl();
        // Each Tracking of the companion adds its url in source order; no filtering by event is
        // done here, so every tracking entry becomes a view ping.
        for (Tracking tracking : companion.trackingEvents) {
            this.viewTrackingUrls.add(tracking.url);
        }
        this.clickThroughUrl = companion.clickThrough;
        // Sized to the source list; an empty clickTrackings gives an empty list.
        List<String> urls = new ArrayList<String>(companion.clickTrackings.size());
        for (ClickTracking tracking : companion.clickTrackings) {
            urls.add(tracking.url);
        }
        this.clickTrackingUrls = Collections.unmodifiableList(urls);
    }
    //endregion

    //region Parcelable fields and methods

    public static final Creator<CompanionAdModel> CREATOR = new CompanionAdModelCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(resourceUrl);
        ParcelUtils.writeString(dest, clickThroughUrl);
        dest.writeStringList(clickTrackingUrls);
        dest.writeStringList(viewTrackingUrls);
    }

    private static class CompanionAdModelCreator implements Creator<CompanionAdModel> {

        @Override
        public CompanionAdModel createFromParcel(Parcel in) {
            return new CompanionAdModel(in);
        }

        @Override
        public CompanionAdModel[] newArray(int size) {
            return new CompanionAdModel[size];
        }
    }
    //endregion
}
