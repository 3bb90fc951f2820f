/*
 * Lays out the play/pause, info and close buttons along the bottom of a relative layout and routes
 * their clicks to one ControlsListener. Button size and side padding come from the screen's
 * shorter side, read once at construction. showControls and hideControls toggle all three buttons
 * together, while closeEnabled and infoEnabled remember whether close and info may appear.
 * scheduleAutoHide posts a hide on the main thread after three seconds, and cancelAutoHide
 * withdraws it.
 */
package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

public class ControlsOverlay extends RelativeLayout {

    /**
     * Shared by every overlay instance and bound to the main looper, so posted hides run on the UI
     * thread; each instance removes only its own runnable.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final PlayPauseButton playPauseButton;
    private final CloseButton closeButton;
    private final InfoButton infoButton;

    /**
     * The pending auto-hide, or null when none is posted; kept so cancelAutoHide can remove
     * exactly that callback.
     */
    private Runnable hideRunnable;

    private boolean closeEnabled = true;
    private boolean infoEnabled = true;

    public ControlsOverlay(Context context) {
        super(context);

        final DisplayMetrics metrics = getResources().getDisplayMetrics();

        final double minSize = Math.min(metrics.widthPixels, metrics.heightPixels);

        // For a 1080 by 1920 screen, minSize is 1080, so the side padding is 108 px and each
        // button is 162 px square.
        final int side = (int) (minSize * 0.1d);
        final int size = (int) (minSize * 0.15d);

        playPauseButton = new PlayPauseButton(context);
        addView(
                playPauseButton,
                new LayoutParamsBuilder()
                        .setWidth(size)
                        .setHeight(size)
                        .addRule(ALIGN_PARENT_LEFT)
                        .addRule(ALIGN_PARENT_BOTTOM)
                        .build()
        );

        closeButton = new CloseButton(context);
        addView(
                closeButton,
                new LayoutParamsBuilder()
                        .setWidth(size)
                        .setHeight(size)
                        .addRule(ALIGN_PARENT_RIGHT)
                        .addRule(ALIGN_PARENT_BOTTOM)
                        .build()
        );

        infoButton = new InfoButton(context);
        addView(
                infoButton,
                new LayoutParamsBuilder()
                        .setWidth(size)
                        .setHeight(size)
                        .addRule(CENTER_HORIZONTAL)
                        .addRule(ALIGN_PARENT_BOTTOM)
                        .build()
        );

        // Padding is set only on the left and right, so the corner buttons sit inset from the
        // edges while staying on the bottom.
        setPadding(side, 0, side, 0);
    }

    public void showPlayIcon() {
        playPauseButton.showPlayIcon();
    }

    public void showPauseIcon() {
        playPauseButton.showPauseIcon();
    }

    /**
     * The close and info buttons stay hidden if setCloseEnabled(false) or an empty info URL hid
     * them before.
     */
    void showControls() {
        playPauseButton.setVisibility(VISIBLE);
        infoButton.setVisibility(infoEnabled ? VISIBLE : GONE);
        closeButton.setVisibility(closeEnabled ? VISIBLE : GONE);
    }

    void hideControls() {
        playPauseButton.setVisibility(GONE);
        infoButton.setVisibility(GONE);
        closeButton.setVisibility(GONE);
    }

    void scheduleAutoHide() {
        // Cancelling first keeps at most one hide pending per overlay, so repeated calls restart
        // the three-second delay.
        cancelAutoHide();

        hideRunnable = new Runnable() {
            @Override
            public void run() {
                hideControls();
            }
        };

        handler.postDelayed(hideRunnable, 3000L);
    }

    void cancelAutoHide() {
        if (hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
            hideRunnable = null;
        }
    }

    public void setCloseEnabled(final boolean closeEnabled) {
        this.closeEnabled = closeEnabled;
        // Takes effect at once, and later showControls calls also honour the stored flag.
        closeButton.setVisibility(closeEnabled ? VISIBLE : GONE);
    }

    public void setInfoUrl(String infoUrl) {
        // Null and empty both count as no URL. Beyond what InfoButton.setInfoUrl does, which can
        // only show the button, its visibility is not changed here; the stored flag takes effect
        // on the next showControls.
        infoEnabled = !TextUtils.isEmpty(infoUrl);
        infoButton.setInfoUrl(infoUrl);
    }

    public void setListener(final ControlsListener listener) {
        // A null listener clears all three click handlers, so no stale adapter keeps a reference
        // to the old listener.
        if (listener != null) {
            playPauseButton.setOnClickListener(new PlaybackClickAdapter(listener));
            closeButton.setOnClickListener(new CloseClickAdapter(listener));
            infoButton.setListener(new InfoListenerAdapter(listener));
        } else {
            playPauseButton.setOnClickListener(null);
            closeButton.setOnClickListener(null);
            infoButton.setListener(null);
        }
    }

    private static class InfoListenerAdapter implements InfoButton.InfoListener {

        private final ControlsListener listener;

        private InfoListenerAdapter(ControlsListener listener) {
            this.listener = listener;
        }

        @Override
        public void onInfoClicked(final String url) {
            listener.infoClicked(url);
        }
    }

    private static class CloseClickAdapter implements OnClickListener {

        private final ControlsListener listener;

        private CloseClickAdapter(ControlsListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            listener.closeClicked();
        }
    }

    private static class PlaybackClickAdapter implements OnClickListener {

        private final ControlsListener listener;

        private PlaybackClickAdapter(ControlsListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            listener.playbackClicked();
        }
    }

    interface ControlsListener {

        void playbackClicked();

        void closeClicked();

        void infoClicked(String infoUrl);
    }
}
