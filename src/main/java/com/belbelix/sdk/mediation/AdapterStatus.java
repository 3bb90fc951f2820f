package com.belbelix.sdk.mediation;

/**
 * Why an adapter failed to load.
 */
public enum AdapterStatus {
    ERROR,
    /**
     * ResponseStatus.of maps this to the status shown to the host app.
     */
    NO_FILL
}
