/*
 * Substitutes VAST macros in a tracking URL. Callers create an instance for a URL, set whichever
 * values they have, then call resolve(). resolve() replaces the macros that have values and stamps
 * a fresh cache-busting number.
 */
package com.belbelix.sdk.vast.domain;

import com.belbelix.sdk.vast.util.VASTLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class VastUrlMacros {

    private final String url;
    private Integer contentPlayhead;
    private Integer errorCode;
    private String assetUri;

    private VastUrlMacros(String url) {
        this.url = url;
    }

    /**
     * Formats milliseconds as HH:MM:SS.mmm; for example, 3723004 gives 01:02:03.004.
     */
    private static String formatTime(int ms) {
        return String.format(Locale.US, "%02d:%02d:%02d.%03d",
                TimeUnit.MILLISECONDS.toHours(ms),
                TimeUnit.MILLISECONDS.toMinutes(ms) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(ms) % TimeUnit.MINUTES.toSeconds(1),
                ms % 1000);
    }

    private static String randomCacheBuster() {
        // The value is zero-padded to eight digits; for example, 42 becomes 00000042.
        return String.format(Locale.US, "%08d", Math.round(Math.random() * 1E8));
    }

    public static VastUrlMacros create(String url) {
        return new VastUrlMacros(url);
    }

    VastUrlMacros setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public String resolve() {
        String out = url;
        // replaceAll takes a regex, hence the escaped brackets. A macro whose value is unset stays
        // in the URL literally, and with error code 301 set, [ERRORCODE] becomes 301.
        if (errorCode != null) {
            out = out.replaceAll("\\[ERRORCODE\\]", String.valueOf(errorCode));
        }
        if (contentPlayhead != null) {
            String time = formatTime(contentPlayhead);
            out = out.replaceAll("\\[CONTENTPLAYHEAD\\]", time);
        }
        if (assetUri != null) {
            try {
                String encodedAsset = URLEncoder.encode(assetUri, "UTF-8");
                out = out.replaceAll("\\[ASSETURI\\]", encodedAsset);
            } catch (UnsupportedEncodingException e) {
                VASTLog.e("Failed to encode url", e);
            }
        }
        // This runs on every call, so resolving the same instance twice gives different cache
        // busters.
        out = out.replaceAll("\\[CACHEBUSTING\\]", randomCacheBuster());
        return out;
    }

    public VastUrlMacros setContentPlayhead(Integer contentPlayhead) {
        this.contentPlayhead = contentPlayhead;
        return this;
    }

    public VastUrlMacros setAssetUri(String assetUri) {
        this.assetUri = assetUri;
        return this;
    }
}
