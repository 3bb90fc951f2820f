/*
 * Models a reply whose result carries three integer counters: wins_count, ads_count and
 * total_prize. Because they are primitives, each reads 0 when the server omits its key.
 */
package com.norreza.data.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HomeResponse extends BaseResponse {
    @Expose
    public JSONCountry result;

    public class JSONCountry implements Serializable {
        @Expose
        @SerializedName("wins_count")
        public int winsCount;

        @Expose
        @SerializedName("ads_count")
        public int adsCount;

        @Expose
        @SerializedName("total_prize")
        public int totalPrize;

    }
}
