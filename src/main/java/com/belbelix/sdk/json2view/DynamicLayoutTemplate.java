package com.belbelix.sdk.json2view;

import android.content.res.Configuration;

import org.json.JSONObject;

/**
 * The view layouts of a dynamic ad template, one per screen orientation.
 */
public class DynamicLayoutTemplate {

    private final JSONObject portrait;
    private final JSONObject landscape;

    public DynamicLayoutTemplate(JSONObject portrait, JSONObject landscape) {
        this.portrait = portrait;
        this.landscape = landscape;
    }

    /**
     * Reads {"portrait": {layout}, "landscape": {layout}}; either may be missing.
     *
     * @return the template, or null for null json
     */
    public static DynamicLayoutTemplate parse(JSONObject json) {
        // Either orientation may be null; getLayout falls back between them.
        return json == null ? null
                : new DynamicLayoutTemplate(json.optJSONObject("portrait"), json.optJSONObject("landscape"));
    }

    /**
     * @param orientation one of {@link Configuration#ORIENTATION_PORTRAIT} or ORIENTATION_LANDSCAPE
     * @return the layout for that orientation, the other one if it has none, or null
     */
    public JSONObject getLayout(int orientation) {
        // Any value other than landscape, ORIENTATION_UNDEFINED included, picks the portrait
        // layout.
        final JSONObject layout = orientation == Configuration.ORIENTATION_LANDSCAPE ? landscape : portrait;
        // Null only when both layouts are missing; portrait asked with no portrait gives
        // landscape.
        return layout != null ? layout : (landscape != null ? landscape : portrait);
    }
}
