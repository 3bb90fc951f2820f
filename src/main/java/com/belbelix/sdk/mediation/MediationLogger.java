package com.belbelix.sdk.mediation;

import com.belbelix.sdk.logger.Logger;

/**
 * Logs the errors of mediation adapters through the SDK logger.
 */
public class MediationLogger {

    public void error(String message) {
        // No format arguments are passed, so a '%' in the message is logged as is.
        Logger.error(message);
    }

    public void error(String message, Throwable throwable) {
        Logger.error(message, throwable);
    }
}
