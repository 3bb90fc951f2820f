package com.norreza.data.entities;

import java.io.Serializable;
import java.util.List;

/**
 * What a media presenter plays: the video renditions, the media file and its thumbnail.
 */
public class MediaInfo implements Serializable {
    /**
     * This may be null, for example when built from a cached Goodness, whose list is not stored.
     */
    private List<VideoInfo> videoInfoList;
    private String mediaPath;
    private String thumbnailPath;

    /**
     * The caller's list is held as is, so later changes to it show here.
     */
    public MediaInfo(List<VideoInfo> videoInfoList, String mediaPath, String thumbnailPath) {
        this.videoInfoList = videoInfoList;
        this.mediaPath = mediaPath;
        this.thumbnailPath = thumbnailPath;
    }

    public List<VideoInfo> getVideoInfoList() {
        return videoInfoList;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }
}
