package com.norreza.exception;

/**
 * Subtype of NorrezaException, so a NorrezaException handler also catches it.
 */
public class InvalidServiceException extends NorrezaException {
    public InvalidServiceException(String message) {
        super(message);
    }
}
