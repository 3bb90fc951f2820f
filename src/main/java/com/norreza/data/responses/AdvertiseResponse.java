package com.norreza.data.responses;

import com.google.gson.a.a_2;
import com.google.gson.a.c;
import com.norreza.data.entities.Advertise;

import java.io.Serializable;

/**
 * Wraps the advertisement payload; result stays null until it is filled in.
 */
public class AdvertiseResponse extends BaseResponse {
    @a_2
    public JSONAds result;

    /**
     * Non-static inner class, so each instance is tied to an enclosing AdvertiseResponse.
     */
    public class JSONAds implements Serializable {
        @a_2
        @c(a = "ad_info")
        public Advertise adInfo;
    }
}
