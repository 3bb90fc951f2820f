/*
 * Holds one ad as parsed from JSON by Gson and, for some of its fields, as a row in an ORMLite
 * table. Each field's JSON key comes from @SerializedName, or from the field name when that
 * annotation is absent, as with id. Only fields marked @DatabaseField become columns. An Advertise
 * read back from the database therefore carries just those values, and the rest, such as url,
 * component or the share texts, stay null. getMediaInfo combines the media fields into a MediaInfo
 * on demand, and the nested Incent type receives the incent object.
 */
package com.norreza.data.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norreza.data.responses.Component;

import java.io.Serializable;
import java.util.List;

/**
 * With no table name given, ORMLite derives one from the class name, so renaming the class changes
 * the table it maps to.
 */
@DatabaseTable
public class Advertise implements Serializable {

    @SerializedName("brand_name")
    private String brandName;
    @SerializedName("incent")
    private Incent incent;

    @Expose
    @SerializedName("lead_limit")
    @DatabaseField
    private String leadLimit;

    @Expose
    @SerializedName("num_lead_generated")
    @DatabaseField
    private String numLeadGenerated;

    /**
     * Primitive boolean, so it reads false both when the JSON omits is_pushed_today and when the
     * object is freshly created.
     */
    @Expose
    @SerializedName("is_pushed_today")
    @DatabaseField
    private boolean isPushedToday;

    /**
     * componentName takes the sub_campaign_type string, while component below takes the
     * sub_campaign object; the two are set independently.
     */
    @SerializedName("sub_campaign_type")
    private String componentName;

    @Expose
    @SerializedName("ad_push_id")
    @DatabaseField
    private String adPushId;

    @Expose
    @SerializedName("bg_music")
    @DatabaseField
    private String bgMusic;

    @Expose
    @DatabaseField(id = true)
    private String id;

    @Expose
    @SerializedName("media_type")
    @DatabaseField
    private String mediaType;

    @Expose
    @SerializedName("title")
    @DatabaseField
    private String title;

    @Expose
    @SerializedName("phrase")
    @DatabaseField
    private String phrase;

    @Expose
    @SerializedName("media_file")
    @DatabaseField
    private String mediaFile;

    /**
     * thumbnail and videoInfoList are not columns, so a MediaInfo built from a stored Advertise
     * gets null for both.
     */
    @SerializedName("thumbnail")
    private String thumbnail;

    @SerializedName("media_infos")
    private List<VideoInfo> videoInfoList;

    @SerializedName("url")
    private String url;

    @SerializedName("cta")
    private String callToAction;

    @SerializedName("sub_campaign")
    private Component component;

    @SerializedName("campaign_type")
    private String campaignType ;

    @SerializedName("package_id")
    private String packageName;

    @SerializedName("incent_type")
    private String incentType;

    @SerializedName("facebook_title")
    private String facebookTitle ;

    @SerializedName("facebook_content")
    private String facebookContent;

    @SerializedName("facebook_image")
    private String facebookImage ;

    @SerializedName("facebook_url")
    private String facebookUrl ;

    @SerializedName("whatsapp_url")
    private String whatsAppUrl ;

    @SerializedName("whatsapp_content")
    private String whatsAppContent ;

    public List<VideoInfo> getVideoInfoList() {
        return videoInfoList;
    }

    public void setVideoInfoList(List<VideoInfo> videoInfoList) {
        this.videoInfoList = videoInfoList;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public Component getComponent() {
        return component;
    }

    public void setComponent(Component component) {
        this.component = component;
    }

    public String getFacebookTitle() {
        return facebookTitle;
    }

    public void setFacebookTitle(String facebookTitle) {
        this.facebookTitle = facebookTitle;
    }

    public String getFacebookContent() {
        return facebookContent;
    }

    public void setFacebookContent(String facebookContent) {
        this.facebookContent = facebookContent;
    }

    public String getFacebookImage() {
        return facebookImage;
    }

    public void setFacebookImage(String facebookImage) {
        this.facebookImage = facebookImage;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    public String getWhatsAppUrl() {
        return whatsAppUrl;
    }

    public void setWhatsAppUrl(String whatsAppUrl) {
        this.whatsAppUrl = whatsAppUrl;
    }

    public String getWhatsAppContent() {
        return whatsAppContent;
    }

    public void setWhatsAppContent(String whatsAppContent) {
        this.whatsAppContent = whatsAppContent;
    }

    /**
     * isPushedToday has two accessor pairs, this one and getIsPushedToday/setIsPushedToday further
     * down, and both read and write the same field.
     */
    public boolean isPushedToday() {
        return isPushedToday;
    }

    public void setPushedToday(boolean pushedToday) {
        isPushedToday = pushedToday;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public Incent getIncent() {
        return incent;
    }

    public void setIncent(Incent incent) {
        this.incent = incent;
    }

    public String getIncentType() {
        return incentType;
    }

    public void setIncentType(String incentType) {
        this.incentType = incentType;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getCampaignType() {
        return campaignType;
    }

    public void setCampaignType(String campaignType) {
        this.campaignType = campaignType;
    }

    public String getNumLeadGenerated() {
        return numLeadGenerated;
    }

    public void setNumLeadGenerated(String numLeadGenerated) {
        this.numLeadGenerated = numLeadGenerated;
    }

    public String getLeadLimit() {
        return leadLimit;
    }

    public void setLeadLimit(String leadLimit) {
        this.leadLimit = leadLimit;
    }

    public boolean getIsPushedToday() {
        return isPushedToday;
    }

    public void setIsPushedToday(boolean isPushedToday) {
        this.isPushedToday = isPushedToday;
    }

    public String getAdPushId() {
        return adPushId;
    }

    public void setAdPushId(String adPushId) {
        this.adPushId = adPushId;
    }

    public String getBgMusic() {
        return bgMusic;
    }

    public void setBgMusic(String bgMusic) {
        this.bgMusic = bgMusic;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhrase() {
        return phrase;
    }

    public void setPhrase(String phrase) {
        this.phrase = phrase;
    }

    public String getMediaFile() {
        return mediaFile;
    }

    public void setMediaFile(String mediaFile) {
        this.mediaFile = mediaFile;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Builds a new MediaInfo on every call from the current video list, media file and thumbnail.
     * Reassigning those fields afterwards does not change a MediaInfo obtained earlier.
     */
    public MediaInfo getMediaInfo() {
        return new MediaInfo(videoInfoList, mediaFile, thumbnail);
    }

    /**
     * Receives the incent JSON object with its three values kept as strings. As a non-static inner
     * class, each instance is tied to an enclosing Advertise.
     */
    public class Incent implements Serializable {
        @SerializedName("regular")
        public String regular;

        @SerializedName("additional")
        public String additional;

        @SerializedName("chances")
        public String chances;
    }
}
