/*
 * Holds one goodness story as read from server JSON by Gson and stored as an ORMLite row keyed by
 * id. Scalar fields map to plain columns, while the author and the two string arrays are stored as
 * serialized blobs.
 */
package com.norreza.data.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norreza.utils.StringUtility;

import java.io.Serializable;
import java.util.List;

@DatabaseTable()
public class GoodnessStory implements Serializable{

    @SerializedName("author")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private Author authorInfo;

    @Expose
    @SerializedName("bucket_id")
    @DatabaseField
    private String bucketId;

    @Expose
    @SerializedName("hasMultiple")
    @DatabaseField
    private boolean containsMultipleCards;

    @Expose
    @SerializedName("hasVideo")
    @DatabaseField
    private boolean containsVideo;

    @Expose
    @DatabaseField
    private String description;

    /**
     * Has no DatabaseField, so the content list comes only from JSON and is null on a row read
     * back from the database.
     */
    @SerializedName("goodness")
    private List<Goodness> goodnessContentList;

    @Expose
    @DatabaseField(id = true)
    private String id;

    @SerializedName("is_liked")
    @DatabaseField
    private boolean isLiked;

    @SerializedName("like_count")
    @DatabaseField()
    private String likeCount;

    @Expose
    @SerializedName("preferences")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private String[] preferencesId;

    @Expose
    @SerializedName("tags")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private String[] storyTags;

    @Expose
    @DatabaseField
    private String title;

    @Expose
    @SerializedName("updated_at")
    @DatabaseField
    private String updatedAt;

    @Expose
    @DatabaseField
    private String url;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getUpdatedAt()
    {
        return updatedAt;
    }

    /**
     * Returns updatedAt formatted by StringUtility.convertToDate; getUpdatedAt gives the raw
     * value.
     */
    public String getStoryDate() {
        return StringUtility.convertToDate(updatedAt);
    }

    public String[] getStoryTags() {
        return storyTags;
    }

    public Author getAuthorInfo() {
        return authorInfo;
    }

    public String[] getPreferencesId() {
        return preferencesId;
    }

    public boolean containVideo() {
        return containsVideo;
    }

    public boolean containsMultipleCards() {
        return containsMultipleCards;
    }

    public List<Goodness> getGoodnessContentList() {
        return goodnessContentList;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public boolean hasUserLikedStory() {
        return isLiked;
    }

    /**
     * Returns the constant "1" for every story, whatever containsVideo holds.
     */
    public String getMediaType()
    {
        return "1";
    }



    /**
     * Inner class holding a single is_liked flag, which Gson fills by that name and setLiked can
     * change.
     */
    public class Likes {
        @SerializedName("is_liked")
        boolean isLiked;

        public boolean isLiked() {
            return isLiked;
        }

        public void setLiked(boolean liked) {
            isLiked = liked;
        }
    }


}
