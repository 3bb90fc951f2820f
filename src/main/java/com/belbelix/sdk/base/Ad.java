package com.belbelix.sdk.base;

import android.content.Context;

/**
 * An ad loaded for an ad unit, bound to the context it was loaded with.
 */
public interface Ad {

    /**
     * The context the ad was loaded with.
     */
    Context getContext();

    String getAdUnitId();
}
