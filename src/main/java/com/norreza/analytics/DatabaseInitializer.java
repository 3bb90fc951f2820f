/*
 * Sends AppsFlyer in-app events, each built from a new one-entry map and an event name.
 * initAppsFlyer sets the key and calls sendTracking, and each remaining method fires one event.
 * The provider-based methods also store true under a preference key built from the provider. For
 * example, for provider "P", logAdViewEvent sends "P_AD_VIEW" and sets "P_ADVIEW_EVENT_FIRED".
 */
package com.norreza.analytics;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.norreza.utils.PreferenceUtility;

import java.util.HashMap;
import java.util.Map;

public class DatabaseInitializer  {

    public static void initAppsFlyer(Context context) {
        //Initialize appsflyer api
        AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_KEY");
        AppsFlyerLib.sendTracking(context);
    }

    /**
     * Appsflyer tracking for the start button click
     */

    public static void trackStartClicked(Context context){

        Map<String, Object> eventValue = new HashMap<String, Object>();

        eventValue.put("START BUTTON CLICKED", true);
        AppsFlyerLib.trackEvent(context, "START", eventValue);
    }

    public static void trackTermsAccepted(Context context){

        Map<String, Object> eventValue = new HashMap<String, Object>();

        eventValue.put("TERMS AND CONDITIONS AGREED", true);
        AppsFlyerLib.trackEvent(context, "TERMS AND CONDITIONS", eventValue);
    }

    /**
     * Sends a LOGIN_CLICKED event whose value map carries the given mobile number unchanged.
     */
    public static void initialize(Context context, String number){

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("MOBILE_NUMBER", number);
        AppsFlyerLib.trackEvent(context, "LOGIN_CLICKED", eventValue);
    }

    /**
     * Sends a REGISTRATION event carrying the date-of-birth string as given, with no format check.
     */
    public static void onDobProvided(Context context, String dob){

        Map<String, Object> eventValue = new HashMap<String, Object>();

        eventValue.put("DOB", dob);
        AppsFlyerLib.trackEvent(context, "REGISTRATION", eventValue);
    }

    public static void logDaysEvent(Context context, String provider){

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("PROVIDER", provider);
        AppsFlyerLib.trackEvent(context, provider + "_APP_RETENTION", eventValue);
        // The flag is set right after the event call, with no check of its outcome.
        PreferenceUtility.putBoolean(context, provider + "_RETENTION_EVENT", true);
    }

    public static void logReferralEvent(Context context, String provider){

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("PROVIDER", provider);
        AppsFlyerLib.trackEvent(context, provider + "_USER_REFERRAL", eventValue);
        PreferenceUtility.putBoolean(context, provider + "_REFERRAL_EVENT_FIRED", true);
    }

    public static void logAdViewEvent(Context context, String provider){

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("PROVIDER", provider);
        AppsFlyerLib.trackEvent(context, provider + "_AD_VIEW", eventValue);
        PreferenceUtility.putBoolean(context, provider + "_ADVIEW_EVENT_FIRED", true);
    }

    public static void logCompositeEvent(Context context, String provider){

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("PROVIDER", provider);

        // Unlike the other provider methods, the event name is the provider string itself, with no
        // suffix added.
        AppsFlyerLib.trackEvent(context, provider, eventValue);
        PreferenceUtility.putBoolean(context, provider + "_COMPOSITE_EVENT_FIRED", true);
    }
}
