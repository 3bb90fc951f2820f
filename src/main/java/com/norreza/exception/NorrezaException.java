/*
 * Checked base type. A handler for it also catches the service exceptions that extend it.
 */
package com.norreza.exception;

public class NorrezaException extends Exception {
    public NorrezaException(String message) {
        super(message);
    }
}
