/*
 * Campaign action that shares the ad's Facebook URL through the Facebook ShareDialog and reports
 * the outcome to the ad service. The constructor creates the dialog and a CallbackManager and
 * registers share callbacks. getCallbackManager exposes the manager so the share result can be
 * handed back to it. A success logs the post id and triggers the opt-in step, a cancel resets the
 * option state, and an error logs the message. The later summary response runs the opt-out step
 * and opens the chances summary on the UI thread.
 */
package com.norreza.campaign;

import android.net.Uri;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.amazonaws.mobile.util.ThreadUtils;
import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.norreza.R;
import com.norreza.data.entities.Advertise;
import com.norreza.data.providers.AdService;
import com.norreza.data.responses.ChanceSummaryResponse;
import com.norreza.ui.activities.CampaignAction;
import com.norreza.ui.activities.CampaignActivity;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class FacebookCampaign extends CampaignAction {

    /**
     * The share dialog is created in the constructor and reused for every click.
     */
    private ShareDialog shareDialog;
    /**
     * Looked up from the activity's layout and passed to the opt-in and opt-out calls.
     */
    private SmoothProgressBar progressBar;


    public FacebookCampaign(CampaignActivity activity, Advertise advertise) {
        this.activity = activity;
        this.advertise = advertise;
        // initShare runs first, because it creates the callback manager that getCallbackManager
        // returns.
        initShare();
        bindListeners();
        loadTitle();
        loadIcon();
    }

    @Override
    protected CallbackManager getCallbackManager() {
        return callbackManager;
    }

    private void initShare() {
        shareDialog = new ShareDialog(activity);
        progressBar = activity.findViewById(R.id.loading_bar);
        // The manager must exist before registerCallbacks, which registers the callback with it.
        callbackManager = CallbackManager.Factory.create();
        registerCallbacks(shareDialog);
    }

    private void shareLink() {
        // If the link dialog cannot be shown, the failure is sent to the ad service with a null
        // post id and an error message, and no dialog opens.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            final ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(advertise.getFacebookUrl()))
                    .build();
            shareDialog.show(shareLinkContent, ShareDialog.Mode.AUTOMATIC);
        } else {
            final String errorMessage = activity.getString(R.string.facebook_share_link_error);
            logShareResult(null, errorMessage);
            Crashlytics.log(Log.ERROR, "Facebook Campaign", errorMessage);
        }
    }

    private void registerCallbacks(ShareDialog shareDialog) {
        shareDialog.registerCallback(callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object result) {
                onShareResult((Sharer.Result) result);
            }

            public void onShareResult(Sharer.Result result) {
                FacebookCampaign.this.logShareResult(result.getPostId(), null);
                activity.onOptInClicked(progressBar);
            }

            @Override
            public void onCancel() {
                // Cancelling only resets the option state and logs it; nothing is sent to the ad
                // service.
                FacebookCampaign.this.activity.resetOptionsState();
                Crashlytics.log(Log.INFO, "FacebookCampaign", "USER CANCELLED SHARE");
            }

            @Override
            public void onError(FacebookException error) {
                Crashlytics.log(Log.ERROR, "FacebookCampaign", "onError :" + error.getMessage());
                // Errors are sent with a null post id and the library's message.
                FacebookCampaign.this.logShareResult(null, error.getMessage());
            }
        });
    }

    private void logShareResult(String fbPostId, String errorMessage) {
        // Nothing is sent unless the activity is ready for an action.
        if (activity.isReadyForAction())
            AdService.logShare(activity, advertise.getAdPushId(), fbPostId, errorMessage);
    }

    @Override
    public void onSummaryReceived(final ChanceSummaryResponse response) {
        ThreadUtils.runOnUiThread(() -> onShareComplete(response));
    }

    private void onShareComplete(ChanceSummaryResponse response) {
        activity.onOptOutClicked(progressBar);
        activity.openChancesSummary(response);
    }

    @Override
    public void loadTitle() {
        this.title = activity.getResources().getString(R.string.SHARE_FACEBOOK);
    }

    @Override
    public void loadIcon() {
        this.icon = ContextCompat.getDrawable(activity, R.drawable.com_facebook_button_icon_blue);
    }

    @Override
    public void onClick() {
        shareLink();
    }
}
