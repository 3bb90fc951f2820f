package com.belbelix.sdk.vast.domain;

import java.io.IOException;

/**
 * The VAST document is not well-formed XML or does not have the expected structure.
 */
public class VastParseException extends IOException {

    /**
     * Being an IOException, it is caught by any handler of I/O failures.
     */
    public VastParseException(Throwable cause) {
        super(cause);
    }
}
