package com.norreza.exception;

/**
 * Subtype of NorrezaException, so a NorrezaException handler also catches it.
 */
public class OutdatedServiceException extends NorrezaException {
    public OutdatedServiceException(String message) {
        super(message);
    }
}
