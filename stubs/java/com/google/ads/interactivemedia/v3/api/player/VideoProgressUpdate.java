// Stand-in for Google IMA SDK v3's player.VideoProgressUpdate.
package com.google.ads.interactivemedia.v3.api.player;

public class VideoProgressUpdate {

    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1, -1);

    /**
     * Discards both times, unlike IMA's, which keeps them.
     */
    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
    }
}
