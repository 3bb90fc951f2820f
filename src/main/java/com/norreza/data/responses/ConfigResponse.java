package com.norreza.data.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.norreza.data.entities.Country;

import java.io.Serializable;
import java.util.List;

/**
 * App-wide configuration loaded at start: the countries the app serves and the latest version
 * code of the app, with whether updating to it is mandatory.
 */
public class ConfigResponse extends BaseResponse {
    @Expose
    public JSONConfig result;

    public class JSONConfig implements Serializable {
        @Expose
        private List<Country> countries;
        @Expose
        @SerializedName("latest_app_version")
        private String latestAppVersion;
        @Expose
        @SerializedName("is_mandatory")
        private boolean mandatory;

        public List<Country> getCountries() {
            return countries;
        }

        public String getLatestAppVersion() {
            return latestAppVersion;
        }

        public boolean isMandatory() {
            return mandatory;
        }
    }
}
