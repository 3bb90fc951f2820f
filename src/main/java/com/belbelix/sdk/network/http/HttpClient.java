package com.belbelix.sdk.network.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Executes http requests on the calling thread.
 */
public class HttpClient {

    private static final int TIMEOUT_MILLIS = 15000;

    private final boolean useCaches;

    public HttpClient() {
        this(true);
    }

    /**
     * @param useCaches false for downloads that are stored by the SDK itself
     */
    public HttpClient(boolean useCaches) {
        this.useCaches = useCaches;
    }

    public <T> ResponseContent<T> execute(HttpRequest request,
                                          ResponseContentFactory<T> factory) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            // Applies to the connect and to each read separately, so a slow response can take
            // longer than 15 seconds overall.
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setUseCaches(useCaches);
            if (request.body != null) {
                final byte[] body = request.body.getBytes(StandardCharsets.UTF_8);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setDoOutput(true);
                // A fixed length sends Content-Length rather than chunked encoding, and avoids
                // buffering the body.
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            final int status = connection.getResponseCode();
            // Error statuses have their body on the error stream, which may be null. An empty
            // stream is used then, so the factory always gets one.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                in = new ByteArrayInputStream(new byte[0]);
            }
            try {
                // If the factory throws, the stream and connection are still closed.
                return factory.create(status, in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
