/*
 * Handles a media update without showing any media. loadMedia passes the media to the base class,
 * posts a MEDIA_UPDATE event through EventBus2, and at once finishes loading, which here reports
 * onMediaError to the listener. Start, stop and view binding are left empty.
 */
package com.norreza.campaign;

import android.os.Bundle;

import com.norreza.data.entities.MediaInfo;
import com.norreza.interfaces.CampaignListener;
import com.norreza.ui.activities.BaseActivity2;
import com.norreza.utils.AppEnums;
import com.norreza.utils.EventBus2;

public class MediaUpdateCampaign extends BaseActivity2 {
    public MediaUpdateCampaign(CampaignListener listener) {
        super(listener);
    }

    @Override
    public void loadMedia(MediaInfo mediaInfo) {
        super.loadMedia(mediaInfo);
        EventBus2.post(getContext(), AppEnums.UpdateType.MEDIA_UPDATE);
        finishLoading();
    }

    @Override
    protected void onStartMedia() {
        //do nothing
    }

    @Override
    protected void onStopMedia() {
        //do nothing
    }

    @Override
    public void finishLoading() {
        listener.onMediaError();
    }

    @Override
    public void bindViews(Bundle savedInstanceState) {
        //do nothing
    }
}
