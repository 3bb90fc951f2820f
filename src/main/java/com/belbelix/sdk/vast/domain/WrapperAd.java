/*
 * Represents a Wrapper ad, which points through VASTAdTagURI to another VAST document. unwrap()
 * loads that document with Vast.load and reports failures to error tracking. It returns each
 * loaded ad rebuilt through Ad2.AdHolder with this wrapper added. The builder parses the shared
 * children through parseCommonElement, plus the tag URI and Creatives.
 */
package com.belbelix.sdk.vast.domain;

import com.belbelix.sdk.vast.domain.CreativeList.CreativeListBuilder;
import com.belbelix.sdk.vast.util.VASTLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class WrapperAd extends AbstractAd {

    final String vastAdTagUri;
    final List<Creative> creatives;

    private WrapperAd(String adId, Integer sequence, AdSystem adSystem,
                      ErrorTracking error, List<Impression> impressions, String vastAdTagUri,
                      List<Creative> creative) {
        super(adId, sequence, adSystem, error, impressions);
        this.vastAdTagUri = vastAdTagUri;
        this.creatives = Collections.unmodifiableList(creative);
    }

    @Override
    public boolean needsUnwrap() {
        return true;
    }

    @Override
    public List<Ad2> unwrap() {
        Vast vast = null;
        try {
            // If an Error element was present, a parse failure fires this wrapper's error tracking
            // with code 100 and an I/O failure fires it with 301. Either way vast stays null and
            // an empty list is returned.
            vast = Vast.load(this.vastAdTagUri);
        } catch (VastParseException e) {
            VASTLog.e("Failed to parse VAST XML", e);
            if (this.error != null) {
                this.error.fire(100);
            }
        } catch (IOException e) {
            VASTLog.e("Failed to follow VAST redirect <" + this.vastAdTagUri + ">", e);
            if (this.error != null) {
                this.error.fire(301);
            }
        }

        if (vast == null) {
            return Collections.emptyList();
        }

        // When the loaded document has no ads but has its own Error element, that error fires with
        // 303. With no ads and no Error, the loop below adds nothing, so the result is empty as
        // well.
        if (vast.ads.isEmpty() && vast.error != null) {
            vast.error.fire(303);
            return Collections.emptyList();
        }

        final List<Ad2> children = new ArrayList<>(vast.ads.size());
        if (!vast.ads.isEmpty()) {
            for (Ad2 child : vast.ads) {
                // Each child ad is rebuilt through AdHolder with this wrapper attached, keeping
                // the child's order.
                children.add(new Ad2.AdHolder(child).addWrapper(this).build());
            }
        }
        return children;
    }

    @Override
    public Collection<MediaFile> getMediaFiles() {
        // A wrapper has no media files or companions in this model, so both accessors fail rather
        // than return empty collections.
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Companion> getCompanions() {
        throw new UnsupportedOperationException();
    }

    public WrapperAdBuilder toBuilder() {
        return new WrapperAdBuilder(this);
    }


    static class WrapperAdBuilder extends AdBuilder<WrapperAd.WrapperAdBuilder, WrapperAd> {

        private String vastAdTagUri;
        private CreativeListBuilder creatives;

        WrapperAdBuilder(WrapperAd wrapper) {
            super(wrapper);
            creatives = new CreativeListBuilder(wrapper.creatives);
            vastAdTagUri = wrapper.vastAdTagUri;
        }

        WrapperAdBuilder(XmlPullParser parser)
                throws IOException, XmlPullParserException {
            super();
            parser.require(XmlPullParser.START_TAG, null, "Wrapper");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                // The shared AdSystem, Error and Impression children are handled first; only other
                // elements reach the checks below.
                if (parseCommonElement(parser)) {
                    continue;
                }
                String name = parser.getName();
                if ("VASTAdTagURI".equalsIgnoreCase(name)) {
                    // Passes the name as it appeared in the document, so the require inside
                    // readElementText matches even when its case differs from VASTAdTagURI.
                    vastAdTagUri = XmlHelper.readElementText(parser, name);
                    if (vastAdTagUri != null) {
                        vastAdTagUri = vastAdTagUri.trim();
                    }
                } else if ("Creatives".equalsIgnoreCase(name)) {
                    creatives = new CreativeListBuilder(parser);
                } else {
                    XmlHelper.skipElement(parser);
                }
            }
        }

        @Override
        WrapperAdBuilder build() {
            return self();
        }

        @Override
        protected WrapperAd buildAd(String adId, Integer sequence, AdSystem adSystem,
                                     ErrorTracking error, List<Impression> impressions) {
            return buildWrapper(adId, sequence, adSystem, error, impressions);
        }

        protected WrapperAd buildWrapper(String adId, Integer sequence, AdSystem adSystem,
                                         ErrorTracking error, List<Impression> impressions) {
            // Without a tag URI no wrapper is built, so create() returns null for this ad.
            if (vastAdTagUri == null) {
                return null;
            }
            if (creatives == null) {
                creatives = new CreativeListBuilder();
            }
            return new WrapperAd(adId, sequence, adSystem, error, impressions,
                    vastAdTagUri, creatives.build());
        }

        WrapperAdBuilder self() {
            return this;
        }
    }
}
