/*
 * Maps a JSON object with a data member holding a url and an is_silhouette flag; unlike its
 * neighbours it does not extend BaseResponse.
 */
package com.norreza.data.responses;

import com.google.gson.annotations.Expose;

public class FBDataResponse {
    @Expose
    public JSONDataFB data;

    public class JSONDataFB {
        @Expose
        public String url;

        @Expose
        public boolean is_silhouette;

    }
}
