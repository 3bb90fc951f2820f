package com.norreza.exception;

/**
 * Extends Exception directly, so a NorrezaException handler will not catch it.
 */
public class SafetyNetException extends Exception {
    public SafetyNetException(String message) {
        super(message);
    }
}
