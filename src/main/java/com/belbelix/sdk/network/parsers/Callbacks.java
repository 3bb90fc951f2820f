package com.belbelix.sdk.network.parsers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tracking urls of one served ad: called when it is shown and when it is clicked.
 */
public class Callbacks {

    /**
     * Both lists are kept as given, not copied; parse always supplies unmodifiable ones.
     */
    public final List<String> impressionUrls;

    public final List<String> clickUrls;

    public Callbacks(List<String> impressionUrls, List<String> clickUrls) {
        this.impressionUrls = impressionUrls;
        this.clickUrls = clickUrls;
    }

    /**
     * Reads {"impressionUrls": [..], "clickUrls": [..]}; missing lists are empty.
     */
    public static Callbacks parse(JSONObject json) {
        // A null object gives two empty lists, so callers never check for null.
        return json == null
                ? new Callbacks(Collections.<String>emptyList(), Collections.<String>emptyList())
                : new Callbacks(strings(json.optJSONArray("impressionUrls")),
                strings(json.optJSONArray("clickUrls")));
    }

    /**
     * A null array gives an empty, unmodifiable list.
     */
    static List<String> strings(JSONArray array) {
        final List<String> list = new ArrayList<>();
        // The null check sits in the loop condition, so a missing array just skips the loop.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return Collections.unmodifiableList(list);
    }
}
