package com.belbelix.sdk.mediation;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the mediation configs by name and creates adapter classes by name.
 */
public final class MediationAdapterRegistry {

    private static final Map<String, MediationConfig> CONFIGS = new HashMap<>();

    private MediationAdapterRegistry() {
    }

    /**
     * Needs a no-argument constructor reachable by reflection; a missing class, a failing
     * constructor or the wrong type (ClassCastException) is thrown to the caller.
     */
    public static <T> T create(String className, Class<T> type) throws Exception {
        return type.cast(Class.forName(className).getDeclaredConstructor().newInstance());
    }

    public static synchronized void add(MediationConfig config) {
        // A config with the same name replaces the earlier one.
        CONFIGS.put(config.name(), config);
    }

    public static synchronized MediationConfig get(String name) throws InvalidConfigurationException {
        final MediationConfig config = CONFIGS.get(name);
        if (config == null) {
            throw new InvalidConfigurationException("[" + name + "] is not registered");
        }
        return config;
    }
}
