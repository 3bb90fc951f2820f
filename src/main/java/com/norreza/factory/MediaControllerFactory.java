/*
 * Maps a media type to the BaseActivity2 subclass that presents it, and hands the campaign
 * listener to each one it builds. COUPON and IMAGE share ImageMedia, and YOUTUBE gets BasicPlayer.
 * Any type without its own case falls back to MediaUpdateCampaign.
 */
package com.norreza.factory;

import com.norreza.campaign.BasicPlayer;
import com.norreza.campaign.GifMedia;
import com.norreza.campaign.ImageMedia;
import com.norreza.campaign.MediaUpdateCampaign;
import com.norreza.campaign.UploadedVideoCampaign;
import com.norreza.campaign.VastAdPlayer;
import com.norreza.data.types.MediaType;
import com.norreza.interfaces.CampaignListener;
import com.norreza.ui.activities.BaseActivity2;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MediaControllerFactory {
    private final Set<MediaType> supportedTypes = new HashSet<>(Arrays.asList(MediaType.COUPON, MediaType.IMAGE, MediaType.GIF, MediaType.VIDEO, MediaType.VAST));

    /**
     * A null mediaType throws NullPointerException at the switch, because switching on an enum
     * reads its ordinal.
     */
    public BaseActivity2 create(MediaType mediaType, CampaignListener listener) {
        switch (mediaType) {
            case COUPON:
            case IMAGE:
                return new ImageMedia(listener);
            case GIF:
                return new GifMedia(listener);
            case VIDEO:
                return new UploadedVideoCampaign(listener);
            case VAST:
                return new VastAdPlayer(listener);
            case YOUTUBE:
                return new BasicPlayer(listener);
            default:
                return new MediaUpdateCampaign(listener);
        }
    }
}
