package com.belbelix.sdk.nativead.mediation;

import android.content.Context;

import com.belbelix.sdk.mediation.AdRequestData;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationConfig;
import com.belbelix.sdk.mediation.MediationLogger;
import com.belbelix.sdk.nativead.NativeAdConfig;

/**
 * Creates NativeMediationAdapter instances (Builder pattern).
 */
public interface NativeMediationAdapterBuilder {

    /**
     * Will be called to create a native ad adapter, based on the provided parameters.
     *
     * @return the created adapter.
     * @throws InvalidConfigurationException in case builder hasn't received enough ad parameters
     */
    NativeMediationAdapter build(Context context, String name,
                                 MediationConfig config, AdRequestData requestData,
                                 boolean autoload, NativeMediationListener listener,
                                 MediationLogger logger, NativeAdConfig nativeAdConfig)
            throws InvalidConfigurationException;

}
