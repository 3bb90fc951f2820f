package com.norreza.exception;

/**
 * Extends Exception directly, so a NorrezaException handler will not catch it.
 */
public class LoginFailedException extends Exception {

    public LoginFailedException(String msg) {
        super(msg);
    }
}
