/*
 * Chooses the CampaignAction for a campaign type, building each one with the hosting
 * CampaignActivity and the Advertise being shown.
 */
package com.norreza.factory;

import com.norreza.campaign.DownloadAppCampaign;
import com.norreza.campaign.DriveTrafficCampaign;
import com.norreza.campaign.EventReminderCampaign;
import com.norreza.campaign.FacebookCampaign;
import com.norreza.campaign.CallMeBackCampaign;
import com.norreza.campaign.RegisterCampaign;
import com.norreza.campaign.SaveCouponCampaign;
import com.norreza.campaign.ShareWhatsAppCampaign;
import com.norreza.data.entities.Advertise;
import com.norreza.data.types.CampaignType;
import com.norreza.ui.activities.CampaignAction;
import com.norreza.ui.activities.CampaignActivity;

public class MediaPlayerFactory {


    /**
     * Eight types map to their own campaign classes; for example, VIEW_URL yields
     * DriveTrafficCampaign. Any other type returns null, so callers must check the result before
     * using it. A null campaignType throws NullPointerException at the switch.
     */
    public CampaignAction create(CampaignType campaignType, CampaignActivity activity, Advertise advertise) {
        switch (campaignType) {
            case REGISTER_VIEW:
                return new RegisterCampaign(activity, advertise);
            case SAVE_COUPON:
                return new SaveCouponCampaign(activity, advertise);
            case CALL_ME_BACK:
                return new CallMeBackCampaign(activity, advertise);
            case DOWNLOAD_APP:
                return new DownloadAppCampaign(activity, advertise);
            case VIEW_URL:
                return new DriveTrafficCampaign(activity, advertise);
            case SHARE_FB:
                return new FacebookCampaign(activity, advertise);
            case SHARE_ON_WHATSAPP:
                return new ShareWhatsAppCampaign(activity, advertise);
            case EVENT_REMINDER:
                return new EventReminderCampaign(activity, advertise);
            default:
                return null;
        }
    }
}
