package com.belbelix.sdk.base;

import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.nativead.StreamAdPositioning;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the ad server told about one ad unit in its handshake: where ads go in a stream, the in-feed
 * pool settings and the ad networks to try, in order.
 */
public class AdUnitStorage {

    /**
     * Keyed by type and ad unit id, for example "NATIVE:unit42"; entries are kept for the life of
     * the process.
     */
    private static final Map<String, AdUnitStorage> INSTANCES = new HashMap<>();

    /**
     * Each field is volatile on its own: other threads see each new value, but not the three as
     * one snapshot.
     */
    private volatile StreamAdPositioning streamAdPositioning;
    private volatile InFeedAdPoolSettings inFeedAdPoolSettings;
    private volatile List<Network> networks = new ArrayList<>();

    /**
     * An ad network of the ad unit's waterfall, with the parameters the server gave for it.
     */
    public static class Network {

        public final String name;
        public final Map<String, String> params;

        public Network(String name, Map<String, String> params) {
            this.name = name;
            this.params = params;
        }
    }

    /**
     * Synchronized so two threads asking for the same key get the same instance.
     */
    public static synchronized AdUnitStorage getInstance(String adUnitId, AdType adType) {
        final String key = adType + ":" + adUnitId;
        AdUnitStorage storage = INSTANCES.get(key);
        if (storage == null) {
            storage = new AdUnitStorage();
            INSTANCES.put(key, storage);
        }
        return storage;
    }

    public StreamAdPositioning getStreamAdPositioning() {
        return streamAdPositioning;
    }

    public InFeedAdPoolSettings getInFeedAdPoolSettings() {
        return inFeedAdPoolSettings;
    }

    /**
     * @return the mediated networks to try before the Belbelix server's own ads; empty until a
     * handshake named some
     */
    public List<Network> getNetworks() {
        // The list itself, as given to update.
        return networks;
    }

    public void update(StreamAdPositioning positioning, InFeedAdPoolSettings settings, List<Network> networks) {
        this.streamAdPositioning = positioning;
        this.inFeedAdPoolSettings = settings;
        this.networks = networks;
    }
}
