package com.norreza.exception;

/**
 * Subtype of NorrezaException, so a NorrezaException handler also catches it.
 */
public class DisabledServiceException extends NorrezaException {

    public DisabledServiceException(String message) {
        super(message);
    }

}
