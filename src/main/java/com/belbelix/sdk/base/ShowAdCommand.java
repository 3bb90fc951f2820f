package com.belbelix.sdk.base;

import com.belbelix.sdk.json2view.DynamicLayoutTemplate;
import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.belbelix.sdk.network.parsers.Callbacks;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad server's answer to a {@link GetServerAdCommand}: the ad to show and its tracking urls.
 */
public class ShowAdCommand {

    private final NativeAdData nativeData;
    private final Callbacks callbacks;
    private final DynamicLayoutTemplate template;

    public ShowAdCommand(NativeAdData nativeData, Callbacks callbacks, DynamicLayoutTemplate template) {
        this.nativeData = nativeData;
        this.callbacks = callbacks;
        this.template = template;
    }

    /**
     * Reads {"ad": {NativeAdData}, "callbacks": {Callbacks}, "template": {DynamicLayoutTemplate}}.
     */
    public static ShowAdCommand parse(JSONObject json) throws JSONException {
        // "ad" is required: getJSONObject throws JSONException when it is missing. "callbacks" and
        // "template" are optional and are passed on as null when absent; a missing template gives
        // a null getTemplate().
        return new ShowAdCommand(NativeAdData.parse(json.getJSONObject("ad")),
                Callbacks.parse(json.optJSONObject("callbacks")),
                DynamicLayoutTemplate.parse(json.optJSONObject("template")));
    }

    public NativeAdData getNativeData() {
        return nativeData;
    }

    public Callbacks getCallbacks() {
        return callbacks;
    }

    /**
     * @return the layout for dynamic ad views, or null
     */
    public DynamicLayoutTemplate getTemplate() {
        return template;
    }
}
