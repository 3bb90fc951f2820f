/*
 * Gson model of an author's profile, with each field's JSON key given by @SerializedName except
 * id, which is read from the key id. The getters expose only the id, name, title, description,
 * follower count, image URL and website.
 */
package com.norreza.data.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Author implements Serializable {
    private String id;

    @SerializedName("name")
    private String authorName;
    @DatabaseField
    @SerializedName("state")
    private String authorState;
    @SerializedName("status")
    private String authorStatus;
    @SerializedName("description")
    private String authorDesc;
    /**
     * A long primitive, so a missing followers key leaves it at 0 rather than null.
     */
    @SerializedName("followers")
    private long authorFollowers;
    @SerializedName("email")
    private String authorEmail;
    @SerializedName("mobileno")
    private String authorPhoneNo;
    @SerializedName("image")
    private String authorImgUrl;
    @SerializedName("blog")
    private String authorBlog;
    @SerializedName("title")
    private String authorTitle;
    @SerializedName("website")
    private String authorWebsite;
    @SerializedName("city")
    private String authorCity;
    @SerializedName("country")
    private String authorCountry;
    @SerializedName("fb")
    private String authorFb;
    @SerializedName("twitter")
    private String authorTwitter;
    @SerializedName("youtube")
    private String authorYoutube;
    @SerializedName("insta")
    private String authorInsta;

    public String getAuthorId() {
        return id;
    }
    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorTitle() {
        return authorTitle;
    }

    public String getAuthorDesc() {
        return authorDesc;
    }

    public long getAuthorFollowers() {
        return authorFollowers;
    }

    public String getAuthorImgUrl() {
        return authorImgUrl;
    }

    public String getAuthorWebsite() {
        return authorWebsite;
    }

}
