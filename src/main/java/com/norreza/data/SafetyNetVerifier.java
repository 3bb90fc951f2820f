/*
 * Requests a SafetyNet attestation for this app and checks the signed result locally before
 * handing it to a callback. verify records the user, the hashed device id, the package name and
 * the signing-certificate hashes. sendAttestationRequest then builds a nonce and calls the Play
 * services client. A success runs through onAttestationResult, handleJws, parseResponse and
 * validateResponse; a failure goes to onRequestFailed. The nonce, request time and callback live
 * in fields, so calling verify again on the same instance before a result arrives replaces what
 * the earlier result is checked against.
 */
package com.norreza.data;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.norreza.NorrezaApplication;
import com.norreza.data.responses.SafetyNetResponse;
import com.norreza.utils.DeviceUtils;
import com.norreza.utils.SigningUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

public class SafetyNetVerifier {

    private static final String TAG = "e";
    /**
     * Supplies the 32 random bytes appended to each nonce.
     */
    private final SecureRandom random = new SecureRandom();
    private String userId;
    private String deviceId;
    private String apkPackageName;
    private List<String> certDigests;
    /**
     * Set just before the request, so validateResponse can measure the gap to the payload's
     * timestamp.
     */
    private long requestTimeMs;
    /**
     * Kept after sending because validateResponse compares its Base64 form with the nonce echoed
     * in the payload.
     */
    private byte[] nonce;
    private SafetyNetCallback callback;

    public void verify(String userId, Context context, SafetyNetCallback callback) {
        // The package name is fixed rather than read from the context. The same value selects the
        // signing hashes to compare and must equal the payload's apkPackageName.
        apkPackageName = "com.norreza";
        this.callback = callback;
        certDigests = SigningUtils.getSigningCertHashes(context, apkPackageName);
        // These must be set before sendAttestationRequest, because generateNonce reads userId and
        // deviceId.
        this.userId = userId;
        this.deviceId = DeviceUtils.getHashedImei(context);
        sendAttestationRequest(context);
    }

