package com.norreza.data.responses;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

import java.io.Serializable;

/**
 * Home screen totals; despite the class name, it holds counts rather than country data.
 */
public class HomeResponse extends BaseResponse {
    @a_2
    public JSONCountry result;

    public class JSONCountry implements Serializable {
        /**
         * Primitive ints read 0 when never set, so a missing value cannot be told apart from a
         * real zero.
         */
        @a_2
        @c(a = "wins_count")
        public int winsCount;

        @a_2
        @c(a = "ads_count")
        public int adsCount;

        @a_2
        @c(a = "total_prize")
        public int totalPrize;

    }
}
