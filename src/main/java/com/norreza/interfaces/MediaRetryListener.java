package com.norreza.interfaces;

/**
 * Passed to CampaignListener.onReattemptRequested; retry asks for the content to be
 * loaded again.
 */
public interface MediaRetryListener {

    void retry();
}
