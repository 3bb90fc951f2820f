/*
 * Holds a saved goodness preference id that Gson maps from "pref_id" and that the setter can
 * change.
 */
package com.norreza.data.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SavedGoodnessPreference implements Serializable {

    @SerializedName("pref_id")
    private String savedPrefId;

    public String getSavedPrefId() {
        return savedPrefId;
    }

    public void setSavedPrefId(String savedPrefId) {
        this.savedPrefId = savedPrefId;
    }
}
