/*
 * Saves an ad's coupon and, when the ad's call to action is exactly "VISIT ESTORE", also opens the
 * ad's store URL. performAction calls AdService.saveCoupon while the activity is active.
 * handleSummary then, on the UI thread, opens the chances summary and, for that call to action,
 * the store. The same call-to-action test, run at construction, picks the title and icon: a store
 * ad gets VISIT_ESTORE with open_url, and any other ad gets SAVE_COUPON_OFFER with
 * coupon_save_icon.
 */
package com.norreza.campaign;

import android.content.ActivityNotFoundException;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.core.content.ContextCompat;

import com.amazonaws.mobile.util.ThreadUtils;
import com.crashlytics.android.Crashlytics;
import com.norreza.R;
import com.norreza.data.entities.Advertise;
import com.norreza.data.providers.AdService;
import com.norreza.data.responses.ChanceSummaryResponse;
import com.norreza.ui.activities.CampaignAction;
import com.norreza.ui.activities.CampaignActivity;
import com.norreza.utils.UrlOpener;

public class SaveCouponCampaign extends CampaignAction {

    public SaveCouponCampaign(CampaignActivity activity, Advertise advertise) {
        this.activity = activity;
        this.advertise = advertise;
        initialize();
        loadTitle();
        loadIcon();
    }

    @Override
    public void handleSummary(final ChanceSummaryResponse response) {
        ThreadUtils.runOnUiThread(() -> applySummary(response));
    }

    private void applySummary(final ChanceSummaryResponse response) {
        activity.openChancesSummary(response);
        // The comparison is case-sensitive, so a call to action of "Visit Estore" saves the coupon
        // without opening the store.
        if (getCallToAction() != null && getCallToAction().equals("VISIT ESTORE")) {
            openStore();
        }
    }

    @Override
    public void performAction() {
        saveCoupon(this.advertise);
    }

    private void saveCoupon(Advertise advertise) {

        if (this.activity.isActive()) {
            Crashlytics.log(Log.DEBUG, "SaveCouponCampaign", "Calling save coupon service");
            AdService.saveCoupon(this.activity, advertise.getAdPushId());
        }
    }

    private void openStore() {
        String url = this.advertise.getUrl();
        if (this.activity.isActive()) {
            if (!URLUtil.isHttpsUrl(url) && !URLUtil.isHttpUrl(url)) {
                url = "http://" + url;
            }

            try {
                new UrlOpener().openUrl(this.activity, url, this.advertise.getId(), "EVENT_VIEW_OFFER");
            } catch (ActivityNotFoundException e) {
                Crashlytics.log(6, "SaveCouponCampaign", "Could not open url for " + this.advertise.getTitle());
                Crashlytics.logException(e);
            }
        }
    }


    @Override
    public void loadTitle() {
        if (null != this.getCallToAction() && this.getCallToAction().equals("VISIT ESTORE")) {
            this.title = this.activity.getResources().getString(R.string.VISIT_ESTORE);
        } else {
            this.title = this.activity.getResources().getString(R.string.SAVE_COUPON_OFFER);
        }
    }

    private String getCallToAction() {
        return this.advertise.getCallToAction();
    }

    @Override
    public void loadIcon() {
        if (null != this.getCallToAction() && this.getCallToAction().equals("VISIT ESTORE")) {
            this.icon = ContextCompat.getDrawable(this.activity, R.drawable.open_url);
        } else {
            this.icon = ContextCompat.getDrawable(this.activity, R.drawable.coupon_save_icon);
        }

    }

}
