package com.norreza.exception;

/**
 * Extends Exception directly, so a NorrezaException handler will not catch it.
 */
public class ServerException2 extends Exception {

    public ServerException2(String msg) {
        super(msg);
    }
}
