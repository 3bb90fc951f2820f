/*
 * Creates the Facebook native adapter. It turns the mediation config and request data into
 * Facebook Args, then passes them with the context, media view flag, listener and logger to
 * FacebookNativeAdAdapter.
 */
package com.belbelix.sdk.nativead.mediation.facebook;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belbelix.sdk.mediation.AdRequestData;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationConfig;
import com.belbelix.sdk.mediation.MediationLogger;
import com.belbelix.sdk.mediation.facebook.Args;
import com.belbelix.sdk.mediation.facebook.FacebookMediation;
import com.belbelix.sdk.nativead.NativeAdConfig;
import com.belbelix.sdk.nativead.mediation.NativeMediationAdapter;
import com.belbelix.sdk.nativead.mediation.NativeMediationAdapterBuilder;
import com.belbelix.sdk.nativead.mediation.NativeMediationListener;

public class FacebookNativeMediationAdapterBuilder implements NativeMediationAdapterBuilder {

    @Override
    public NativeMediationAdapter build(@NonNull Context context,
                                        @NonNull String slotId,
                                        @NonNull MediationConfig mediationConfig,
                                        @NonNull AdRequestData requestData,
                                        boolean mediaView,
                                        @NonNull NativeMediationListener listener,
                                        @NonNull MediationLogger mediationLogger,
                                        @Nullable NativeAdConfig nativeAdConfig) throws InvalidConfigurationException {
        // The mediation config must be a FacebookMediation; any other type fails this cast with a
        // ClassCastException.
        final Args args = ((FacebookMediation) mediationConfig).buildArgs(requestData, context);
        // The mediaView flag decides whether the adapter later attaches a Facebook MediaView when
        // it renders.
        return new FacebookNativeAdAdapter(args, context, mediaView, listener, mediationLogger);
    }

}
