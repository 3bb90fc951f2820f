package com.norreza.data.responses;

import com.google.gson.annotations.Expose;
import com.norreza.data.entities.Country;

import java.io.Serializable;
import java.util.List;

/**
 * App-wide configuration loaded at start: the countries the app serves.
 */
public class ConfigResponse extends BaseResponse {
    @Expose
    public JSONConfig result;

    public class JSONConfig implements Serializable {
        @Expose
        private List<Country> countries;

        public List<Country> getCountries() {
            return countries;
        }
    }
}
