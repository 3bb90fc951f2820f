/*
 * Device and installation helpers: package and installer checks, E.164 phone number formatting,
 * push registration state, and a device identifier read from TelephonyManager. initAwsClient and
 * needsDeviceRegistration both read the device token and endpoint ARN through UserPreferences;
 * needsDeviceRegistration compares the copies held on the stored User with the ones stored
 * locally. The identifier helpers all go through getImei, which returns null without the phone
 * state permission.
 */
package com.norreza.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.amazonaws.mobile.AWSMobileClient;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.sinch.verification.PhoneNumberUtils;
import com.norreza.campaign.UserPreferences;
import com.norreza.data.entities.User;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class DeviceUtils {

    private static final String[] phoneStatePermission = new String[]{Manifest.permission.READ_PHONE_STATE};

    private DeviceUtils() {
        // Blank constructor to prevent instantiation
    }

    /**
     * A package counts as installed when PackageManager finds it; the not-found exception is
     * logged and becomes false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {

        boolean appInstalled = false;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException exception) {
            Crashlytics.log(Log.ERROR, DeviceUtils.class.getCanonicalName(), exception.getLocalizedMessage());
        }
        return appInstalled;
    }

    /**
     * For "+91" the region is fixed to IN; any other code, including null, uses the device's
     * default region from the verification library. If that library cannot format the number, the
     * result is assembled by buildE164Number without validation.
     */
    public static String getE164Number(Context context, String mobileNumber,
                                       String countryNumericCode) {
        Crashlytics.log(Log.DEBUG, "getE164Number", "countryCode " + countryNumericCode);
        String defaultCountryIso = "";
        if ("+91".equalsIgnoreCase(countryNumericCode)) {
            defaultCountryIso = "IN";
            Crashlytics.log(Log.DEBUG, "getE164Number",
                    "defaultCountryIso" + defaultCountryIso);
        } else {
            defaultCountryIso = PhoneNumberUtils.getDefaultCountryIso(context);
            Crashlytics.log(Log.DEBUG, "getE164Number", "defaultCountryIso2 " + defaultCountryIso);
        }

        String formatNumber = PhoneNumberUtils.formatNumberToE164(mobileNumber, defaultCountryIso);
        if (null == formatNumber) {
            Crashlytics.log(Log.ERROR, "getE164Number", "formatNumber is null");
            formatNumber = buildE164Number(countryNumericCode, mobileNumber);
        }
        return formatNumber;
    }

    /**
     * The country code is written straight after "+", dropping its own leading "+" if it has
     * one.
     */
    private static String buildE164Number(String countryCode, String mobileNumber) {
        // Both ("+44", "12345") and ("44", "12345") give "+4412345".
        return String.format("%s%s%s",
                "+", (countryCode != null && countryCode.startsWith("+"))
                        ? countryCode.substring(1) : countryCode, mobileNumber);
    }

    /**
     * If either the endpoint ARN or the device token is empty in preferences, the default mobile
     * client is set to null before the initialize call.
     */
    public static void initAwsClient(Context context) {

        UserPreferences userPreferences = new UserPreferences(context);
        if (StringUtility.isNullOrEmptyString(userPreferences.getEndpointArn())
                || StringUtility.isNullOrEmptyString(userPreferences.getDeviceToken())) {
            AWSMobileClient.setDefaultMobileClient(null);
            Crashlytics.log(Log.INFO, "DeviceUtil", "initAWSConfig");
        }

        AWSMobileClient.initializeMobileClientIfNecessary(context);
    }

    /**
     * Returns false when the user has no auth token and lacks a JWT session, which needs both a
     * JWT and isVerified equal to 1. Otherwise registration is needed when the user record has no
     * device token or endpoint ARN, or when either differs, ignoring case, from the value stored
     * locally.
     */
    public static boolean needsDeviceRegistration(Context context) {

        UserPreferences userPreferences = new UserPreferences(context);
        User user = userPreferences.getUser();
        String deviceTokenAtServer = user.getDeviceToken();
        String endPointArnAtServer = user.getEndpointArn();
        if (StringUtility.isNullOrEmptyString(user.getAuthToken())
                && (StringUtility.isNullOrEmptyString(user.getJwtToken())
                || 1 != user.isVerified())) {
            return false;
        }
        // These emptiness checks must come before the comparisons below, which call
        // equalsIgnoreCase on the user record's values and would throw on null.
        if (StringUtility.isNullOrEmptyString(deviceTokenAtServer)) {
            Crashlytics.log(Log.WARN, "DeviceUtil", "deviceTokenAtServer is empty");
            return true;
        }
        if (StringUtility.isNullOrEmptyString(endPointArnAtServer)) {
            Crashlytics.log(Log.WARN, "DeviceUtil", "endPointArnAtServer is empty");
            return true;
        }
        String deviceToken = userPreferences.getDeviceToken();
        String endpointArn = userPreferences.getEndpointArn();
        if (!deviceTokenAtServer.equalsIgnoreCase(deviceToken)) {
            Crashlytics.log(Log.WARN, "DeviceUtil", "Device token mismatch");
            return true;
        }
        if (!endPointArnAtServer.equalsIgnoreCase(endpointArn)) {
            Crashlytics.log(Log.WARN, "DeviceUtil", "Endpoint Arn mismatch");
            return true;
        }
        return false;
    }


    public static boolean hasImei(Context context) {
        return !StringUtility.isNullOrEmptyString(DeviceUtils.getImei(context));
    }

    /**
     * Logs the installer package name, then returns true when it is com.android.vending or
     * com.xiaomi.mipicks; a null installer name matches neither.
     */
    public static boolean isPlayStoreInstall(Context context) {
        final String installerPackageName = context.getPackageManager()
                .getInstallerPackageName(context.getPackageName());
        CustomEvent event = new CustomEvent("INSTALLER_PACKAGE " + installerPackageName);
        Answers.getInstance().logCustom(event);
        Crashlytics.log(Log.INFO, "DeviceUtil", "installerPackageName" + installerPackageName +
                " release");
        //MIUI WORKAROUND
        return ("debug".equalsIgnoreCase("release")
                || "com.android.vending".equalsIgnoreCase(installerPackageName)
                || "com.xiaomi.mipicks".equalsIgnoreCase(installerPackageName));
    }


    /**
     * Returns the identifier as a 40-character lowercase hex SHA-1 digest, or the null or empty
     * value unchanged when none is available.
     */
    public static String getHashedImei(Context context) {
        String imei = DeviceUtils.getImei(context);
        if (!StringUtility.isNullOrEmptyString(imei)) {
            imei = new String(Hex.encodeHex(DigestUtils.sha1(imei)));
        }
        return imei;
    }

    /**
     * Returns null unless READ_PHONE_STATE is granted. On API 26 and above it tries getImei and
     * falls back to getMeid when that is empty; older versions use getDeviceId.
     */
    private static String getImei(Context context) {
        String imei = null;
        final TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = telephonyManager.getImei();
                Crashlytics.log(Log.INFO, "DeviceUtil", "Imei " + imei);
                if (StringUtility.isNullOrEmptyString(imei)) {
                    imei = telephonyManager.getMeid();
                    Crashlytics.log(Log.INFO, "DeviceUtil", "Meid " + imei);
                }
            } else {
                imei = telephonyManager.getDeviceId();
                Crashlytics.log(Log.INFO, "DeviceUtil", "DeviceId " + imei);
            }

        }
        return imei;
    }
}
