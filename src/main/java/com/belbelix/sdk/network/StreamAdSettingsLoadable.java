package com.belbelix.sdk.network;

import android.content.Context;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.InFeedAdPoolSettings;
import com.belbelix.sdk.nativead.StreamAdPositioning;
import com.belbelix.sdk.vast.util.NetworkStateUtil;

import java.io.IOException;

/**
 * Loads an ad unit's stream settings (ad positions and pool settings) through its handshake.
 */
public class StreamAdSettingsLoadable implements Loader.Loadable {

    private final Context context;
    private final AdUnitStorage adUnitStorage;
    private final HandshakeCall handshakeCall;
    private volatile boolean canceled;

    public StreamAdSettingsLoadable(Context context, AdUnitStorage adUnitStorage, HandshakeCall handshakeCall) {
        this.context = context;
        this.adUnitStorage = adUnitStorage;
        this.handshakeCall = handshakeCall;
    }

    /**
     * Reads the storage, so after a failed handshake this is whatever the storage held before.
     */
    public InFeedAdPoolSettings getInFeedAdPoolSettings() {
        return adUnitStorage.getInFeedAdPoolSettings();
    }

    public StreamAdPositioning getStreamAdPositioning() {
        return adUnitStorage.getStreamAdPositioning();
    }

    @Override
    public void cancelLoad() {
        // Only sets the flag. A handshake already running still completes and updates the storage.
        canceled = true;
    }

    @Override
    public boolean isLoadCanceled() {
        return canceled;
    }

    @Override
    public void load() throws IOException {
        // Fails fast without a network instead of waiting out the HTTP timeouts.
        if (!NetworkStateUtil.isNetworkAvailable(context)) {
            throw new IOException("No network to load the stream ad settings");
        }
        handshakeCall.execute();
    }
}
