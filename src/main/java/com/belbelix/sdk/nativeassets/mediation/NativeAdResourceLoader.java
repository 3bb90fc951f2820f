package com.belbelix.sdk.nativeassets.mediation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.Keep;

import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.belbelix.sdk.network.Loader;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.http.HttpRequest;
import com.belbelix.sdk.network.http.ResponseContent;
import com.belbelix.sdk.utils.IOUtils;

import java.io.IOException;

/**
 * Downloads the images of a native ad (icon, cover image, AdChoices icon) and hands back the ad
 * data with their drawables set.
 */
@Keep
public class NativeAdResourceLoader {

    public interface Listener {

        void onAllResourceLoaded(NativeAdData.AdData adData);

        void onFailedToLoad(IOException e);
    }

    private final Context context;
    private final NativeAdResourceLoaderOptions options;
    private final Loader loader = new Loader("Belbelix_Loader_NativeAdResources");

    public NativeAdResourceLoader(Context context) {
        this(context, NativeAdResourceLoaderOptions.DEFAULT);
    }

    public NativeAdResourceLoader(Context context, NativeAdResourceLoaderOptions options) {
        // Holds the application context, so loads in flight keep no activity alive.
        this.context = context.getApplicationContext();
        this.options = options;
    }

    public void load(final NativeAdData.AdData adData, final Listener listener) {
        loader.startLoading(new ResourcesLoadable(adData), new Loader.Callback() {
            @Override
            public void onLoadCompleted(Loader.Loadable loadable) {
                listener.onAllResourceLoaded(((ResourcesLoadable) loadable).result);
            }

            @Override
            public void onLoadCanceled(Loader.Loadable loadable) {
                // released: nobody waits for the result
            }

            @Override
            public void onLoadError(Loader.Loadable loadable, IOException error) {
                listener.onFailedToLoad(error);
            }
        });
    }

    public void release() {
        loader.release();
    }

    private class ResourcesLoadable implements Loader.Loadable {

        private final NativeAdData.AdData adData;
        private final HttpClient httpClient = new HttpClient();
        private volatile NativeAdData.AdData result;
        private volatile boolean canceled;

        ResourcesLoadable(NativeAdData.AdData adData) {
            this.adData = adData;
        }

        @Override
        public void cancelLoad() {
            canceled = true;
        }

        @Override
        public boolean isLoadCanceled() {
            return canceled;
        }

        @Override
        public void load() throws IOException {
            final NativeAdData.AdData.Builder builder = adData.newBuilder();
            // An image is fetched only when its option is set and the ad has that asset.
            if (options.prefetchIcon && adData.icon != null) {
                final Drawable icon = download(adData.icon.url);
                builder.setIcon(b -> b.setDrawable(icon));
            }
            if (options.prefetchImage && adData.image != null) {
                final Drawable image = download(adData.image.url);
                builder.setImage(b -> b.setDrawable(image));
            }
            if (options.prefetchAdChoiceIcon && adData.adChoice != null) {
                // The AdChoices entry is rebuilt with the downloaded icon and the same click URL.
                builder.setAdChoice(new NativeAdData.AdData.AdChoice(adData.adChoice.icon.newBuilder()
                        .setDrawable(download(adData.adChoice.icon.url)).build(), adData.adChoice.clickUrl));
            }
            // Set only after every download succeeds. A failed download throws, and the listener
            // gets onFailedToLoad instead.
            result = builder.build();
        }

        private Drawable download(String url) throws IOException {
            // A missing URL leaves the drawable null without failing the load.
            if (url == null) {
                return null;
            }
            final ResponseContent<Bitmap> content = httpClient.execute(
                    new HttpRequest.Builder().setUrl(url).build(), (status, in) -> {
                        // Any status outside 2xx fails the whole load.
                        if (status < 200 || status >= 300) {
                            throw new IOException("Image " + url + " answered " + status);
                        }
                        final byte[] bytes = IOUtils.readBytes(in);
                        // decodeByteArray returns null for bytes it can't decode; the check at
                        // 1073 turns that into an IOException.
                        final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        return () -> bitmap;
                    });
            if (content.getContent() == null) {
                throw new IOException("Image " + url + " can't be decoded");
            }
            return new BitmapDrawable(context.getResources(), content.getContent());
        }
    }
}
