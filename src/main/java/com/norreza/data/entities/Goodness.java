package com.norreza.data.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a goodness story. Pages are cached per story (storyId) with the page of the
 * listing they came from; videoInfoList comes only from JSON.
 */
@DatabaseTable
public class Goodness implements Serializable {
    @DatabaseField(id = true)
    private String id;
    /**
     * This field has no getter here. It is a column so cached pages can be looked up by story.
     */
    @SerializedName("story_id")
    @DatabaseField
    private String storyId;
    @SerializedName("category_id")
    @DatabaseField
    private String categoryId;
    @DatabaseField
    private String description;
    @SerializedName("media_type")
    @DatabaseField
    private String mediaType;
    @DatabaseField
    private String url;
    @DatabaseField
    private String thumbnail;
    @SerializedName("action_url")
    @DatabaseField
    private String actionUrl;
    @SerializedName("share_url")
    @DatabaseField
    private String shareUrl;
    @SerializedName("share_text")
    @DatabaseField
    private String shareText;
    /**
     * This field has no SerializedName. The caller sets it with setPage to the listing page the
     * item came from.
     */
    @DatabaseField
    private int page;
    /**
     * This field has no DatabaseField, so it is not stored. An item read back from the cache has a
     * null list.
     */
    @SerializedName("media_infos")
    private List<VideoInfo> videoInfoList;

    public String getId() {
        return id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getDescription() {
        return description;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareText() {
        return shareText;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public MediaInfo getMediaInfo() {
        // Each call builds a new MediaInfo. The list is shared with this object, not copied.
        return new MediaInfo(videoInfoList, url, thumbnail);
    }
}
