/*
 * Campaign action that drives traffic to the advertiser's URL. A click asks the ad service to
 * start a drive if the activity is ready. When the summary comes back, the UI thread logs an
 * analytics lead event, opens the chances summary, then opens the ad URL. A URL without an http or
 * https scheme gets one added before it is opened.
 */
package com.norreza.campaign;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.core.content.ContextCompat;

import com.amazonaws.mobile.util.ThreadUtils;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norreza.R;
import com.norreza.data.entities.Advertise;
import com.norreza.data.providers.AdService;
import com.norreza.data.responses.ChanceSummaryResponse;
import com.norreza.ui.activities.CampaignAction;
import com.norreza.ui.activities.CampaignActivity;
import com.norreza.utils.CtaUtils;
import com.norreza.utils.UrlOpener;

public class DriveTrafficCampaign extends CampaignAction {

    public DriveTrafficCampaign(CampaignActivity activity, Advertise advertise) {
        this.activity = activity;
        this.advertise = advertise;
        bindListeners();
        loadTitle();
        loadIcon();
    }

    private void startDriveService() {
        if (activity.isReadyForAction())
            AdService.startDrive(activity, advertise.getAdPushId());

    }

    @Override
    public void onSummaryReceived(final ChanceSummaryResponse response) {
        ThreadUtils.runOnUiThread(() -> openDriveUrl(response));
    }

    private void openDriveUrl(final ChanceSummaryResponse response) {
        // The lead event is logged before the summary and URL open, so it is recorded even if
        // opening the URL fails.
        logLeadEvent(getScreenName(), advertise.getId(),advertise.getUrl());
        activity.openChancesSummary(response);
        String url = advertise.getUrl();
        if (!URLUtil.isHttpsUrl(url) && !URLUtil.isHttpUrl(url)) {
            url = "http://" + url;
        }
        try {
            final UrlOpener urlOpener = new UrlOpener();
            urlOpener.openUrl(activity, url, advertise.getId(), "EVENT_DRIVE_TRAFFIC");
        } catch (ActivityNotFoundException exception) {
            Crashlytics.log(Log.ERROR,"Drive Campaign","Could not open url for "+advertise.getTitle());
            Crashlytics.logException(exception);
        }
    }

    private void logLeadEvent(String screenName, String adId, String url) {
        Bundle analyticsData = new Bundle();
        analyticsData.putString("ACTIVITY", screenName);
        analyticsData.putString("AD_ID",adId);
        analyticsData.putString("URL",url);
        // Logged under the event name "generate_lead" with ACTIVITY, AD_ID and URL keys.
        FirebaseAnalytics.getInstance(activity).logEvent("generate_lead", analyticsData);
    }

    @Override
    public void loadTitle() {
        // The call-to-action text is upper-cased before CtaUtils turns it into a title.
        final String callToAction = advertise.getCallToAction().toUpperCase();
        this.title = CtaUtils.resolveCtaText(activity, callToAction);
    }


    @Override
    public void loadIcon() {
        this.icon = ContextCompat.getDrawable(activity, R.drawable.open_url);
    }

    @Override
    public void onClick() {
        startDriveService();
    }
}