    private void sendAttestationRequest(Context context) {
        nonce = generateNonce();
        requestTimeMs = System.currentTimeMillis();
        Task<SafetyNetApi.AttestationResponse> response = SafetyNet.getClient(context).attest(nonce, NorrezaApplication.getConfig().getApiKey());
        // Both listener registrations cast context to Activity, which throws ClassCastException
        // for any other Context. Listeners tied to an Activity are removed when it stops.
        response.addOnSuccessListener((Activity) context, new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
            @Override
            public void onSuccess(SafetyNetApi.AttestationResponse result) {
                onAttestationResult(result);
            }
        }).addOnFailureListener((Activity) context, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                onRequestFailed(e);
            }
        });
    }

    /**
     * An ApiException from Play services passes its status code through with a fixed message. Any
     * other exception becomes code 2000 with its message appended.
     */
    private void onRequestFailed(Exception e) {
        Crashlytics.log(Log.ERROR, TAG, "safetyNetRequestFail " + e.getMessage());
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            callback.onFailure(apiException.getStatusCode(), "GOOGLE_PLAY_ERROR");
        } else {
            callback.onFailure(2000, "Unknown " + e.getMessage());
        }
    }

    /**
     * A null or empty JWS becomes code 999 and is never parsed.
     */
    private void onAttestationResult(SafetyNetApi.AttestationResponse result) {
        String jwsResult = result.getJwsResult();
        Crashlytics.log(Log.INFO, TAG, "jws " + jwsResult);
        if (TextUtils.isEmpty(jwsResult)) {
            callback.onFailure(999, "SafetyNetApi.AttestationResult empty payload");
        } else {
            handleJws(jwsResult);
        }
    }

    /**
     * A payload that cannot be parsed gives 1001. A payload with an error field gives 1002. A
     * failed check gives 1001 with the payload's advice. Only a payload that passes every check
     * sends the raw JWS to onSuccess.
     */
    private void handleJws(String jwsResult) {
        SafetyNetResponse response = parseResponse(jwsResult);
        if (response != null) {
            if (TextUtils.isEmpty(response.getError())) {
                if (validateResponse(response)) {
                    callback.onSuccess(jwsResult);
                } else {
                    Crashlytics.log(Log.WARN, TAG, "Validation Failed");
                    callback.onFailure(1001, response.getAdvice());
                }
            } else {
                callback.onFailure(1002, "Internal Error");
            }
        } else {
            callback.onFailure(1001, "Response payload parsing failed");
        }
    }

    /**
     * Checks the nonce, then the package name, then the certificate hashes, then basicIntegrity,
     * returning false at the first mismatch. The timing check only logs: a response stamped 150000
     * ms after requestTimeMs exceeds the 120000 ms limit, is logged, and is still accepted.
     */
    private boolean validateResponse(SafetyNetResponse response) {
        if (response != null) {
            long totalRequestTimeMs = response.getTimestampMs() - requestTimeMs;
            if (totalRequestTimeMs > 2 * 60 * 1000) {
                Crashlytics.log(Log.WARN, TAG, "Duration of request " + totalRequestTimeMs);
            }
            // NO_WRAP keeps line breaks out of the encoding, so the string can equal the payload
            // nonce exactly.
            String encodeResult = Base64.encodeToString(nonce, Base64.NO_WRAP).trim();
            if (!encodeResult.equals(response.getNonce())) {
                Crashlytics.log(Log.WARN, TAG, "Nonce match is false");
                return false;
            }
            if (!apkPackageName.equals(response.getApkPackageName())) {
                Crashlytics.log(Log.WARN, TAG, "Apk Package Name mismatch " + response.getApkPackageName());
                return false;
            }
            // Arrays.equals is order-sensitive, so the local hashes must match the payload digests
            // in both count and order.
            if (!Arrays.equals(certDigests.toArray(), response.getApkCertificateDigestSha256())) {
                Crashlytics.log(Log.WARN, TAG, "Apk Certificate mismatch");
                return false;
            }
            if (!response.isBasicIntegrity()) {
                Crashlytics.log(Log.WARN, TAG, "Basic Integrity is false");
                return false;
            }
            return true;
        } else {
            Crashlytics.log(Log.WARN, TAG, "Response was null");
            return false;
        }

    }

    /**
     * Splits the compact JWS into header, payload and signature, and decodes only the middle part
     * with flag 0, Base64.DEFAULT. Any count of parts other than three returns null, which
     * handleJws reports as 1001.
     */
    private SafetyNetResponse parseResponse(String jwsResult) {
        String[] jwtParts = jwsResult.split("\\.");
        if (jwtParts.length == 3) {
            String payload = jwtParts[1];
            byte[] payloadBytes = Base64.decode(payload, 0);
            return SafetyNetResponse.parse(new String(payloadBytes));
        } else {
            Crashlytics.log(Log.ERROR, TAG, "Invalid Payload");
            return null;
        }
    }

    /**
     * The nonce is the text of the Android id, userId and deviceId, each followed by "NORREZA", in
     * the platform default charset, then 32 random bytes. A 40-byte text therefore gives a 72-byte
     * nonce. A null userId is written as the text "null". If a write throws, an empty array is
     * returned.
     */
    private byte[] generateNonce() {
        ByteArrayOutputStream bytes = null;
        try {
            String data = NorrezaApplication.getAndroidId() + "NORREZA" + userId + "NORREZA" + deviceId + "NORREZA";
            byte[] bytePackage = data.getBytes();
            byte[] nonce = new byte[32];
            random.nextBytes(nonce);

            bytes = new ByteArrayOutputStream();
            bytes.write(bytePackage);
            bytes.write(nonce);
            // This assigns the local array, not the field. The field is set by the caller in
            // sendAttestationRequest.
            return nonce = bytes.toByteArray();
        } catch (IOException e) {
            Crashlytics.logException(e);
        } finally {
            if (bytes != null) {
                try {
                    bytes.close();
                } catch (IOException e) {
                    Crashlytics.logException(e);
                }
            }
        }

        return new byte[0];
    }

    /**
     * onFailure receives Play services status codes or the local codes 999, 1001, 1002 and 2000.
     * onSuccess receives the JWS string unchanged.
     */
    public interface SafetyNetCallback {
        void onFailure(int errorCode, String message);

        void onSuccess(String jwsResult);
    }
}
