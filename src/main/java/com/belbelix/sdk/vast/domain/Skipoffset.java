/*
 * Decides when a skip or tracking point has been passed during playback. The SkipoffsetBuilder
 * parses an offset string either as an hh:mm:ss[.mmm] time, stored as milliseconds in a
 * TimeOffset, or as a percentage, stored in a PercentOffset. Anything else leaves no offset, and
 * build then returns null. isReached forwards the current duration and position to whichever
 * Offset was parsed, and the object can travel through a Parcel, with each Offset writing its
 * single value.
 */
package com.belbelix.sdk.vast.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.regex.Pattern;

class Skipoffset implements Parcelable {

    private final Offset offset;

    private Skipoffset(Parcel parcel) {
        // writeParcelable stores the concrete class name, so reading resolves the matching
        // TimeOffset or PercentOffset CREATOR through this class loader.
        offset = parcel.readParcelable(Offset.class.getClassLoader());
    }

    private Skipoffset(Offset offset) {
        this.offset = offset;
    }

    SkipoffsetBuilder newParser() {
        return new SkipoffsetBuilder(this);
    }

    /**
     * build creates instances only with a non-null offset.
     */
    public boolean isReached(int duration, int position) {
        return offset.isReached(duration, position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(offset, flags);
    }

    public static final Parcelable.Creator<Skipoffset> CREATOR = new TrackingOffsetCreator();

    private static class TrackingOffsetCreator implements Parcelable.Creator<Skipoffset> {

        @Override
        public Skipoffset createFromParcel(Parcel source) {
            return new Skipoffset(source);
        }

        @Override
        public Skipoffset[] newArray(int size) {
            return new Skipoffset[size];
        }
    }

    static class SkipoffsetBuilder {

        private static final Pattern TIME_PATTERN = Pattern.compile("\\d{2}:\\d{2}:\\d{2}(\\.\\d{3})?");
        /**
         * Accepts one or two digits or exactly 100, followed by %, such as "5%" or "100%"; "101%"
         * does not match.
         */
        private static final Pattern PERCENT_PATTERN = Pattern.compile("((\\d{1,2})|(100))%");
        private Offset offset;

        public SkipoffsetBuilder(Skipoffset skipoffset) {
            this.offset = skipoffset.offset;
        }

        /* constructor */ SkipoffsetBuilder(String offset) {
            // Empty or unmatched strings leave offset null, so build returns null rather than
            // throwing.
            if (TextUtils.isEmpty(offset)) {
                return;
            }
            if (TIME_PATTERN.matcher(offset).matches()) {
                this.offset = parseTime(offset);
            } else if (PERCENT_PATTERN.matcher(offset).matches()) {
                // "25%" becomes 25.0f once the percent sign is stripped.
                this.offset = new PercentOffset(Float.parseFloat(offset.replace("%", "")));
            }
        }

        /**
         * Example: "00:01:05.500" gives 0 + 60000 + 5500 = 65500 ms; the seconds part is parsed as
         * a float so that the optional fraction is kept.
         */
        private static TimeOffset parseTime(String offset) {
            final String[] split = offset.split(":");
            if (split.length != 3) {
                return null;
            }
            int millis = 0;
            millis += Integer.parseInt(split[0]) * 60 * 60 * 1000;
            millis += Integer.parseInt(split[1]) * 60 * 1000;
            millis += (int) (Float.parseFloat(split[2]) * 1000);
            return new TimeOffset(millis);
        }

        Skipoffset build() {
            return offset == null ? null : new Skipoffset(this.offset);
        }

    }

    interface Offset extends Parcelable {

        boolean isReached(int duration, int position);
    }

    private static class PercentOffset implements Offset {

        private final float percent;

        private PercentOffset(float percent) {
            this.percent = percent;
        }

        /* constructor */ PercentOffset(Parcel parcel) {
            percent = parcel.readFloat();
        }

        @Override
        public boolean isReached(int duration, int position) {
            // Progress is an integer percentage compared strictly: with duration 40000, position
            // 10000 gives 25, which is not above 25%, while position 10400 gives 26 and is.
            // duration must be non-zero, or the integer division throws.
            return position * 100 / duration > percent;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(percent);
        }

        public static final Parcelable.Creator<PercentOffset> CREATOR = new PercentOffsetCreator();

        private static class PercentOffsetCreator implements Parcelable.Creator<PercentOffset> {

            @Override
            public PercentOffset createFromParcel(Parcel source) {
                return new PercentOffset(source);
            }

            @Override
            public PercentOffset[] newArray(int size) {
                return new PercentOffset[size];
            }
        }
    }

    private static class TimeOffset implements Offset {

        private final int millis;

        private TimeOffset(int millis) {
            this.millis = millis;
        }

        /* constructor */ TimeOffset(Parcel parcel) {
            millis = parcel.readInt();
        }

        @Override
        public boolean isReached(int duration, int position) {
            // Duration is ignored and position is compared directly with the millisecond offset,
            // so it must be in milliseconds; equality does not count as reached.
            return position > millis;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(millis);
        }

        public static final Parcelable.Creator<TimeOffset> CREATOR = new TimeOffsetCreator();

        private static class TimeOffsetCreator implements Parcelable.Creator<TimeOffset> {

            @Override
            public TimeOffset createFromParcel(Parcel source) {
                return new TimeOffset(source);
            }

            @Override
            public TimeOffset[] newArray(int size) {
                return new TimeOffset[size];
            }
        }
    }
}
