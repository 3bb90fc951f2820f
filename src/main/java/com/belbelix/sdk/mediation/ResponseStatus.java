package com.belbelix.sdk.mediation;

/**
 * Why an ad failed to load, as reported to the host app.
 */
public enum ResponseStatus {
    ERROR,
    NO_FILL;

    public static ResponseStatus of(AdapterStatus status) {
        // Any other status, null included, maps to ERROR.
        return status == AdapterStatus.NO_FILL ? NO_FILL : ERROR;
    }
}
