/*
 * Downloads a VAST media file into the native-ad media storage on a background dispatcher and
 * reports the outcome through VastMediaLoadingEventSubscriber. load wraps the media URL in a
 * storage loadable and queues it. An anonymous MediaStorageCallback then turns the loader's three
 * outcomes into either a loaded event, carrying the stored file's URL, or an error event, carrying
 * a message.
 */
package com.belbelix.sdk.nativead.mediation;

import android.content.Context;

import androidx.annotation.Keep;

import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.nativead.network.MediaStorageLoadable;
import com.belbelix.sdk.nativead.utils.MediaStorage;
import com.belbelix.sdk.network.Loader;
import com.belbelix.sdk.network.LoaderStaticThreadDispatcher;
import com.belbelix.sdk.vast.VastMediaLoadingEventSubscriber;
import com.belbelix.sdk.vast.domain.VastMediaModel;

import java.io.IOException;

@Keep
public class NativeAdVastCacheLoader {

    private final LoaderStaticThreadDispatcher mediaLoader;

    private final MediaStorage mediaStorage;

    private final Context context;

    public NativeAdVastCacheLoader(Context context) {
        this.context = context;
        // Each instance owns its own named dispatcher and its own storage. The storage gets the
        // native ad type's time-to-live in milliseconds.
        mediaLoader = new LoaderStaticThreadDispatcher("Belbelix_Loader_NativeAdMediaCache");
        mediaStorage = new MediaStorage(context, AdType.NATIVE.ttlMillis());
    }

    public void load(final VastMediaModel mediaModel) {
        final MediaStorageLoadable mediaStorageLoadable = new MediaStorageLoadable(mediaStorage,
            mediaModel.mediaUrl);

        // The media URL is the queue key. Both events report the original mediaModel.mediaUrl so
        // listeners can match them to this request, and the loaded event also carries the URL that
        // the storage loadable returned.
        mediaLoader.enqueue(mediaModel.mediaUrl, mediaStorageLoadable, new MediaStorageCallback() {
            @Override
            protected void onMediaLoaded(String mediaUrl) {
                VastMediaLoadingEventSubscriber
                    .sendLoaded(context, mediaModel.mediaUrl, mediaUrl);
            }

            @Override
            public void onFailed(String errorMsg) {
                VastMediaLoadingEventSubscriber
                    .sendError(context, mediaModel.mediaUrl, errorMsg);
            }
        });
    }

    @Keep
    abstract static class MediaStorageCallback implements Loader.Callback {

        @Override
        public final void onLoadCompleted(Loader.Loadable loadable) {
            final String mediaUrl = ((MediaStorageLoadable) loadable).getResult();

            if (mediaUrl == null) {
                onFailed("Vast media url is null");
            } else {
                onMediaLoaded(mediaUrl);
            }
        }

        @Override
        public final void onLoadCanceled(Loader.Loadable loadable) {
            // Cancellation and I/O errors both collapse into onFailed with only a message string;
            // the IOException itself is not passed on.
            onFailed("Load canceled");
        }

        @Override
        public final void onLoadError(Loader.Loadable loadable, IOException error) {
            onFailed(error.getMessage());
        }

        protected abstract void onMediaLoaded(String mediaUrl);

        protected abstract void onFailed(String errorMsg);
    }

}
