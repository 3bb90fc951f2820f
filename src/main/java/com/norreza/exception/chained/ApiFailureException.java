/*
 * WrappedException that keeps the triggering Throwable as its cause alongside the message.
 */
package com.norreza.exception.chained;

public class ApiFailureException extends WrappedException {
    public ApiFailureException(String message, Throwable cause) {
        super(message, cause);
    }
}
