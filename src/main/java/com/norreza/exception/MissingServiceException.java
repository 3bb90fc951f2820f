package com.norreza.exception;

/**
 * Subtype of NorrezaException, so a NorrezaException handler also catches it.
 */
public class MissingServiceException extends NorrezaException {
    public MissingServiceException(String message) {
        super(message);
    }
}
