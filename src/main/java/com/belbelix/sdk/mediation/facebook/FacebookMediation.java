package com.belbelix.sdk.mediation.facebook;

import android.content.Context;
import android.text.TextUtils;

import com.belbelix.sdk.mediation.AdRequestData;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationConfig;

/**
 * Mediation of Facebook Audience Network, available when its SDK is in the app. The ad server gives
 * the placement id as the request parameter "placementId".
 */
public class FacebookMediation extends MediationConfig {

    @Override
    public boolean available() {
        try {
            // Only the presence of the Facebook SDK class is checked here.
            Class.forName("com.facebook.ads.NativeAd");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public String name() {
        return "facebook";
    }

    @Override
    public String getNativeAdapterBuilder() {
        return "com.belbelix.sdk.nativead.mediation.facebook.FacebookNativeMediationAdapterBuilder";
    }

    public Args buildArgs(AdRequestData requestData, Context context) throws InvalidConfigurationException {
        final String placementId = requestData.params.get("placementId");
        // TextUtils.isEmpty covers both a missing and an empty placementId; the error names the ad
        // unit.
        if (TextUtils.isEmpty(placementId)) {
            throw new InvalidConfigurationException("[Facebook] no placementId for " + requestData.adUnitId);
        }
        return new Args(placementId);
    }
}
