package com.belbelix.sdk.network;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.InFeedAdPoolSettings;
import com.belbelix.sdk.base.InFeedCapacity;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.nativead.StreamAdPositioning;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.http.HttpRequest;
import com.belbelix.sdk.utils.IOUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The ad server's {@code handshake} call for an ad unit: POSTs {"adUnitId", "adType",
 * "availableAdapters"} and stores the answer {"positioning": {"fixed": [..], "repeatInterval"},
 * "settings": {"ttlMillis", "capacity": {"min", "max", "maxVideo"}}, "networks": [{"name", "params"}]}
 * in the ad unit's {@link AdUnitStorage}.
 */
public class HandshakeCall {

    private final String adUnitId;
    private final Set<String> availableAdapters;
    private final AdType adType;
    private final AdUnitStorage adUnitStorage;
    private final HttpClient httpClient;

    public HandshakeCall(String adUnitId, Set<String> availableAdapters, AdType adType,
                         AdUnitStorage adUnitStorage, HttpClient httpClient) {
        this.adUnitId = adUnitId;
        this.availableAdapters = availableAdapters;
        this.adType = adType;
        this.adUnitStorage = adUnitStorage;
        this.httpClient = httpClient;
    }

    /**
     * Runs on the calling thread and blocks for the round trip. Throws IOException for network,
     * status or parse failures.
     */
    public void execute() throws IOException {
        final String body;
        try {
            body = new JSONObject().put("adUnitId", adUnitId).put("adType", adType.name())
                    .put("availableAdapters", new JSONArray(availableAdapters)).toString();
        } catch (JSONException e) {
            // Thrown unchecked. Under Loader.run it still reaches onLoadError, wrapped in an
            // IOException.
            throw new IllegalStateException(e);
        }
        final String answer = httpClient.execute(new HttpRequest.Builder()
                .setUrl(AdServer.getBaseUrl() + "handshake").setBody(body).build(), (status, in) -> {
            final String text = new String(IOUtils.readBytes(in), StandardCharsets.UTF_8);
            // Only 200 is accepted. Any other status, 204 included, throws ServerException with
            // the body.
            if (status != 200) {
                throw new ServerException(status, text);
            }
            return () -> text;
        }).getContent();
        try {
            final JSONObject json = new JSONObject(answer);
            // All three sections are parsed before update is called, so a malformed answer throws
            // before the storage is touched. Absent sections are passed as null.
            adUnitStorage.update(positioning(json.optJSONObject("positioning")),
                    settings(json.optJSONObject("settings")), networks(json.optJSONArray("networks")));
        } catch (JSONException e) {
            throw new IOException("Invalid handshake for " + adUnitId + ": " + e.getMessage(), e);
        }
    }

    private static StreamAdPositioning positioning(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        final JSONArray fixed = json.optJSONArray("fixed");
        // No "fixed" array gives no fixed positions. A missing "repeatInterval" gives 0.
        final int[] positions = new int[fixed == null ? 0 : fixed.length()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = fixed.getInt(i);
        }
        return new StreamAdPositioning(positions, json.optInt("repeatInterval"));
    }

    private static InFeedAdPoolSettings settings(JSONObject json) {
        if (json == null) {
            return null;
        }
        final JSONObject capacity = json.optJSONObject("capacity");
        // Absent ttlMillis or capacity keys give null, not 0. A present but non-numeric value
        // reads as 0.
        return new InFeedAdPoolSettings(json.has("ttlMillis") ? json.optLong("ttlMillis") : null,
                capacity == null ? null : new InFeedCapacity(optInt(capacity, "min"),
                        optInt(capacity, "max"), optInt(capacity, "maxVideo")));
    }

    private static Integer optInt(JSONObject json, String name) {
        return json.has(name) ? json.optInt(name) : null;
    }

    private static List<AdUnitStorage.Network> networks(JSONArray json) throws JSONException {
        final List<AdUnitStorage.Network> networks = new ArrayList<>();
        // A missing "networks" array gives an empty list, not null. Each entry needs a "name";
        // "params" is optional and becomes an empty map.
        for (int i = 0; json != null && i < json.length(); i++) {
            final JSONObject network = json.getJSONObject(i);
            final Map<String, String> params = new HashMap<>();
            final JSONObject values = network.optJSONObject("params");
            for (Iterator<String> keys = values == null ? null : values.keys(); keys != null && keys.hasNext(); ) {
                final String key = keys.next();
                params.put(key, values.getString(key));
            }
            networks.add(new AdUnitStorage.Network(network.getString("name"), params));
        }
        return networks;
    }
}
