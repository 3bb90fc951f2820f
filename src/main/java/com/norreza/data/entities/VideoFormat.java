/*
 * Sorts a list of VideoInfo entries into HLS, HD and SD URLs once, in the constructor, and records
 * whether non-empty HLS and HD URLs were found. Formats are matched ignoring case, and the setters
 * can override any result afterwards.
 */
package com.norreza.data.entities;

import com.norreza.utils.StringUtility;

import java.util.List;

public class VideoFormat {

    private boolean isHlsAvailable;

    private boolean isHdAvailable;

    private String hlsUrl;

    private String hdUrl;

    private String sdUrl;

    public VideoFormat(List<VideoInfo> videoInfoList)
    {
        // A null list throws NullPointerException; entries with other or null formats are skipped.
        for(VideoInfo videoInfo : videoInfoList)
        {
            if("hls".equalsIgnoreCase(videoInfo.getFormat()))
            {
                // A later entry of the same format replaces the URL, while a flag once set stays
                // set; for example hd "x" followed by hd "" leaves hdUrl empty with isHdAvailable
                // true.
                hlsUrl = videoInfo.getUrl();
                if(!StringUtility.isNullOrEmptyString(hlsUrl))
                {
                    isHlsAvailable = true;
                }
            }
            else if("sd".equalsIgnoreCase(videoInfo.getFormat()))
            {
                // SD has no availability flag; only its URL is kept.
                sdUrl = videoInfo.getUrl();
            }
            else if("hd".equalsIgnoreCase(videoInfo.getFormat()))
            {
                hdUrl = videoInfo.getUrl();
                if(!StringUtility.isNullOrEmptyString(hdUrl))
                {
                    isHdAvailable = true;
                }
            }
        }
    }

    public String getHlsUrl() {
        return hlsUrl;
    }

    public void setHlsUrl(String hlsUrl) {
        this.hlsUrl = hlsUrl;
    }

    public String getHdUrl() {
        return hdUrl;
    }

    public void setHdUrl(String hdUrl) {
        this.hdUrl = hdUrl;
    }

    public String getSdUrl() {
        return sdUrl;
    }

    public void setSdUrl(String sdUrl) {
        this.sdUrl = sdUrl;
    }

    public boolean isHlsAvailable() {
        return isHlsAvailable;
    }

    public void setHlsAvailable(boolean hlsAvailable) {
        isHlsAvailable = hlsAvailable;
    }

    public boolean isHdAvailable() {
        return isHdAvailable;
    }

    public void setHdAvailable(boolean hdAvailable) {
        isHdAvailable = hdAvailable;
    }
}
