/*
 * Checked base for the chained exceptions. Its two constructors take a message, with or without a
 * cause.
 */
package com.norreza.exception.chained;

public class WrappedException extends Exception {

    public WrappedException(String msg) {
        super(msg);
    }

    public WrappedException(String message, Throwable cause) {
        super(message, cause);
    }
}
