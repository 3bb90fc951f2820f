package com.norreza.data.entities;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norreza.R;
import com.norreza.utils.StringUtility;

import java.io.Serializable;

/**
 * A saved coupon. adSavedId is the primary key; CouponDao queries the url, selected and
 * industrySector columns by name. A coupon with a url is redeemed online, one without in store.
 */
@DatabaseTable
public class Coupon implements Serializable {
    @SerializedName("ad_saved_id")
    @DatabaseField(id = true)
    private String adSavedId;
    @SerializedName("ad_id")
    @DatabaseField
    private String adId;
    @DatabaseField
    private String title;
    @SerializedName("promo_code")
    @DatabaseField
    private String promoCode;
    /**
     * Renaming this field renames its column, which CouponDao queries by name. The same holds for
     * selected and industrySector.
     */
    @DatabaseField
    private String url;
    @SerializedName("media_file")
    @DatabaseField
    private String mediaFile;
    @DatabaseField
    private String thumbnail;
    @SerializedName("industry_sector")
    @DatabaseField
    private String industrySector;
    /**
     * 1 hides the coupon from both the online and the in-store lists.
     */
    @DatabaseField
    private int selected;
    /**
     * Seconds since the epoch.
     */
    @SerializedName("expiry_date")
    @DatabaseField
    private Long expiryDate;

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public String getAdSavedId() {
        return adSavedId;
    }

    public String getTitle() {
        return title;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public String getUrl() {
        return url;
    }

    public String getMediaFile() {
        return mediaFile;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * A coupon without an expiry date never expires.
     */
    public boolean isExpired() {
        // Only a -1 from compareDateToCurrentDate counts as expired. Any other result means not
        // expired.
        return expiryDate != null && -1 == StringUtility.compareDateToCurrentDate(expiryDate);
    }

    public boolean isExpiringToday() {
        // expiryDate is in seconds and isToday takes milliseconds. For example, 1700000000 becomes
        // 1700000000000. The product is a long, so it does not overflow.
        return expiryDate != null && android.text.format.DateUtils.isToday(expiryDate * 1000);
    }

    public String getFormattedDateString(Context context) {
        return context.getString(R.string.end_date, StringUtility.convertToDate(expiryDate));
    }
}
