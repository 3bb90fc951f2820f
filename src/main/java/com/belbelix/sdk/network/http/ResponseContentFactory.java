package com.belbelix.sdk.network.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns the status and body of an http response into content; called while the body is open.
 */
public interface ResponseContentFactory<T> {

    /**
     * The stream is only open during this call, so everything needed must be read here.
     */
    ResponseContent<T> create(int statusCode, InputStream inputStream) throws IOException;
}
