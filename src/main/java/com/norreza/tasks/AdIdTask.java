/*
 * Reads the Google advertising ID off the main thread and stores it in preferences under
 * ADVERTISER_ID. When the read finishes, it notifies the LoginActivity through onTelephonyReady.
 * The stored value is the empty string when the user has limited ad tracking or the lookup throws,
 * so the activity is notified in every case.
 */
package com.norreza.tasks;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.norreza.ui.activities.LoginActivity;
import com.norreza.utils.PreferenceUtility;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

public class AdIdTask extends AsyncTask<Void, Void, String> {

    LoginActivity activity;

    public AdIdTask(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... params) {
        AdvertisingIdClient.Info info;
        // The empty default is what gets stored when tracking is limited or an exception occurs,
        // and it overwrites any earlier ID.
        String adId = "";
        try {
            // AdvertisingIdClient.getAdvertisingIdInfo blocks on Play services, so it must run
            // here and not on the main thread.
            info = AdvertisingIdClient.getAdvertisingIdInfo(activity);
            if(!info.isLimitAdTrackingEnabled()) {
                adId = info.getId();
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "AdvertiserIdTask", "Exception in getAdvertisingIdInfo " + e.getMessage());
        }
        PreferenceUtility.putString(activity, "ADVERTISER_ID", adId);
        return adId;
    }

    /**
     * Runs on the main thread after the preference write, and the result is ignored, so readers
     * should use the ADVERTISER_ID preference.
     */
    @Override
    protected void onPostExecute(String result) {
        activity.onTelephonyReady();
    }

}
