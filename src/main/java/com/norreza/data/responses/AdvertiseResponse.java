/*
 * Models a server reply, on top of BaseResponse, whose result object wraps a single Advertise
 * entity read from the JSON key ad_info.
 */
package com.norreza.data.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.norreza.data.entities.Advertise;

import java.io.Serializable;

public class AdvertiseResponse extends BaseResponse {
    @Expose
    public JSONAds result;

    public class JSONAds implements Serializable {
        @Expose
        @SerializedName("ad_info")
        public Advertise adInfo;
    }
}
