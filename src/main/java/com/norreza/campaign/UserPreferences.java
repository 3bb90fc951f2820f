/*
 * Stores the signed-in user's session data: a JSON-serialized user and home response, chance
 * counts as strings, a volume flag and assorted flag keys. Writes use commit, which is
 * synchronous. The device token and endpoint ARN are read from separate files named after the AWS
 * push classes. logout clears the stored user, removes session and per-provider keys, empties the
 * coupon table and turns volume back on. isWithinRetentionPeriod combines the stored user's
 * creation time with a configurable number of days.
 */
package com.norreza.campaign;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazonaws.mobile.push.GCMTokenHelper;
import com.amazonaws.mobile.push.PushManager;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.norreza.analytics.BusEvent;
import com.norreza.data.CouponStore;
import com.norreza.data.DatabaseHelper;
import com.norreza.data.entities.Coupon;
import com.norreza.data.entities.User;
import com.norreza.data.responses.HomeResponse;
import com.norreza.utils.PreferenceUtility;

import java.util.Calendar;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Wrapper over the "NORREZA" shared preferences and PreferenceUtility keys for user session data.
 */
public class UserPreferences {

    private Context context;

    public UserPreferences(Context context) {
        this.context = context;
    }

    /**
     * The user entry is cleared first, then the other keys and coupon rows. Volume is re-enabled
     * last, so volume_info reads true afterwards.
     */
    public void logout(DatabaseHelper databaseHelper, String username) {
        clearUserPreference(username);
        clearPreferences();
        clearCouponData(databaseHelper);
        setVolumeEnabled(true);
    }

    private void clearPreferences() {
        PreferenceUtility.remove(context, "PING_DATE");
        PreferenceUtility.remove(context, "fb_date");
        PreferenceUtility.remove(context, "LAST_VERSION_CHECK_TIME");
        PreferenceUtility.remove(context, "LAST_LOCATION_UPDATE_TIME");
        PreferenceUtility.remove(context, "DOB_REQUIRED");
        PreferenceUtility.remove(context, "SINCH_VERIFICATION");
        PreferenceUtility.remove(context, "AD_WATCH_COUNT");
        PreferenceUtility.remove(context, "SHOULD_SET_PREFERENCES");

        // Each provider in PROVIDER_SET has four derived flags. For example, provider "ABC" clears
        // ABC_RETENTION_EVENT, ABC_ADVIEW_EVENT_FIRED, ABC_REFERRAL_EVENT_FIRED and
        // ABC_COMPOSITE_EVENT_FIRED. The set itself is removed only after the loop, because the
        // loop needs it to name these keys.
        Set<String> providerset = PreferenceUtility.getStringSet(context, "PROVIDER_SET", null);
        if (providerset != null && !providerset.isEmpty()) {
            for (String provider : providerset) {
                String providerEvent = provider + "_RETENTION_EVENT";
                String providerAdviewEvent = provider + "_ADVIEW_EVENT_FIRED";
                String providerEarnedVentry = provider + "_REFERRAL_EVENT_FIRED";
                String providerCompositeVentry = provider + "_COMPOSITE_EVENT_FIRED";
                PreferenceUtility.remove(context, providerEvent);
                PreferenceUtility.remove(context, providerAdviewEvent);
                PreferenceUtility.remove(context, providerEarnedVentry);
                PreferenceUtility.remove(context, providerCompositeVentry);
            }
        }
        PreferenceUtility.remove(context, "PROVIDER_SET");

    }

    public void clearCouponData(DatabaseHelper databaseHelper) {
        CouponStore couponStore = new CouponStore(databaseHelper);
        couponStore.clearTable(Coupon.class);
    }

    public HomeResponse getHomeResponse() {
        SharedPreferences wmbPreference = context.getSharedPreferences("NORREZA",
                android.content.Context.MODE_PRIVATE);
        Gson gson = new Gson();
        return gson.fromJson(wmbPreference
                        .getString("homeResponse", ""),
                HomeResponse.class);
    }

