package com.norreza.data.responses;

import com.google.gson.a.a_2;

/**
 * Does not extend BaseResponse, so it has no common response fields.
 */
public class FBDataResponse {
    @a_2
    public JSONDataFB data;

    public class JSONDataFB {
        @a_2
        public String url;

        /**
         * A primitive boolean, so it reads false when never set.
         */
        @a_2
        public boolean is_silhouette;

    }
}
