package com.norreza.data.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the deals of the day.
 */
public class FlashDealResponse extends BaseResponse {
    /**
     * Here result is the list itself, not an object wrapping it as in the other responses.
     */
    @Expose
    private List<Deal> result;

    public List<Deal> getResult() {
        return result;
    }

    public static class Deal implements Serializable {
        private String id;
        private String title;
        private String offer;
        /**
         * Seconds since the epoch when the deal ends.
         */
        private String expiry;
        private String image;
        private String link;
        /**
         * This field is public and read directly, as it has no getter.
         */
        @SerializedName("logo")
        public String merchantLogo;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getOffer() {
            return offer;
        }

        /**
         * These are seconds as a string. Parse and multiply by 1000 for millisecond times, for
         * example "1700000000" to 1700000000000.
         */
        public String getExpiry() {
            return expiry;
        }

        public String getImage() {
            return image;
        }

        public String getLink() {
            return link;
        }
    }
}
