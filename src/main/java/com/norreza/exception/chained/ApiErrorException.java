/*
 * WrappedException that carries only a message, with no cause attached.
 */
package com.norreza.exception.chained;

public class ApiErrorException extends WrappedException {
    public ApiErrorException(String s) {
        super(s);
    }
}
