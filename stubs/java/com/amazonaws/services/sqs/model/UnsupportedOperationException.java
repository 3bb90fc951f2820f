// Stand-in for the AWS SDK's com.amazonaws.services.sqs.model.UnsupportedOperationException.
package com.amazonaws.services.sqs.model;

public class UnsupportedOperationException extends RuntimeException {

    public UnsupportedOperationException(String message) {
        super(message);
    }
}
