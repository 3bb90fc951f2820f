/*
 * Shares an ad through WhatsApp. performAction calls AdService.shareToWhatsApp while the activity
 * is active. handleSummary, on the UI thread, opens the chances summary and then shares the
 * drawable shown in campaign_small_image, along with the ad's text, to the com.whatsapp package.
 * isUnavailable reports true when that package is not installed on the device.
 */
package com.norreza.campaign;

import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.amazonaws.mobile.util.ThreadUtils;
import com.norreza.R;
import com.norreza.data.types.MediaType;
import com.norreza.data.entities.Advertise;
import com.norreza.data.providers.AdService;
import com.norreza.data.responses.ChanceSummaryResponse;
import com.norreza.ui.activities.CampaignAction;
import com.norreza.ui.activities.CampaignActivity;
import com.norreza.utils.DeviceUtils;
import com.norreza.utils.ShareUtils;
import com.norreza.utils.StringUtility;

public class ShareWhatsAppCampaign extends CampaignAction {

    public ShareWhatsAppCampaign(CampaignActivity activity, Advertise advertise) {
        this.activity = activity;
        this.advertise = advertise;
        initialize();
        loadTitle();
        loadIcon();
    }

    @Override
    protected void loadTitle() {
        title = activity.getResources().getString(R.string.SHARE_ON_WHATSAPP);
    }

    @Override
    protected void loadIcon() {
        icon = ContextCompat.getDrawable(activity, R.drawable.ic_whatsapp_32);
    }

    @Override
    public void performAction() {
        shareToWhatsApp();
    }

    private void shareToWhatsApp() {
        if (activity.isActive()) {
            AdService.shareToWhatsApp(activity, advertise.getAdPushId());
        }
    }

    @Override
    public void handleSummary(final ChanceSummaryResponse response) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.openChancesSummary(response);
                // The view is looked up after the summary opens and must exist in the activity's
                // layout, since its drawable is the image that gets shared.
                ImageView smallImage = (ImageView) activity.findViewById(R.id.campaign_small_image);
                // MediaType.fromValue converts the ad's raw media type into the form
                // ShareUtils.share takes.
                MediaType mediaType = MediaType.fromValue(advertise.getMediaType());
                ShareUtils.share(smallImage.getDrawable(), activity, mediaType, getWhatsAppText(), "com.whatsapp");
            }
        });
    }

    /**
     * Builds the share text from the ad's WhatsApp content and URL. With both, it gives content, a
     * newline, then the URL; with only one, that one; with neither, null. For example, content
     * "Deal" with URL "x.y/z" gives "Deal\nx.y/z".
     */
    private String getWhatsAppText() {
        String text = null;
        if (!StringUtility.isNullOrEmptyString(advertise.getWhatsAppContent())) {
            text = advertise.getWhatsAppContent();
            if (!StringUtility.isNullOrEmptyString(advertise.getWhatsAppUrl())) {
                text += "\n" + advertise.getWhatsAppUrl();
            }
        } else if (!StringUtility.isNullOrEmptyString(advertise.getWhatsAppUrl())) {
            text = advertise.getWhatsAppUrl();
        }

        return text;
    }

    @Override
    public boolean isUnavailable() {
        return !DeviceUtils.isPackageInstalled(activity, "com.whatsapp");
    }
}
