/*
 * Gson model with a name and three boolean flags. Only adViews has a renamed key, ad_views, while
 * name, days and referrals use their field names as JSON keys.
 */
package com.norreza.data.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Ckpis implements Serializable {

    @Expose
    private String name;

    /**
     * Primitive booleans default to false, so a flag absent from the JSON reads the same as one
     * sent as false.
     */
    @Expose
    private boolean days;

    @SerializedName("ad_views")
    @Expose
    private boolean adViews;

    @Expose
    private boolean referrals;

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public boolean isDays() { return days; }

    public void setDays(boolean days) { this.days = days; }

    public boolean isAdViews() { return adViews; }

    public void setAdViews(boolean adViews) { this.adViews = adViews; }

    public boolean isReferrals() { return referrals; }

    public void setReferrals(boolean referrals) { this.referrals = referrals; }

}
