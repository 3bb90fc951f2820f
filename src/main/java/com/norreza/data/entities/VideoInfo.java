package com.norreza.data.entities;

import java.io.Serializable;

/**
 * One rendition of a video: its format ("hls", "hd" or "sd") and url.
 */
public class VideoInfo implements Serializable {
    /**
     * This is filled only by parsing. The class has no constructor or setters.
     */
    private String format;
    private String url;

    public String getFormat() {
        return format;
    }

    public String getUrl() {
        return url;
    }
}
