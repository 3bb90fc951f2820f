/*
 * Runtime form of a VAST tracking entry. fromInfo maps a parsed Tracking's type to a numeric event
 * code, triggered is a public flag set from outside, and shouldFire and matches decide whether the
 * URL is due. As a Parcelable it can be passed through an Android Parcel, with the parcel
 * constructor reading fields in exactly the order writeToParcel writes them.
 */
package com.belbelix.sdk.vast.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class TrackingEvent implements Parcelable {

    public static final Creator<TrackingEvent> CREATOR = new TrackingEventCreator();
    public final int eventCode;
    public final String trackingUrl;
    public final Skipoffset offset;
    private final boolean disabled;
    /**
     * The flag is mutable and written to the parcel, so a triggered state survives a round trip.
     */
    public boolean triggered;

    TrackingEvent(int eventCode, String trackingUrl, Skipoffset offset, boolean disabled) {
        this.eventCode = eventCode;
        this.trackingUrl = trackingUrl;
        this.offset = offset;
        this.disabled = disabled;
    }

    /**
     * The read order must match writeToParcel: an int, a string, a parcelable, then the two flag
     * bytes. Any mismatch corrupts every later field.
     */
    private TrackingEvent(Parcel in) {
        eventCode = in.readInt();
        trackingUrl = in.readString();
        offset = in.readParcelable(Skipoffset.class.getClassLoader());
        disabled = in.readByte() != 0;
        triggered = in.readByte() != 0;
    }

    /**
     * Maps a tracking type to its event code: 7..17 in declaration order, SKIP gives 18, MUTE and
     * UNMUTE give 20 and 21. The other codes: 1 click-through (disabled), 2 impression, 3 click,
     * 4/5 icon view/click, 6/19 companion click/view (VastModel.Processor).
     */
    private static int eventCodeOf(TrackingEventType type) {
        switch (type) {
            case CREATIVE_VIEW:
                return 7;
            case START:
                return 8;
            case FIRST_QUARTILE:
                return 9;
            case MID_POINT:
                return 10;
            case THIRD_QUARTILE:
                return 11;
            case COMPLETE:
                return 12;
            case PAUSE:
                return 13;
            case RESUME:
                return 14;
            case CLOSE:
                return 15;
            case CLOSE_LINEAR:
                return 16;
            case PROGRESS:
                return 17;
            case MUTE:
                return 20;
            case UNMUTE:
                return 21;
            default:
                return -1;
            // SKIP breaks out of the switch to the return below, giving 18, while the default case
            // above it yields -1 for types with no code.
            case SKIP:
                break;
        }
        return 18;
    }

    public boolean shouldFire() {
        // True only after triggered is set and only for an enabled event; fromInfo always creates
        // enabled events.
        return !this.disabled && this.triggered;
    }

    public boolean matches(int playhead, int duration) {
        // An event without an offset matches at any playhead; otherwise Skipoffset decides from
        // the playhead and duration.
        return this.offset == null || this.offset.isReached(playhead, duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.eventCode);
        dest.writeString(this.trackingUrl);
        dest.writeParcelable(this.offset, flags);
        dest.writeByte((byte) (this.disabled ? 1 : 0));
        dest.writeByte((byte) (this.triggered ? 1 : 0));
    }

    public static TrackingEvent fromInfo(Tracking trackingInfo) {
        int eventCode = eventCodeOf(trackingInfo.event);
        // Types with no code give null, so callers converting a list must skip nulls.
        if (eventCode == -1) {
            return null;
        }
        return new TrackingEvent(eventCode, trackingInfo.url, trackingInfo.offset, false);
    }

    private static class TrackingEventCreator implements Parcelable.Creator<TrackingEvent> {
        @Override
        public TrackingEvent createFromParcel(Parcel source) {
            return new TrackingEvent(source);
        }

        @Override
        public TrackingEvent[] newArray(int size) {
            return new TrackingEvent[size];
        }
    }
}
