// Stand-in for the Sinch Verification SDK's com.sinch.verification.InvalidInputException.
package com.sinch.verification;

public class InvalidInputException extends RuntimeException {

    public InvalidInputException(String message) {
        super(message);
    }
}
