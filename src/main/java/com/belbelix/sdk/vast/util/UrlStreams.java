package com.belbelix.sdk.vast.util;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Utils for opening InputStreams of urls
 */
public abstract class UrlStreams {

    /**
     * @param url the {@code String} url
     * @return the {@link InputStream} to read from
     * @throws IOException if an I/O error occurs while creating the input stream
     */
    public static InputStream openStream(@NonNull final String url) throws IOException {
        // Opens a connection with default settings; a malformed url throws MalformedURLException,
        // which is an IOException.
        return new URL(url).openStream();
    }
}
