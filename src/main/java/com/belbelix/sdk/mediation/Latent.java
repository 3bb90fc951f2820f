package com.belbelix.sdk.mediation;

/**
 * Something that measures how long its loading took.
 */
public interface Latent {

    /**
     * The latency of the last load.
     */
    Latency getLatency();
}
