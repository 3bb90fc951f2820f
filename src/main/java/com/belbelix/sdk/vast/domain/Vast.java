/*
 * Parses a VAST document into its version, an optional Error tracker and a list of ads, and
 * resolves wrapper ads into their final ads. VastBuilder reads the XML and can also rebuild a Vast
 * from existing ads. process parses, then calls unwrap until no ad needs it, firing the Error
 * tracker with 302 when the chain goes past MAX_WRAPPER_DEPTH and with 303 when no ad is left. The
 * pick methods gather media files or companions from every ad not marked filtered and hand them to
 * a caller-supplied picker.
 */
package com.belbelix.sdk.vast.domain;

import androidx.annotation.NonNull;

import com.belbelix.sdk.vast.util.UrlStreams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Vast {

    /**
     * Most wrapper levels followed before processing gives up.
     */
    static final int MAX_WRAPPER_DEPTH = 5;

    /**
     * Vast version
     */
    final String version;

    /**
     * Vast Error element
     */
    final ErrorTracking error;

    /**
     * Array of {@link InLine} or {@link WrapperAd} elements
     */
    final List<Ad2> ads;

    private Vast(String version, ErrorTracking error, List<Ad2> ads) {
        this.version = version;
        this.error = error;
        this.ads = Collections.unmodifiableList(ads);
    }

    /**
     * Parses the document at the URL without following wrappers. The stream is closed in every
     * case, and a close failure is ignored so it cannot hide the result or the original exception.
     * XML syntax errors surface as VastParseException.
     */
    public static Vast load(@NonNull String url) throws IOException {
        InputStream is = null;
        try {
            is = UrlStreams.openStream(url);
            return new VastBuilder(is).build();
        } catch (XmlPullParserException e) {
            throw new VastParseException(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * A null from build means the root had no version attribute; that case skips the loop and ends
     * in VastProcessingException.
     */
    public static Vast process(@NonNull InputStream inputStream) throws IOException {
        Vast vast;
        try {
            vast = new VastBuilder(inputStream).build();
        } catch (XmlPullParserException e) {
            throw new VastParseException(e);
        }

        //wrapper processing
        int depth = 0;
        while (vast != null && vast.needsUnwrap()) {
            // Each pass replaces every ad with its unwrap result. The loop ends when no ad reports
            // needsUnwrap, when build returns null, or past MAX_WRAPPER_DEPTH levels (error 302).
            if (++depth > MAX_WRAPPER_DEPTH) {
                // depth counts unwrap passes already allowed, so passes 1 to 5 run. If ads still
                // need unwrapping after the fifth pass, the increment reaches 6, the Error URL is
                // fired with 302 and WrapperLimitException is thrown.
                if (vast.error != null) {
                    vast.error.fire(302);
                }
                throw new WrapperLimitException();
            }
            vast = vast.unwrap();
        }

        if (vast == null) {
            throw new VastProcessingException("Cannot process VAST xml. Some of mandatory components are missing");
        }

        // Ads that failed to build were dropped, so an empty list here also covers documents whose
        // ads were all invalid.
        if (vast.ads.isEmpty()) {
            if (vast.error != null) {
                vast.error.fire(303);
            }
            throw new VastProcessingException("Cannot process VAST xml. Some of mandatory components are missing");
        }

        return vast;
    }

    public static Vast process(@NonNull String vastXmlValue) throws IOException {
        InputStream inputStream = null;
        try {
            // The string is encoded as UTF-8 before parsing, and the in-memory stream is closed
            // afterwards even when processing throws.
            inputStream = new ByteArrayInputStream(vastXmlValue.getBytes(Charset.forName("UTF-8")));
            return process(inputStream);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    VastBuilder toBuilder() {
        return new VastBuilder(this);
    }

    /**
     * True as soon as any one ad needs unwrapping, so a mix of resolved and wrapper ads triggers
     * another pass over all of them.
     */
    boolean needsUnwrap() {
        if (!ads.isEmpty()) {
            for (Ad2 ad : ads) {
                if (ad.needsUnwrap()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Concatenates each ad's unwrap result in ad order, so one wrapper may expand into several
     * ads. It then rebuilds through VastBuilder, turning every ad back into an AdHolder: an ad
     * that is neither InLine nor WrapperAd is dropped, while the version and error carry over.
     */
    Vast unwrap() {
        List<Ad2> unwrapped = new ArrayList<Ad2>(ads.size());
        if (!ads.isEmpty()) {
            for (final Ad2 ad : ads) {
                List<Ad2> unwrappedAd = ad.unwrap();
                unwrapped.addAll(unwrappedAd);
            }
        }
        return this.toBuilder()
            .setAds(unwrapped)
            .build();
    }

    //region companion picker
    public Companion pickCompanion(Companion.Picker picker) {
        // Companions are gathered from each unfiltered ad in ad order. A picker receives the whole
        // list, even when it is empty; without a picker the first companion, or null, is returned.
        List<Companion> companions = new ArrayList<Companion>(ads.size());
        for (Ad2 ad : ads) {
            if (ad.isFiltered()) {
                continue;
            }
            companions.addAll(ad.getCompanions());
        }
        if (picker != null) {
            return picker.pick(companions);
        }

        return companions.isEmpty() ? null : companions.get(0);
    }
    //endregion

    //region MediaFile picker
    public MediaFile pickMediaFile(MediaFiles.Picker picker) {
        // Uses the same gathering rule as pickCompanion: filtered ads add nothing, and with no
        // picker the first media file found in ad order wins.
        List<MediaFile> mediaFilesToPick = new ArrayList<>(ads.size());
        for (Ad2 ad : this.ads) {
            if (ad.isFiltered()) {
                continue;
            }
            mediaFilesToPick.addAll(ad.getMediaFiles());
        }

        if (picker != null) {
            return picker.pickMediaFile(mediaFilesToPick);
        }
        return mediaFilesToPick.isEmpty() ? null : mediaFilesToPick.get(0);
    }
    //endregion

    /**
     * The wrapper chain is longer than MAX_WRAPPER_DEPTH.
     */
    public static class WrapperLimitException extends VastProcessingException {

        WrapperLimitException() {
            super("Cannot process VAST xml. Wrapper limit exceeded");
        }
    }

    public static class VastBuilder {

        /**
         * Vast version
         */
        private final String version;

        /**
         * Vast Error element
         */
        private ErrorTracking.ErrorTrackingBuilder error;

        /**
         * Array of {@link com.belbelix.sdk.vast.domain.Ad2.AdHolder} elements
         */
        private List<Ad2.AdHolder> ads;

        /**
         * Turns a built Vast back into mutable form, converting the error tracker and each ad into
         * builders so unwrap can replace the ads and rebuild.
         */
        private VastBuilder(Vast vast) {
            this.version = vast.version;
            this.error = vast.error == null ? null : vast.error.toBuilder();
            this.ads = new ArrayList<>(vast.ads.size());
            for (Ad2 ad : vast.ads) {
                this.ads.add(new Ad2.AdHolder(ad));
            }
        }

        public VastBuilder(InputStream inputStream) throws IOException, XmlPullParserException {
            this(XmlHelper.newPullParser(inputStream));
        }

        /**
         * Reads the VAST root until its end tag. A later Error element replaces an earlier one,
         * ads keep document order, and other elements are skipped whole.
         */
        public VastBuilder(XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "VAST");
            version = parser.getAttributeValue(null, "version");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    final String name = parser.getName();
                    if ("Error".equalsIgnoreCase(name)) {
                        error = new ErrorTracking.ErrorTrackingBuilder(parser);
                    } else if ("Ad".equalsIgnoreCase(name)) {
                        // The list is created lazily, so a document with no Ad element leaves it
                        // null and build then yields an empty ad list.
                        if (ads == null) {
                            ads = new ArrayList<>();
                        }
                        ads.add(new Ad2.AdHolder(parser));
                    } else {
                        XmlHelper.skipElement(parser);
                    }
                }
            }
        }

        /**
         * Rewraps the given ads as holders; null clears them.
         */
        public VastBuilder setAds(List<Ad2> ads) {
            if (ads == null) {
                this.ads = null;
            } else {
                this.ads = new ArrayList<>(ads.size());
                for (Ad2 ad : ads) {
                    this.ads.add(new Ad2.AdHolder(ad));
                }
            }
            return this;
        }

        /**
         * A missing version makes the whole document unusable and returns null; holders that build
         * to null are skipped.
         */
        public Vast build() {
            if (version == null) {
                return null;
            }
            List<Ad2> builtAds = new ArrayList<Ad2>(ads == null ? 0 : ads.size());
            if (ads != null && !ads.isEmpty()) {
                for (Ad2.AdHolder ad : ads) {
                    final Ad2 builtAd = ad.build();
                    if (builtAd != null) {
                        builtAds.add(builtAd);
                    }
                }
            }

            return new Vast(version, error == null ? null : error.build(), builtAds);
        }

    }

}
