package com.norreza.data.entities;

/**
 * The user id and the time it was sent, attached to the push endpoint.
 */
public class CustomUserAWSData {
    /**
     * These fields have no accessors, so only reflection, such as serialisation, reads them.
     */
    private String userId;
    private long timestamp;

    public CustomUserAWSData(String userId, long timestamp) {
        this.userId = userId;
        this.timestamp = timestamp;
    }

}
