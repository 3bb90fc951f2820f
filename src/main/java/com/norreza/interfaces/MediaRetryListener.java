package com.norreza.interfaces;

/**
 * Registered through CampaignListener.setRetryListener; onRefresh asks for the content to be
 * loaded again.
 */
public interface MediaRetryListener {

    void onRefresh();
}
