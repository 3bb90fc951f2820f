/*
 * Picks the playable media file closest in pixel area to the device screen. It sorts the given
 * list in place by distance from the screen area. It then returns the first file whose type
 * matches a supported video pattern, or null if none does.
 */
package com.belbelix.sdk.vast.domain;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.annotation.Keep;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@Keep
public class MediaPicker implements MediaFiles.Picker {

    /**
     * matches needs the whole type to fit the pattern. The video/ prefix is case-sensitive, and
     * the type must end in one of the listed names, matched without regard to case. For example,
     * video/MP4 and video/x-matroska pass, but video/mp4;codecs=x does not.
     */
    private static final String SUPPORTED_VIDEO_TYPE_REGEX = "video/.*(?i)(mp4|3gpp|mp2t|webm|matroska)";
    private final int deviceArea;

    public MediaPicker(Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.deviceArea = metrics.widthPixels * metrics.heightPixels;
    }

    @Override
    public MediaFile pickMediaFile(List<MediaFile> mediaFiles) {

        // Sorts the caller's own list. Collections.sort is stable, so files at equal distance keep
        // their input order.
        Collections.sort(mediaFiles, new AreaComparator());

        for (MediaFile mediaFile : mediaFiles) {
            final boolean shouldChoose = mediaFile.type.matches(SUPPORTED_VIDEO_TYPE_REGEX);
            if (shouldChoose) {
                return mediaFile;
            }
        }

        return null;
    }


    /**
     * An inner class so it can read deviceArea; it orders the files closest to the screen area
     * first.
     */
    private class AreaComparator implements Comparator<MediaFile> {

        int compareByAreaDistance(MediaFile m1, MediaFile m2) {

            final int a1 = m1.width * m1.height;
            final int a2 = m2.width * m2.height;

            final int distanceA1 = Math.abs(a1 - deviceArea);
            final int distanceA2 = Math.abs(a2 - deviceArea);

            if (distanceA1 < distanceA2) {
                return -1;
            } else if (distanceA1 == distanceA2) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int compare(MediaFile lhs, MediaFile rhs) {
            return compareByAreaDistance(lhs, rhs);
        }

    }

}
