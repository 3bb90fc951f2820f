package com.belbelix.sdk.nativead.mediation;

/**
 * If an ad adapter wants to advertise video ads then it should also implement this interface.
 */
public interface VideoAdapter {

    /**
     * Listener that will notify the basic adapter, that all related resources of adapter which
     * were being preloaded are available to current adapter.
     */
    interface ResourceCheckListener {

        /**
         * If all preload resources of adapter were loaded, this method is triggered and
         * broadcasts the {@link VideoAdapter} to its
         * listener.
         */
        void onResourcesLoaded(VideoAdapter videoAdapter);

        /**
         * Called with the result of the video readiness check.
         */
        void onVideoChecked(boolean isReady, VideoAdapter videoAdapter);
    }


    /**
     * Prepares the resources of the adapter.
     */
    void prepare();

    /**
     * The listener to tell when preloaded resources of adapter have loaded.
     */
    void addListener(ResourceCheckListener listener);

    /**
     * Check the video availability.
     */
    boolean isReady();

    /**
     * Marks whether the resources are ready so that's they're displayed.
     */
    void setReady(boolean isReady);

    /**
     * Check if adapter is in loading state.
     */
    boolean isLoading();
}
