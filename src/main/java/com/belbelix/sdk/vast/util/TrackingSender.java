package com.belbelix.sdk.vast.util;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Sends tracking pixels: each url is requested once on a background thread and the response is
 * dropped; failures are only logged.
 */
public abstract class TrackingSender {

    /**
     * Returns at once; the requests run later on a new thread, one thread per call.
     */
    public static void send(@NonNull final List<String> urls) {
        if (urls.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The list is iterated on the background thread, so the caller must not change it
                // after this call.
                for (String url : urls) {
                    // Each url gets its own try, so one failing endpoint does not stop the rest.
                    try {
                        final InputStream stream = UrlStreams.openStream(url);
                        // Only the request matters; the body is never read.
                        stream.close();
                    } catch (IOException e) {
                        VASTLog.d("Failed to hit tracking endpoint <" + url + ">");
                    }
                }
            }
        }).start();
    }
}
