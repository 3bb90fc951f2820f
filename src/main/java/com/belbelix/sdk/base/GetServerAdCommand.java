package com.belbelix.sdk.base;

import com.belbelix.sdk.consts.AdType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Set;

/**
 * Asks the ad server for one ad of an ad unit.
 */
public class GetServerAdCommand {

    public final String adUnitId;
    public final AdType adType;
    public final Set<String> availableAdapters;
    public final Integer width;
    public final Integer height;

    /**
     * @param width  the ad's requested width, or null for any
     * @param height the ad's requested height, or null for any
     */
    public GetServerAdCommand(String adUnitId, AdType adType, Set<String> availableAdapters,
                              Integer width, Integer height) {
        this.adUnitId = adUnitId;
        this.adType = adType;
        // A null set becomes empty, so toJson always sends an array.
        this.availableAdapters = availableAdapters == null
                ? Collections.<String>emptySet() : availableAdapters;
        this.width = width;
        this.height = height;
    }

    /**
     * @return the request body: {"adUnitId", "adType", "availableAdapters", "width", "height"}
     */
    public String toJson() {
        try {
            // putOpt leaves out null values, so "width" and "height" are absent, not null, when no
            // size is asked for.
            return new JSONObject()
                    .put("adUnitId", adUnitId)
                    .put("adType", adType.name())
                    .put("availableAdapters", new JSONArray(availableAdapters))
                    .putOpt("width", width)
                    .putOpt("height", height)
                    .toString();
        } catch (JSONException e) {
            // The keys are constants and the values are strings, a string set and integers, so
            // this is not expected; it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "GetServerAdCommand{adUnitId:" + adUnitId + "; adType:" + adType + "}";
    }
}
