/*
 * Parses and prepares the VAST XML held in a native ad's data on a single-thread loader, then
 * returns a rebuilt AdData whose VAST tag holds the prepared VastModel. load first checks that XML
 * is present and then queues a VastLoadable. Its VastCallback maps the loader's completed,
 * canceled and error outcomes onto LoadCallback's onLoaded or onLoadFailed. cancel is forwarded to
 * the dispatcher.
 */
package com.belbelix.sdk.nativead.mediation;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.nativead.model.AdData;
import com.belbelix.sdk.nativead.utils.MediaStorage;
import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.belbelix.sdk.network.Loader;
import com.belbelix.sdk.network.LoaderSingleThreadDispatcher;
import com.belbelix.sdk.vast.domain.VastModel;

import java.io.IOException;

@Keep
public class NativeAdVastLoader {

    private final LoaderSingleThreadDispatcher loader;

    private final MediaStorage mediaStorage;

    private final Context context;

    public NativeAdVastLoader(Context context) {
        this.context = context;
        loader = new LoaderSingleThreadDispatcher("Belbelix_Loader_NativeAdMedia");
        mediaStorage = new MediaStorage(context, AdType.NATIVE.ttlMillis());
    }

    public void cancel() {
        loader.cancel();
    }

    public void load(final AdData adData, final LoadCallback callback) {
        // A missing tag, or null or empty XML, fails at once on the calling thread before anything
        // is queued, so the callback fires before load returns.
        if (adData.vastTag == null || TextUtils.isEmpty(adData.vastTag.xml)) {
            callback.onLoadFailed(new IOException("coreAdData doesn't contains VAST xml"));
            return;
        }

        loader.enqueue(new VastLoadable(context, mediaStorage, adData.vastTag.xml),
            new VastCallback() {
                @Override
                void onVastLoaded(final VastModel vastModel) {
                    // adData itself is not changed here. A new AdData is built from its builder,
                    // with the VAST tag's model set to the prepared one.
                    final AdData data = adData.newBuilder()
                        .applyVastTag(new NativeAdData.Setter<AdData.VastTagData.VastTagBuilder>() {
                            @Override
                            public AdData.VastTagData.VastTagBuilder set(
                                AdData.VastTagData.VastTagBuilder builder) {
                                return builder.setVastModel(vastModel);
                            }
                        }).build();

                    callback.onLoaded(data);
                }

                @Override
                void onFailed(IOException error) {
                    callback.onLoadFailed(error);
                }
            });
    }

    @Keep
    private static abstract class VastCallback implements Loader.Callback {

        @Override
        public final void onLoadCompleted(Loader.Loadable loadable) {
            final VastModel vastModel = ((VastLoadable) loadable).getResult();

            if (vastModel == null) {
                onFailed(new IOException("Vast is null"));
            } else {
                onVastLoaded(vastModel);
            }
        }

        @Override
        public final void onLoadCanceled(Loader.Loadable loadable) {
            onFailed(new IOException("Load canceled"));
        }

        @Override
        public final void onLoadError(Loader.Loadable loadable, IOException error) {
            onFailed(error);
        }

        abstract void onVastLoaded(VastModel vastModel);

        abstract void onFailed(IOException error);

    }

    /**
     * Receives either the rebuilt AdData or an IOException explaining why the VAST could not be
     * prepared.
     */
    public interface LoadCallback {

        void onLoaded(AdData adData);

        void onLoadFailed(IOException error);

    }

}
