/*
 * Wraps a list of goodness preferences so Gson writes it under a "preferences" key; the
 * constructor keeps the caller's list itself.
 */
package com.norreza.data.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GoodnessSavedPref {
    @Expose
    @SerializedName("preferences")
    private List<GoodnessPreference> goodnessPreferenceList;

    public GoodnessSavedPref(List<GoodnessPreference> goodnessPreferenceList) {
        this.goodnessPreferenceList = goodnessPreferenceList;
    }
}
