/*
 * Provides a borderless replay button that starts gone and forwards each click to a
 * ReplayListener, and setListener with null removes the click handler. Its fixed view id lets
 * VideoControlsLayout place it beside the mute button.
 */
package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import com.belbelix.sdk.vast.R;

public class ReplayButton extends AppCompatImageButton {

    public ReplayButton(Context context) {
        super(context);

        // Hidden from the start; VideoControlsLayout.showReplay is what makes it visible.
        setVisibility(GONE);
        setImageDrawable(context.getResources().getDrawable(R.drawable.avo_vast_ic_replay_24dp));
        setScaleType(ScaleType.CENTER_CROP);
        setPadding(0, 0, 0, 0);
        setBackgroundColor(Color.TRANSPARENT);
        setId(R.id.avo_vast_replay);
    }

    public void setListener(final ReplayListener listener) {
        setOnClickListener(listener != null ? new ReplayClickListener(listener) : null);
    }

    interface ReplayListener {
        void onReplayClicked2();
    }

    private static class ReplayClickListener implements OnClickListener {

        private final ReplayListener listener;

        private ReplayClickListener(ReplayListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            listener.onReplayClicked2();
        }
    }
}
