/*
 * Offers a call-back action for an ad. performAction builds a confirmation message and shows it in
 * a dialog. Accepting calls AdService.callMe and declining calls AdService.register, each only
 * while the activity reports itself active. The constructor fills the inherited activity and
 * advertise fields before initialize, loadTitle and loadIcon run, because those read them.
 * handleSummary passes the service's summary response to the activity's chances summary screen.
 */
package com.norreza.campaign;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.amazonaws.mobile.util.ThreadUtils;
import com.crashlytics.android.Crashlytics;
import com.norreza.R;
import com.norreza.data.entities.Advertise;
import com.norreza.data.providers.AdService;
import com.norreza.data.responses.ChanceSummaryResponse;
import com.norreza.ui.activities.CampaignAction;
import com.norreza.ui.activities.CampaignActivity;
import com.norreza.utils.StringUtility;

public class CallMeBackCampaign extends CampaignAction {

    public CallMeBackCampaign(CampaignActivity activity, Advertise advertise) {
        this.activity = activity;
        this.advertise = advertise;
        initialize();
        loadTitle();
        loadIcon();
    }

    private void acceptCallMe() {

        if (activity.isActive()) {
            Crashlytics.log(Log.DEBUG, "leadGenerationCampaign", "Calling callMe service");
            AdService.callMe(activity, advertise.getAdPushId());
        }
    }

    private void declineCallMe() {

        if (activity.isActive()) {
            Crashlytics.log(Log.DEBUG, "leadGenerationCampaign", "Calling callMe service");
            // Declining still registers the ad view.
            AdService.register(activity, advertise.getAdPushId());
        }
    }

    private void showConfirmDialog(String confirmationMessage) {
        // A finishing activity gets no dialog, so neither the accept nor the decline service is
        // called.
        if (!activity.isFinishing()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // With setCancelable(false), back press or an outside touch cannot close the dialog,
            // so the user must pick accept or decline.
            builder.setMessage(confirmationMessage).setCancelable(false)
                    .setPositiveButton(activity.getString(R.string.accept), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            acceptCallMe();
                        }
                    }).setNegativeButton(activity.getString(R.string.decline), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int id) {
                    dialog.dismiss();
                    declineCallMe();
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    public void handleSummary(final ChanceSummaryResponse response) {
        // Switches to the UI thread before opening the summary, because view work must run there.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.openChancesSummary(response);
            }
        });
    }

    @Override
    public void loadTitle() {
        title = activity.getResources().getString(R.string.CALL_ME_BACK);
    }

    @Override
    public void loadIcon() {
        this.icon = ContextCompat.getDrawable(activity, R.drawable.coupon_call_icon);
    }

    @Override
    public void performAction() {
        String customMessage;
        // A null or empty brand name falls back to the generic call_back text. Otherwise the brand
        // name is formatted into call_back_brand_name.
        if (StringUtility.isNullOrEmptyString(advertise.getBrandName())) {
            customMessage = activity.getString(R.string.call_back);
        } else {
            customMessage = activity.getString(R.string.call_back_brand_name, advertise.getBrandName());
        }
        showConfirmDialog(customMessage);
    }
}
