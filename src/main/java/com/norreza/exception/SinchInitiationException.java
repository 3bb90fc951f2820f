package com.norreza.exception;

/**
 * Extends Exception directly, so a NorrezaException handler will not catch it.
 */
public class SinchInitiationException extends Exception {
    public SinchInitiationException(String message) {
        super(message);
    }
}
