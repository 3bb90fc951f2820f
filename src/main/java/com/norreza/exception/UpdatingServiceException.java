package com.norreza.exception;

/**
 * Subtype of NorrezaException, so a NorrezaException handler also catches it.
 */
public class UpdatingServiceException extends NorrezaException {
    public UpdatingServiceException(String message) {
        super(message);
    }
}
