package com.norreza.exception;

/**
 * Checked subtype of NorrezaException, so a NorrezaException handler also catches it.
 */
public class InternalServiceException extends NorrezaException {

    public InternalServiceException(String message) {
        super(message);
    }
}