    public void saveHomeResponse(HomeResponse response) {
        SharedPreferences wmbPreference = context.getSharedPreferences("NORREZA",
                android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = wmbPreference.edit();
        Gson gson = new Gson();
        String jsonUser = gson.toJson(response);
        editor.putString("homeResponse", jsonUser);
        // The boolean from commit is dropped here, unlike in saveUser, which returns it.
        editor.commit();
    }

    public void setVolumeEnabled(boolean isVolumeEnabled) {
        PreferenceUtility.putBoolean(context, "volume_info", isVolumeEnabled);
    }

    public boolean isVolumeEnabled() {
        // Defaults to true when never set, the same value logout restores.
        return PreferenceUtility.getBoolean(context, "volume_info", true);
    }

    public boolean saveUser(User user) {
        SharedPreferences wmbPreference = context.getSharedPreferences("NORREZA",
                android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = wmbPreference.edit();
        Gson gson = new Gson();
        boolean result = false;
        // A null user leaves the stored entry untouched and returns false. The event is posted
        // sticky, so subscribers that register later still receive it.
        if (null != user) {
            String jsonUser = gson.toJson(user);
            editor.putString("userlogin", jsonUser);
            result = editor.commit();
        } else {
            Crashlytics.log(Log.ERROR, "user", "Suspicious activity, user being set null!");
            EventBus.getDefault().postSticky(new BusEvent("saveUserToPreference"));
        }
        Crashlytics.log(Log.INFO, "saveUserToPreference", "result " + result);

        return result;
    }

    private void clearUserPreference(String username) {
        Crashlytics.log(Log.WARN, "UserManager", "Clearing User Preference: " + username);
        SharedPreferences wmbPreference = context.getSharedPreferences("NORREZA",
                android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = wmbPreference.edit();
        // Putting null for a key removes it in SharedPreferences, so getUser then reads its ""
        // default.
        editor.putString("userlogin", null);
        editor.commit();
    }

    public User getUser() {
        SharedPreferences wmbPreference = context.getSharedPreferences("NORREZA",
                android.content.Context.MODE_PRIVATE);
        Gson gson = new Gson();
        return gson.fromJson(wmbPreference
                .getString("userlogin", ""), User.class);
    }


    public void setDailyChances(String chances) {
        SharedPreferences wmbPreference = context.getSharedPreferences("NORREZA",
                android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = wmbPreference.edit();
        editor.putString("daily_chances", chances);
        editor.commit();
    }

    public String getDailyChances() {
        SharedPreferences wmbPreference = context.getSharedPreferences("NORREZA",
                android.content.Context.MODE_PRIVATE);
        // Chance counts are stored as strings, and "0" is returned until a value is set. The
        // weekly and monthly pairs below work the same way.
        return wmbPreference.getString("daily_chances", "0");
    }


    public void setWeeklyChances(String chances) {
        SharedPreferences wmbPreference = context.getSharedPreferences("NORREZA",
                android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = wmbPreference.edit();
        editor.putString("weekly_chances", chances);
        editor.commit();
    }

    public String getWeeklyChances() {
        SharedPreferences wmbPreference = context.getSharedPreferences("NORREZA",
                android.content.Context.MODE_PRIVATE);
        return wmbPreference.getString("weekly_chances", "0");
    }


    public void setMonthlyChances(String chances) {
        SharedPreferences wmbPreference = context.getSharedPreferences("NORREZA",
                android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = wmbPreference.edit();
        editor.putString("monthly_chances", chances);
        editor.commit();
    }

    public String getMonthlyChances() {
        SharedPreferences wmbPreference = context.getSharedPreferences("NORREZA",
                android.content.Context.MODE_PRIVATE);
        return wmbPreference.getString("monthly_chances", "0");
    }

    public String getDeviceToken() {
        // Reads the token from the preference file named after GCMTokenHelper rather than
        // "NORREZA"; returns "" when absent.
        SharedPreferences sharedPreferences = context.getSharedPreferences(GCMTokenHelper.class.getName(),
                Context.MODE_PRIVATE);
        String deviceToken = sharedPreferences.getString("deviceToken", "");
        Log.i("AWSSNS", "deviceToken " + deviceToken);
        return deviceToken;
    }

    public String getEndpointArn() {
        // Like getDeviceToken, this reads a file named after a push class, not "NORREZA", and
        // returns "" when the entry is absent.
        SharedPreferences sharedPreferences = context.getSharedPreferences(PushManager.class.getName(),
                Context.MODE_PRIVATE);
        String endpointArn = sharedPreferences.getString("endpointArn", "");
        Log.i("AWSSNS", "endpointArn " + endpointArn);
        return endpointArn;
    }

    public boolean isWithinRetentionPeriod() {
        User user = getUser();
        if (user != null) {
            // createdAt is treated as seconds and scaled to milliseconds. For example, 86400
            // becomes 86400000.
            Long createdAt = Long.valueOf(user.getCreatedAt()) * 1000l;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(createdAt);
            // The retention length defaults to 10 days when RETENTION_DAYS is unset.
            int days = PreferenceUtility.getInt(context, "RETENTION_DAYS", 10);
            calendar.add(Calendar.DAY_OF_MONTH, days);
            Calendar now = Calendar.getInstance();
            // True while creation time plus the day count is not before now, so the exact boundary
            // counts as inside. For example, an account created 3 days ago with 10 days gives
            // true, and one created 11 days ago gives false. No stored user gives false.
            if (!calendar.before(now)) {
                return true;
            }
        }
        return false;
    }
}
