/*
 * Provides a borderless image button that switches between an expand icon and an exit-fullscreen
 * icon and forwards clicks to a FullscreenListener through a small adapter. It starts with the
 * expand icon and a fixed view id.
 */
package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import com.belbelix.sdk.vast.R;

public class FullscreenButton extends AppCompatImageButton {

    public FullscreenButton(Context context) {
        super(context);

        showExpandIcon();
        setEnabled(true);
        setPadding(0, 0, 0, 0);
        setScaleType(ScaleType.CENTER_CROP);
        setBackgroundColor(Color.TRANSPARENT);
        setId(R.id.avo_vast_fullscreen);
    }

    public void showExpandIcon() {
        setImageDrawable(getResources().getDrawable(R.drawable.avo_vast_ic_fullscreen_24dp));
    }

    public void showExitIcon() {
        setImageDrawable(getResources().getDrawable(R.drawable.avo_vast_ic_fullscreen_exit_24dp));
    }

    public void setListener(final FullscreenListener listener) {
        // Passing null removes the click handler; otherwise each call replaces the previous
        // adapter.
        setOnClickListener(listener == null ? null : new FullscreenClickAdapter(listener));
    }

    /**
     * Callback for a click; VideoControlsLayout adapts it to its own onFullscreenClicked.
     */
    interface FullscreenListener {
        void onFullscreenClicked2();
    }

    private static class FullscreenClickAdapter implements OnClickListener {

        private final FullscreenListener listener;

        public FullscreenClickAdapter(FullscreenListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            listener.onFullscreenClicked2();
        }
    }
}
