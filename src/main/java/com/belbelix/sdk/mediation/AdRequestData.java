package com.belbelix.sdk.mediation;

import java.util.Collections;
import java.util.Map;

/**
 * The parameters the ad server gave for one mediated ad request (placement ids and the like).
 */
public class AdRequestData {

    public final String adUnitId;

    public final Map<String, String> params;

    public AdRequestData(String adUnitId, Map<String, String> params) {
        this.adUnitId = adUnitId;
        // A null map becomes empty, so params.get never fails on a missing map.
        this.params = params == null ? Collections.<String, String>emptyMap() : params;
    }
}
