package com.belbelix.sdk.network;

import java.io.IOException;

/**
 * The ad server answered a call with an error status.
 */
public class ServerException extends IOException {

    /**
     * An IOException, so it travels through Loader.onLoadError. The message includes the status
     * and body.
     */
    public ServerException(int statusCode, String message) {
        super("Server error " + statusCode + ": " + message);
    }
}
