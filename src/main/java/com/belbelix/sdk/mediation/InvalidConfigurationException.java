package com.belbelix.sdk.mediation;

/**
 * An adapter got parameters it cannot work with.
 */
public class InvalidConfigurationException extends Exception {

    /**
     * Checked, so callers must handle it; ServerAdMediationAdapter reports it as ERROR.
     */
    public InvalidConfigurationException(String message) {
        super(message);
    }
}
