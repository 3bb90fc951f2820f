package com.belbelix.sdk.mediation;

/**
 * Describes one ad network the SDK can mediate.
 */
public abstract class MediationConfig {

    /**
     * @return true if the network's own SDK is present in the app
     */
    public abstract boolean available();

    /**
     * @return the network's name, as the ad server calls it
     */
    public abstract String name();

    /**
     * @return the class name of the network's native adapter builder, or null
     */
    public abstract String getNativeAdapterBuilder();
}
