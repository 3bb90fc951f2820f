// Stand-in for the Sinch Verification SDK's com.sinch.verification.ServiceErrorException.
package com.sinch.verification;

public class ServiceErrorException extends Exception {

    private final int statusCode;

    public ServiceErrorException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
