/*
 * Groups helpers for lists of MediaFile. They parse a MediaFiles element into builders, build the
 * valid files, and rebuild existing files with a Linear attached. Files that fail to build are
 * dropped without notice. The parsing Builder's build reports "no usable file" as null, not as an
 * empty list. Picker lets a caller choose one file from the result.
 */
package com.belbelix.sdk.vast.domain;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class MediaFiles {

    static List<MediaFile> adaptMediaFiles(List<MediaFile> media, Linear linear) {

        // Each file is rebuilt with the given linear; files whose build returns null are left out,
        // so the result may be shorter than media or even empty.
        final List<MediaFile> result = new ArrayList<MediaFile>(media.size());

        MediaFile.Builder builder;
        MediaFile mf;

        for (MediaFile m : media) {
            builder = m.toBuilder();
            mf = builder.withLinear(linear).build();
            if (mf != null) {
                result.add(mf);
            }
        }

        return result;
    }


    static class Builder {

        private List<MediaFile.Builder> mediaFiles;

        /**
         * Turns already built files back into builders, keeping their order.
         */
        Builder(List<MediaFile> media) {
            mediaFiles = new ArrayList<MediaFile.Builder>(media.size());
            for (MediaFile mediaFile : media) {
                mediaFiles.add(mediaFile.toBuilder());
            }
        }

        Builder(XmlPullParser parser) throws IOException, XmlPullParserException {

            parser.require(XmlPullParser.START_TAG, null, "MediaFiles");

            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                if ("MediaFile".equalsIgnoreCase(parser.getName())) {
                    // The list is created only once a MediaFile child is seen, so a MediaFiles
                    // element without one builds to null.
                    if (mediaFiles == null) {
                        mediaFiles = new ArrayList<MediaFile.Builder>();
                    }

                    mediaFiles.add(new MediaFile.Builder(parser));
                } else {
                    XmlHelper.skipElement(parser);
                }

            }
        }

        List<MediaFile> build() {
            if (mediaFiles == null || mediaFiles.isEmpty()) {
                return null;
            }

            final List<MediaFile> mf = new ArrayList<MediaFile>(mediaFiles.size());
            for (MediaFile.Builder builder : mediaFiles) {
                final MediaFile mediaFile = builder.build();
                if (mediaFile != null) {
                    mf.add(mediaFile);
                }
            }

            // For example, three parsed files of which two fail to build give a one-element list;
            // if all three fail, the result is null.
            return mf.isEmpty() ? null : mf;
        }


    }


    /** Picks the best match amongst a list of MediaFiles */
    public interface Picker {

        /**
         * Defines a policy to choose the appropriate MediaFile
         *
         * @param mediaFiles a non null, non empty list of MediaFiles
         * @return a MediaFile from the ones given, or null
         */
        MediaFile pickMediaFile(List<MediaFile> mediaFiles);

    }

}
