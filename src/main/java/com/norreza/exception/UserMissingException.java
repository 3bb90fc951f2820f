package com.norreza.exception;

/**
 * Extends Exception directly, so a NorrezaException handler will not catch it.
 */
public class UserMissingException extends Exception {
    public UserMissingException(String message) {
        super(message);
    }
}
