package com.belbelix.sdk.vast.domain;

import java.io.IOException;

/**
 * The VAST document was parsed but gave no playable ad.
 */
public class VastProcessingException extends IOException {

    /**
     * The message says why no ad could be used.
     */
    public VastProcessingException(String message) {
        super(message);
    }
}
