/*
 * A minimal campaign player with no behaviour of its own: its zoom hooks and view binding are
 * empty, and media loading is left entirely to BaseActivity2.
 */
package com.norreza.campaign;

import android.os.Bundle;

import com.norreza.data.entities.MediaInfo;
import com.norreza.interfaces.CampaignListener;
import com.norreza.ui.activities.BaseActivity2;

public class BasicPlayer extends BaseActivity2 {

    public BasicPlayer(CampaignListener campaignListener) {
        super(campaignListener);
    }

    @Override
    protected void onZoomOut() {
    }

    @Override
    public void bindViews(Bundle savedInstanceState) {
    }

    @Override
    protected void onZoomIn() {
    }

    @Override
    public void loadMedia(MediaInfo mediaInfo) {
        super.loadMedia(mediaInfo);
    }
}
