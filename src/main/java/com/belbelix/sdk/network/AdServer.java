package com.belbelix.sdk.network;

/**
 * The address of the ad server the SDK calls. Host apps (and tests) set it before loading ads.
 */
public final class AdServer {

    /**
     * Volatile so a url set on one thread is seen by the loader threads.
     */
    private static volatile String baseUrl = "http://127.0.0.1:8090/";

    private AdServer() {
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * @param url the server's base url, e.g. {@code http://127.0.0.1:8090/}
     */
    public static void setBaseUrl(String url) {
        baseUrl = url.endsWith("/") ? url : url + "/";
    }
}
