/*
 * Holds one referral's name, phone and status, read by Gson from the "name", "phone" and "status"
 * keys; it has only getters, so its values come from deserialization.
 */
package com.norreza.data.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Referral implements Serializable{
    @SerializedName("name")
    private String refName;

    @SerializedName("phone")
    private String refPhone;

    @SerializedName("status")
    private String refStatus;

    public String getRefName() {
        return refName;
    }

    public String getRefPhone() {
        return refPhone;
    }

    public String getRefStatus() {
        return refStatus;
    }
}
