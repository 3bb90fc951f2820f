/*
 * Downloads an http or https URL into MediaStorage and records the path it was saved under. load
 * performs a blocking request whose response factory saves the body only when the status is in the
 * 2xx range. Any other scheme, any non-2xx status, or a null path from save leaves result null,
 * and load then throws IOException. Callers read getResult after load returns.
 */
package com.belbelix.sdk.nativead.network;

import android.net.Uri;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belbelix.sdk.nativead.utils.MediaStorage;
import com.belbelix.sdk.network.Loader;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.http.HttpRequest;
import com.belbelix.sdk.network.http.ResponseContent;
import com.belbelix.sdk.network.http.ResponseContentFactory;

import java.io.IOException;
import java.io.InputStream;

@Keep
public class MediaStorageLoadable implements Loader.Loadable {

    private final String url;

    private final MediaStorage mediaStorage;

    /**
     * Volatile so a thread other than the one that ran load can read the saved path.
     */
    private volatile String result;

    /**
     * Volatile because cancelLoad may be called from a different thread than the one running load.
     */
    private volatile boolean isCanceled;

    public MediaStorageLoadable(@NonNull MediaStorage mediaStorage,
                                @NonNull String url) {
        this.mediaStorage = mediaStorage;
        this.url = url;
    }

    @Nullable
    public String getResult() {
        return result;
    }

    @Override
    public void cancelLoad() {
        isCanceled = true;
    }

    @Override
    public boolean isLoadCanceled() {
        return isCanceled;
    }

    @Override
    public void load() throws IOException, InterruptedException {
        final Uri uri = Uri.parse(url);
        // Non-http schemes such as file or content skip the download, so result stays null.
        if (MediaDownloader.isHttpUri(uri)) {
            this.result = MediaDownloader.download(mediaStorage, uri);
        }
        // Covers both an unsupported scheme and a failed save.
        if (result == null) {
            throw new IOException("Failed to decode stream.");
        }
    }

    final static class MediaDownloader {

        static boolean isHttpUri(@NonNull final Uri uri) {
            final String protocol = uri.getScheme();
            return "http".equals(protocol) || "https".equals(protocol);
        }

        @Nullable
        static String download(@NonNull final MediaStorage mediaStorage,
                               @NonNull final Uri uri) throws IOException {
            final HttpClient httpClient = new HttpClient(false);
            final String urlString = uri.toString();
            // The body is consumed inside the factory while the stream is open, so getContent only
            // returns the stored path.
            ResponseContent<String> responseContent =
                    httpClient.execute(new HttpRequest.Builder()
                            .setUrl(urlString).build(), new StringContentFactory(mediaStorage, urlString));

            return responseContent.getContent();
        }
    }

    final static class StringContentFactory implements ResponseContentFactory<String> {

        private final MediaStorage mediaStorage;

        private final String url;

        StringContentFactory(@NonNull MediaStorage mediaStorage,
                             @NonNull String url) {
            this.mediaStorage = mediaStorage;
            this.url = url;
        }

        @Override
        public ResponseContent<String> create(int statusCode,
                                              @NonNull InputStream inputStream) throws IOException {
            return new SavedMediaContent(mediaStorage, url, statusCode, inputStream);
        }

        private final static class SavedMediaContent implements ResponseContent<String> {

            private final String savedPath;

            @Override
            public String getContent() {
                return getSavedPath();
            }

            private SavedMediaContent(@NonNull MediaStorage mediaStorage,
                                      @NonNull String url,
                                      int statusCode,
                                      @NonNull InputStream inputStream) throws IOException {
                // 2xx responses are saved; for example 204 saves, while 304 or 404 leave savedPath
                // null, and load then throws.
                if(statusCode >= 200 && statusCode < 300) {
                    savedPath = mediaStorage.save(inputStream, url);
                } else {
                    savedPath = null;
                }
            }

            @Nullable
            public String getSavedPath() {
                return savedPath;
            }
        }
    }
}
