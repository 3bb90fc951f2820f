/*
 * Holds what every parsed VAST ad shares: id, sequence, AdSystem, optional error tracking and
 * impressions. Its generic AdBuilder lets subclass builders hand each child element to
 * parseCommonElement first and handle only their own tags. A subclass builder chains setters that
 * return its own type through build(), then calls create(), which builds the shared parts and
 * passes them to the subclass's buildAd hook.
 */
package com.belbelix.sdk.vast.domain;

import com.belbelix.sdk.vast.domain.AdSystem.AdSystemBuilder;
import com.belbelix.sdk.vast.domain.ErrorTracking.ErrorTrackingBuilder;
import com.belbelix.sdk.vast.domain.Impression.ImpressionBuilder;
import com.belbelix.sdk.vast.domain.ImpressionList.ImpressionListBuilder;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

abstract class AbstractAd implements Ad2 {

    final String adId;
    final Integer sequence;
    final AdSystem adSystem;
    final ErrorTracking error;
    final List<Impression> impressions;

    protected AbstractAd(String adId, Integer sequence, AdSystem adSystem, ErrorTracking error,
                         List<Impression> impressions) {
        this.adId = adId;
        this.sequence = sequence;
        this.adSystem = adSystem;
        this.error = error;
        // The list is wrapped in a read-only view, not copied.
        this.impressions = Collections.unmodifiableList(impressions);
    }

    @Override
    public boolean isFiltered() {
        // A null sequence or a sequence of 1 keeps the ad, while 2 or higher marks it filtered;
        // for example, sequence 3 gives true.
        return sequence != null && sequence.intValue() >= 2;
    }

    /**
     * T is the concrete builder type that the fluent setters return, and R is the ad type that
     * create() produces.
     */
    abstract static class AdBuilder<T extends AdBuilder<T, R>, R extends AbstractAd> {

        private String adId;
        private Integer sequence;
        private AdSystemBuilder adSystem;
        private ErrorTrackingBuilder error;
        private ImpressionListBuilder impressions;

        AdBuilder() {
            // default constructor
        }

        AdBuilder(AbstractAd ad) {
            adId = ad.adId;
            sequence = ad.sequence;
            // There is no null check here because create() refuses to build an ad without an
            // AdSystem, so every ad made through it carries one.
            adSystem = ad.adSystem.toBuilder();
            error = ad.error == null ? null : ad.error.toBuilder();
            impressions = new ImpressionListBuilder(ad.impressions);
        }

        abstract T build();

        public T setSequence(Integer sequence) {
            this.sequence = sequence;
            return build();
        }

        public T setAdId(String adId) {
            this.adId = adId;
            return build();
        }

        protected abstract R buildAd(String adId, Integer sequence, AdSystem adSystem,
                                     ErrorTracking error, List<Impression> impressions);

        protected void addImpression(ImpressionBuilder impression) {
            if (impressions == null) {
                impressions = new ImpressionListBuilder(Collections.<Impression>emptyList());
            }
            impressions.addImpression(impression);
        }

        /**
         * Must be called with the parser on a START_TAG. Returns true when the element was one of
         * the three shared kinds and has been consumed, and false so the caller handles it
         * instead. A later AdSystem or Error replaces an earlier one, while Impressions
         * accumulate.
         */
        protected boolean parseCommonElement(XmlPullParser parser)
                throws IOException, XmlPullParserException {
            final String name = parser.getName();
            boolean success = true;
            if ("AdSystem".equalsIgnoreCase(name)) {
                adSystem = new AdSystemBuilder(parser);
            } else if ("Error".equalsIgnoreCase(name)) {
                error = new ErrorTrackingBuilder(parser);
            } else if ("Impression".equalsIgnoreCase(name)) {
                addImpression(new ImpressionBuilder(parser));
            } else {
                success = false;
            }
            return success;
        }

        /**
         * Returns null when no named AdSystem was parsed, and buildAd may itself return null
         * (WrapperAd does so without a tag URI). Absent impressions become an empty list.
         */
        R create() {
            final AdSystem adSys = adSystem == null ? null : adSystem.build();
            if (adSys == null) {
                return null;
            }
            final List<Impression> imps = impressions == null
                    ? Collections.<Impression>emptyList()
                    : impressions.build();
            return buildAd(adId, sequence, adSys, error != null ? error.build() : null, imps);
        }
    }
}
