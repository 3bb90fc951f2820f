/*
 * Registers an ad view. performAction calls AdService.register while the activity is active, and
 * handleSummary routes the returned summary on the UI thread. A successful response opens a quiz
 * when the ad's component name is "10", a survey when it is "20", and the chances summary
 * otherwise. A false status opens nothing. The constructor sets the inherited fields before
 * initialize, loadTitle and loadIcon, which read them.
 */
package com.norreza.campaign;

import android.util.Log;

import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.norreza.R;
import com.norreza.data.entities.Advertise;
import com.norreza.data.providers.AdService;
import com.norreza.data.responses.ChanceSummaryResponse;
import com.norreza.ui.activities.CampaignAction;
import com.norreza.ui.activities.CampaignActivity;
import com.norreza.utils.StringUtility;

public class RegisterCampaign extends CampaignAction {

    public RegisterCampaign(CampaignActivity activity, Advertise advertise) {
        this.activity = activity;
        this.advertise = advertise;
        initialize();
        loadTitle();
        loadIcon();
    }

    /**
     * Returns false unconditionally, overriding the base class's eligibility check.
     */
    @Override
    protected boolean isEligible() {
        return false;
    }

    @Override
    public void handleSummary(final ChanceSummaryResponse response) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (response.getStatus()) {
                    if (isComponentTen()) {
                        activity.openQuizlet(response);
                    } else if (isComponentTwenty()) {
                        activity.openSurvey(response);
                    } else {
                        activity.openChancesSummary(response);
                    }

                }
            }
        });
    }

    @Override
    public void loadTitle() {
        title = activity.getResources().getString(R.string.REGISTER_VIEW);
    }

    @Override
    public void loadIcon() {
        this.icon = ContextCompat.getDrawable(activity, R.drawable.ads_eye);
    }

    @Override
    public void performAction() {
        if (activity.isActive()) {
            Crashlytics.log(Log.DEBUG, "RegisterCampaign", "Calling register service");
            AdService.register(activity, advertise.getAdPushId());
        }
    }


    /**
     * True only for "10" (case ignored); a null or empty name yields false. For example, component
     * name "20" makes this false and isComponentTwenty true, so handleSummary opens the survey.
     */
    private boolean isComponentTen() {
        return !StringUtility.isNullOrEmptyString(advertise.getComponentName())
                && "10".equalsIgnoreCase(advertise.getComponentName());
    }

    private boolean isComponentTwenty() {
        return !StringUtility.isNullOrEmptyString(advertise.getComponentName())
                && "20".equalsIgnoreCase(advertise.getComponentName());

    }

}
