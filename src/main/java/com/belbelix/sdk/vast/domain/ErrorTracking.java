/*
 * Holds the URL read from a VAST Error element and fires it in the background. fire() substitutes
 * the error code into the URL through VastUrlMacros, opens the result on a new thread and closes
 * the stream straight away. Only the request matters here; nothing is read from the response.
 */
package com.belbelix.sdk.vast.domain;

import androidx.annotation.NonNull;

import com.belbelix.sdk.vast.util.UrlStreams;
import com.belbelix.sdk.vast.util.VASTLog;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class ErrorTracking {
    @NonNull
    final String url;

    ErrorTracking(@NonNull String url) {
        this.url = url;
    }

    ErrorTrackingBuilder toBuilder() {
        return new ErrorTrackingBuilder(this);
    }

    void fire(final int errorCode) {
        // A new thread is started for each call, which keeps the network I/O off the caller's
        // thread. Failures are logged and otherwise ignored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream stream;
                try {
                    stream = UrlStreams.openStream(VastUrlMacros.create(url).setErrorCode(errorCode)
                            .resolve());
                    // A null stream leaves nothing to close, so the thread just ends.
                    if (stream == null) {
                        return;
                    }
                } catch (IOException e) {
                    VASTLog.d("Failed to hit tracking endpoint <" + url + ">");
                    return;
                }
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }).start();
    }

    static class ErrorTrackingBuilder {
        @SuppressWarnings("NullableProblems")
        @NonNull
        private final String url;

        private ErrorTrackingBuilder(@NonNull ErrorTracking errorTracking) {
            this.url = errorTracking.url;
        }

        ErrorTrackingBuilder(XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "Error");
            // The element's text content is the URL; the require that follows checks that the
            // parser was left on the closing Error tag.
            url = XmlHelper.readText(parser);
            parser.require(XmlPullParser.END_TAG, null, "Error");
        }

        /**
         * A null URL yields no tracker instead of an ErrorTracking with a null url.
         */
        ErrorTracking build() {
            if (url == null) {
                return null;
            }
            return new ErrorTracking(url);
        }
    }
}
