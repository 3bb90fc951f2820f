/*
 * Immutable base for VAST creatives that holds the id, sequence and ad id read from a Creative
 * element, together with a self-typed builder that subclasses extend. The setters return self(),
 * so chained calls stay on the subclass builder. create() hands the stored values to the
 * subclass's build, and that build decides whether a creative results at all; it may return null.
 */
package com.belbelix.sdk.vast.domain;

abstract class BaseCreative {
    final String id;
    final Integer sequence;
    final String adId;

    protected BaseCreative(String id, Integer sequence, String adId) {
        this.id = id;
        this.sequence = sequence;
        this.adId = adId;
    }

    static abstract class BaseCreativeBuilder<T extends BaseCreativeBuilder<T, R>, R extends BaseCreative> {
        private String id;
        private Integer sequence;
        private String adId;

        BaseCreativeBuilder() {
        }

        /**
         * Copies the three shared fields so that an existing creative can be turned back into a
         * builder, changed and rebuilt.
         */
        BaseCreativeBuilder(BaseCreative creative) {
            this.id = creative.id;
            this.sequence = creative.sequence;
            this.adId = creative.adId;
        }

        public T setSequence(Integer sequence) {
            this.sequence = sequence;
            return self();
        }

        public T setId(String id) {
            this.id = id;
            return self();
        }

        abstract T self();

        public T setAdId(String adId) {
            this.adId = adId;
            return self();
        }

        protected abstract R build(String id, Integer sequence, String adId);

        /**
         * Keeps the subclass hooks free of builder state: build receives the three shared values
         * explicitly, and its result, which may be null, is passed through unchanged.
         */
        R create() {
            return build(id, sequence, adId);
        }
    }
}
