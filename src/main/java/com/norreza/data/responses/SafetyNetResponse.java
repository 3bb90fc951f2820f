package com.norreza.data.responses;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Payload of a SafetyNet attestation (the middle part of the JWS).
 */
public class SafetyNetResponse {
    private String nonce;
    /**
     * Milliseconds since the epoch.
     */
    private long timestampMs;
    private String apkPackageName;
    /**
     * Null when the payload has no such field, since Gson leaves absent fields unset.
     */
    private String[] apkCertificateDigestSha256;
    /**
     * False when the field is missing, as Gson leaves a primitive at its default.
     */
    private boolean basicIntegrity;
    private String error;
    private String advice;

    /**
     * Returns null when the text is not a JSON payload.
     */
    public static SafetyNetResponse parse(String json) {
        try {
            // Gson reports malformed text as a JsonParseException subclass, which is caught here.
            return new Gson().fromJson(json, SafetyNetResponse.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String getNonce() {
        return nonce;
    }

    public long getTimestampMs() {
        return timestampMs;
    }

    public String getApkPackageName() {
        return apkPackageName;
    }

    public String[] getApkCertificateDigestSha256() {
        return apkCertificateDigestSha256;
    }

    public boolean isBasicIntegrity() {
        return basicIntegrity;
    }

    public String getError() {
        return error;
    }

    public String getAdvice() {
        return advice;
    }
}
