/*
 * Reads the signing certificates of an installed package as hashes, and encodes text as Base64.
 */
package com.norreza.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.crashlytics.android.Crashlytics;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class SigningUtils {

    /**
     * Returns one Base64 SHA-256 digest per signature reported under GET_SIGNATURES, each 44
     * characters long since the digest is 32 bytes; an unknown package gives an empty list after
     * the exception is logged.
     */
    public static List<String> getSigningCertHashes(Context context, String app) {
        List<String> list = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        PackageInfo sign;
        try {
            sign = pm.getPackageInfo(app, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.logException(e);
            return list;
        }
        for (Signature signature : sign.signatures) {
            MessageDigest md;
            try {
                md = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                Crashlytics.logException(e);
                continue;
            }
            md.update(signature.toByteArray());
            String something = new String(Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            list.add(something);
        }

        return list;
    }


    /**
     * Encodes the UTF-8 bytes without line breaks; "hi" becomes "aGk=".
     */
    public static String encodeBase64Utf8(String message) throws UnsupportedEncodingException {
        byte[] data = message.getBytes("UTF-8");
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
