package com.norreza.exception;

/**
 * Checked subtype of NorrezaException, so a NorrezaException handler also catches it.
 */
public class NetworkServiceException extends NorrezaException {
    public NetworkServiceException(String message) {
        super(message);
    }
}
