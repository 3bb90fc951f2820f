package com.belbelix.sdk.network.http;

/**
 * What an http response was turned into.
 */
public interface ResponseContent<T> {

    /**
     * The content built from one response; the factory decides its type.
     */
    T getContent();
}
