/*
 * Defines the shared view of a parsed VAST ad and a mutable holder that builds one. AdHolder keeps
 * up to two builders: one for an InLine ad and one for a WrapperAd. It fills them either from an
 * existing ad or straight from an Ad element in the XML stream. build turns whichever builder is
 * present back into an immutable ad.
 */
package com.belbelix.sdk.vast.domain;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

//contract for any VAST ad type
interface Ad2 {

    boolean needsUnwrap();

    List<Ad2> unwrap();

    Collection<MediaFile> getMediaFiles();

    List<Companion> getCompanions();

    boolean isFiltered();

    class AdHolder {
        private InLine.InLineBuilder inLine;
        private WrapperAd.WrapperAdBuilder wrapper;

        AdHolder(Ad2 ad) {
            if (ad instanceof InLine) {
                this.inLine = ((InLine) ad).toBuilder();
            } else if (ad instanceof WrapperAd) {
                this.wrapper = ((WrapperAd) ad).toBuilder();
            }
        }

        /**
         * Reads one Ad element. The id and sequence attributes are read before descending and are
         * copied onto whichever child builder is made. Each child reader must leave the parser on
         * its own end tag; otherwise the loop would stop at a child's END_TAG instead of the Ad's.
         * A second InLine or Wrapper child replaces the earlier one of the same kind.
         */
        AdHolder(XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "Ad");
            final String adId = parser.getAttributeValue(null, "id");
            final Integer sequence = XmlHelper.readIntAttribute(parser, "sequence");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    final String name = parser.getName();
                    if ("InLine".equalsIgnoreCase(name)) {
                        this.inLine = new InLine.InLineBuilder(parser)
                            .setAdId(adId)
                            .setSequence(sequence);
                    } else if ("Wrapper".equalsIgnoreCase(name)) {
                        this.wrapper = new WrapperAd.WrapperAdBuilder(parser)
                            .setAdId(adId)
                            .setSequence(sequence);
                    } else {
                        XmlHelper.skipElement(parser);
                    }
                }
            }
        }

        /**
         * Only an InLine holder absorbs the wrapper; a wrapper holder or an empty holder is
         * returned unchanged.
         */
        AdHolder addWrapper(WrapperAd wrapper) {
            if (this.inLine != null) {
                this.inLine.mergeWrapper(wrapper);
            }
            return this;
        }


        Ad2 build() {
            // An Ad that held both an InLine and a Wrapper child yields null, as does a holder
            // made from an ad of neither type, so callers drop it.
            if (this.inLine != null && wrapper != null) {
                return null;
            }
            if (this.inLine != null) {
                return inLine.create();
            }
            if (this.wrapper != null) {
                return wrapper.create();
            }
            return null;
        }

    }

}
