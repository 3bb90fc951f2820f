package com.belbelix.sdk.nativeassets.model;

/**
 * A native ad's VAST video, as xml.
 */
public interface VastTag {

    /**
     * Returns the VAST document itself as xml text.
     */
    String getXml();
}
