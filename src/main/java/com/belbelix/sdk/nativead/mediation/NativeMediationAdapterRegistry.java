/*
 * Registers the native mediation adapter configs that can be created when the class loads, reports
 * which of them are available, and builds a native adapter for a named network. The static block
 * tries to create a MediationConfig for each listed class name. Each success is recorded both in a
 * local set and in the shared MediationAdapterRegistry. build later looks a config up by name in
 * that shared registry, reads the builder class name it declares, creates that builder and hands
 * adapter construction to it.
 */
package com.belbelix.sdk.nativead.mediation;

import android.content.Context;
import android.text.TextUtils;

import com.belbelix.sdk.mediation.AdRequestData;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapterRegistry;
import com.belbelix.sdk.mediation.MediationConfig;
import com.belbelix.sdk.mediation.MediationLogger;
import com.belbelix.sdk.nativead.NativeAdConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Central registry for all the Native mediation adapter configs and builders.
 */
public final class NativeMediationAdapterRegistry {

    /**
     * Fixed integer ids, one per native adapter type, numbered 1 to 9 with no gaps or repeats.
     * NATIVE_ADAPTERS_NUMBER equals the highest id.
     */
    public static final int ADMOB_APP_INSTALL_NATIVE_UNIQUE_ID = 1;

    public static final int ADMOB_CONTENT_NATIVE_UNIQUE_ID = 2;

    public static final int BELBELIX_NATIVE_UNIQUE_ID = 3;

    public static final int APPLOVIN_NATIVE_UNIQUE_ID = 4;

    public static final int BAIDU_NATIVE_UNIQUE_ID = 5;

    public static final int FACEBOOK_NATIVE_UNIQUE_ID = 6;

    public static final int MOPUB_NATIVE_UNIQUE_ID = 7;

    public static final int INLOCO_NATIVE_UNIQUE_ID = 8;

    public static final int NATIVE_EXPRESS_NATIVE_UNIQUE_ID = 9;

    public static final int NATIVE_ADAPTERS_NUMBER = 9;

    /**
     * Class names to try when the class loads. The list cannot be modified, and an entry that
     * fails to be created does not stop the entries after it.
     */
    private static final List<String> ADAPTER_CLASS_NAMES = Collections
            .unmodifiableList(Arrays.asList(
                    "com.belbelix.sdk.mediation.admob.AdMobMediation",
                    "com.belbelix.sdk.mediation.applovin.ApplovinMediation",
                    "com.belbelix.sdk.mediation.baidu.BaiduMediation",
                    "com.belbelix.sdk.mediation.admob.DoubleClickAdxMediation",
                    "com.belbelix.sdk.mediation.facebook.FacebookMediation",
                    "com.belbelix.sdk.mediation.inlocomedia.InLocoMediaMediation",
                    "com.belbelix.sdk.mediation.mopub.MopubMediation",
                    "com.belbelix.sdk.mediation.admob.NativeExpressMediation"
            ));

    /**
     * Holds only the configs created successfully in the static block. It is filled once during
     * class initialization and only read afterwards.
     */
    private static final Set<MediationConfig> REGISTERED_CONFIGS = new HashSet<>(8);

    private NativeMediationAdapterRegistry() {
        // empty constructor
    }

    static {
        // This block runs after the two fields above are set, because static initializers execute
        // in source order. Moving it above them would iterate a null list.
        for (String adapterClassName : ADAPTER_CLASS_NAMES) {
            MediationConfig config;
            try {
                config = MediationAdapterRegistry
                        .create(adapterClassName, MediationConfig.class);
            } catch (Exception ignored) {
                // Any exception, checked or runtime, is swallowed and that class name is skipped,
                // so no config is added for it in either registry.
                continue;
            }
            REGISTERED_CONFIGS.add(config);
            // build looks configs up in this shared registry, so a config added only to the local
            // set could not be built by name.
            MediationAdapterRegistry.add(config);
        }
    }

    /**
     * Only return the available that were initialized from static { ... }
     */
    public static Set<String> getAvailableAdapters() {
        // A config is listed when it is non-null and reports itself available. Names go into a
        // set, so two configs with the same name appear once, and the caller gets a read-only
        // view. Example: with three registered configs and one of them unavailable, two names are
        // returned.
        final Set<String> availableAdapters = new HashSet<>(REGISTERED_CONFIGS.size());
        for (MediationConfig config : REGISTERED_CONFIGS) {
            if (config != null && config.available()) {
                availableAdapters.add(config.name());
            }
        }
        return Collections.unmodifiableSet(availableAdapters);
    }

    /**
     * Attempts to create an instance of a native mediation adapter.
     * <p>
     * The value of the name parameter must be registered in the <b>adapter</b> mapping table.
     * <p>
     * MediationConfig object should contain the <b>nativeAdapterBuilder</b> key set to the value
     * that defines the adapter builder processor class name.
     *
     * @return a NativeMediationAdapter
     * @throws InvalidConfigurationException in case of any registration problems.
     */
    public static NativeMediationAdapter build(String name,
                                               Context context,
                                               AdRequestData requestData,
                                               boolean autoload,
                                               NativeMediationListener listener,
                                               MediationLogger logger,
                                               NativeAdConfig nativeAdConfig)
            throws InvalidConfigurationException {
        // Fetches MediationConfig and NativeMediationAdapterBuilder, based on name.
        final MediationConfig config = MediationAdapterRegistry.get(name);
        final String builderStr = config.getNativeAdapterBuilder();
        // An unavailable network and a config with no native builder class fail with the same
        // message, so callers cannot tell these cases apart from the exception.
        if (!config.available() || TextUtils.isEmpty(builderStr)) {
            throw new InvalidConfigurationException("[NativeAd] not supported on [" + name + "]");
        }

        final NativeMediationAdapterBuilder builder;
        try {
            // A new builder is created from its class name on every call. Any failure is rethrown
            // as InvalidConfigurationException with the same message, and the original exception
            // is not attached as the cause.
            builder = MediationAdapterRegistry.create(builderStr,
                    NativeMediationAdapterBuilder.class);
        } catch (Exception e) {
            throw new InvalidConfigurationException(
                    "[NativeAd] not supported on [" + name + "]");
        }

        // Calls the right NativeMediationAdapterBuilder to build() the NativeMediationAdapter.
        return builder.build(context, name, config, requestData, autoload,
                listener, logger, nativeAdConfig);
    }

}
