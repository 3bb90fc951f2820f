package com.norreza.data.responses;

import com.google.gson.annotations.Expose;
import com.norreza.data.entities.Preference;

import java.io.Serializable;
import java.util.List;

/**
 * The deal preferences the user can pick from.
 */
public class PreferenceResponse extends BaseResponse {
    @Expose
    public JSONPreferences result;

    public class JSONPreferences implements Serializable {
        /**
         * These ids are what User.preferences stores, joined with "|".
         */
        @Expose
        private List<Preference> preferences;

        public List<Preference> getPreferences() {
            return preferences;
        }
    }
}
