package com.belbelix.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes strings into names.
 */
public final class HashUtils {

    private HashUtils() {
    }

    /**
     * @return the MD5 of the string's UTF-8 bytes, as 32 lowercase hex digits
     */
    public static String asMD5(String text) {
        try {
            // Every Java platform has to provide MD5, so the catch below is not expected to run.
            final byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(text.getBytes(StandardCharsets.UTF_8));
            final StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, so byte -1 prints as
                // "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
