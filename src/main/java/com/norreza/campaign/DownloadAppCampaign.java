/*
 * Campaign action that asks the ad service to start a download and then opens the download URL
 * from the summary response. A click calls the service only if the activity is ready for an
 * action. The summary callback moves to the UI thread and either opens the chances summary
 * together with the URL, or first shows a warning dialog for incentivised ads. Whether the app
 * counts as not installed depends on both a package check and the parent class.
 */
package com.norreza.campaign;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import com.norreza.utils.DeviceUtils;
import com.norreza.utils.UrlOpener;

public class DownloadAppCampaign extends CampaignAction {
    /**
     * The activity and advertise fields are set first, because bindListeners, loadTitle and
     * loadIcon read them.
     */
    public DownloadAppCampaign(CampaignActivity activity, Advertise advertise) {
        this.activity = activity;
        this.advertise = advertise;
        bindListeners();
        loadTitle();
        loadIcon();
    }


    private void startDownloadService() {
        if (activity.isReadyForAction()) {
            Crashlytics.log(Log.DEBUG, "DownloadAppCampaign", "Calling download service");
            AdService.startDownload(activity, advertise.getAdPushId());
        }
    }

    @Override
    public void onSummaryReceived(final ChanceSummaryResponse response) {
        // The summary may arrive off the main thread, and dialogs and activity starts must run on
        // the UI thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An incent type of exactly "1", in any letter case, goes through the warning
                // dialog. Any other value, including null, opens the URL at once.
                if ("1".equalsIgnoreCase(advertise.getIncentType())) {
                    showIncentWarning(response);
                } else {
                    DownloadAppCampaign.this.activity.openChancesSummary(response);
                    Crashlytics.log("downloadUrl " + response.result.downloadUrl);
                    final UrlOpener urlOpener = new UrlOpener();
                    // The "EVENT_DOWNLOAD" tag and the ad id are passed along with the URL to
                    // UrlOpener.
                    urlOpener.openUrl(DownloadAppCampaign.this.activity, response.result.downloadUrl, advertise.getId(), "EVENT_DOWNLOAD");
                }
            }
        });
    }

    @Override
    protected boolean isAppNotInstalled() {
        // True only when the package is not found on the device and the parent check also returns
        // true.
        return !DeviceUtils.isPackageInstalled(activity, advertise.getPackageName()) && super.isAppNotInstalled();
    }

    @Override
    public void loadTitle() {
        this.title = activity.getResources().getString(R.string.DOWNLOAD_APP);
    }

    @Override
    public void loadIcon() {
        this.icon = ContextCompat.getDrawable(activity, R.drawable.ic_get_app_black_24dp);
    }

    @Override
    public void onClick() {
        startDownloadService();
    }

    private void showIncentWarning(final ChanceSummaryResponse response) {

        // Skipped while the activity is finishing; in that case neither the summary nor the URL is
        // opened.
        if (!activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The message is filled with the incent's regular and additional values.
            builder.setMessage(activity.getString(R.string.incent_warning, advertise.getIncent().regular, advertise.getIncent().additional))
                    .setCancelable(false)
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    DownloadAppCampaign.this.activity.openChancesSummary(response);
                                    // This path opens the URL with a plain ACTION_VIEW intent, not
                                    // through UrlOpener as the non-incent path does.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.result.downloadUrl));
                                    DownloadAppCampaign.this.activity.startActivity(intent);
                                }
                            });

            AlertDialog alert = builder.create();
            alert.show();
        }

    }
}
