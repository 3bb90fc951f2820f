/*
 * Parses a VAST XML string into a prepared VastModel as a unit of work for the network Loader.
 * When the media storage already has a cached copy, it marks the model's media as loaded. The
 * loader calls load on its worker, and the owner reads getResult once the loader reports
 * completion. cancelLoad only raises the flag that isLoadCanceled returns.
 */
package com.belbelix.sdk.nativead.mediation;

import android.content.Context;

import com.belbelix.sdk.nativead.utils.MediaStorage;
import com.belbelix.sdk.network.Loader;
import com.belbelix.sdk.vast.domain.CacheStatus;
import com.belbelix.sdk.vast.domain.CompanionAdPicker;
import com.belbelix.sdk.vast.domain.IconPicker;
import com.belbelix.sdk.vast.domain.MediaPicker;
import com.belbelix.sdk.vast.domain.Vast;
import com.belbelix.sdk.vast.domain.VastMediaModel;
import com.belbelix.sdk.vast.domain.VastModel;

import java.io.IOException;

public class VastLoadable implements Loader.Loadable {

    private final Context context;

    private final MediaStorage mediaStorage;

    private final String vastXml;

    /**
     * Both fields are volatile because load and cancelLoad may run on a different thread from the
     * one reading getResult and isLoadCanceled. result stays null until load finishes.
     */
    private volatile VastModel result;

    private volatile boolean canceled;

    public VastLoadable(Context context, MediaStorage mediaStorage,
                        String vastXml) {
        this.context = context;
        this.mediaStorage = mediaStorage;
        this.vastXml = vastXml;
    }

    public VastModel getResult() {
        return result;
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
    public void load() throws IOException, InterruptedException {
        // A null parse result becomes an IOException, so result stays null and the loader sees an
        // error instead of a completion.
        final Vast vast = Vast.process(vastXml);
        if (vast == null) {
            throw new IOException("Failed to decode stream.");
        }

        final VastModel vastModel = VastModel.Processor
                .prepare(vast, new MediaPicker(context), new IconPicker(),
                        new CompanionAdPicker(context));

        // Example: if prepare left the media in IS_LOADING and the storage returns a cached URL,
        // result is a rebuilt model whose media cache status is LOADED with that URL. If the
        // storage returns null, or the status is anything else, result is the prepared model as it
        // is.
        final String cacheUrl = resolveCacheUrl(vastModel);
        if (cacheUrl != null) {
            result = vastModel.newBuilder()
                    .setVastMediaModel(new VastModel.Setter<VastMediaModel.Builder>() {
                        @Override
                        public VastMediaModel.Builder set(VastMediaModel.Builder builder) {
                            return builder.setCacheStatus(
                                    new CacheStatus(CacheStatus.Status.LOADED, cacheUrl));
                        }
                    }).build();
        } else {
            result = vastModel;
        }
    }

    private String resolveCacheUrl(VastModel vastModel) {
        String cacheUrl = null;
        // The storage is only asked when a media model exists and its status is IS_LOADING. A null
        // return from getCacheUrl makes load keep the model unchanged.
        if (vastModel != null && vastModel.mediaModel != null
                && vastModel.mediaModel.cacheStatus.status == CacheStatus.Status.IS_LOADING) {
            cacheUrl = mediaStorage.getCacheUrl(vastModel.mediaModel.mediaUrl);
        }

        return cacheUrl;
    }

}
