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
     * Whether the ad comes with a video.
     */
    boolean hasVideo();

    /**
     * Check the video availability; the result goes to the listener's onVideoChecked.
     */
    void checkVideo(ResourceCheckListener listener);

    /**
     * Whether this ad may show video.
     */
    boolean isVideoAllowed();

    /**
     * Tells the adapter's listener that the ad has loaded.
     */
    void notifyBannerLoaded();

    /**
     * Check the video availability.
     */
    boolean isVideoAvailable();

    /**
     * Marks whether the video resources are ready so that they're displayed.
     */
    void prepareVideo(boolean videoLoaded);
}
