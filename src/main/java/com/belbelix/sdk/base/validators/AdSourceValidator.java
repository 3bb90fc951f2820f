package com.belbelix.sdk.base.validators;

import com.belbelix.sdk.base.Ad;

/**
 * Decides whether an ad already loaded may be served again to a new request.
 */
public interface AdSourceValidator<T extends Ad> {

    /**
     * Takes any Ad, not only T.
     */
    boolean isValid(Ad ad);
}
