/*
 * Holds the mute, replay and fullscreen buttons in a bottom row and maps their clicks onto one
 * VideoControlsListener. Each measure pass recomputes a square button size from the shorter side,
 * centres the mute button, and anchors replay to its left and fullscreen to its right by view id.
 * The whole layout is hidden by making it invisible, either directly or by a hide posted on the
 * main thread three seconds after scheduleAutoHide; cancelAutoHide withdraws that pending hide.
 */
package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;

public class VideoControlsLayout extends RelativeLayout {

    /**
     * Static and bound to the main looper, so auto-hide runs on the UI thread; each instance
     * cancels only its own runnable.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final MuteButton muteButton;
    private final FullscreenButton fullscreenButton;
    private final ReplayButton replayButton;

    private Runnable hideRunnable;

    public VideoControlsLayout(Context context) {
        super(context);
        muteButton = new MuteButton(context);
        // The selected state stands for muted, so the controls start out muted.
        muteButton.select();
        // Added without layout params, so RelativeLayout supplies its default params, which
        // layoutButton later casts and edits.
        addView(muteButton);

        replayButton = new ReplayButton(context);
        addView(replayButton);

        fullscreenButton = new FullscreenButton(context);
        addView(fullscreenButton);
    }

    private int computeButtonSize(int minWidth) {
        // Density is cut to an integer, so 1.5 becomes 1, and it is kept at least 1 so 0.75 also
        // becomes 1. On a 2.0 screen with a 1080 px side: 1080/6/2 = 90, then 90*2 =
        // 180 px.
        final int densityDpi = Math.max(1, (int) getResources().getDisplayMetrics().density);
        final int buttonSize = (minWidth / 6) / densityDpi;
        int computedButtonSize;
        // The per-density size is clamped to 48..96; for example, a 240 px side at density 1 gives
        // 40, which is raised to 48.
        if (buttonSize < 48) {
            computedButtonSize = 48;
        } else if (buttonSize > 96) {
            computedButtonSize = 96;
        } else {
            computedButtonSize = buttonSize;
        }
        computedButtonSize *= densityDpi;
        return computedButtonSize;
    }

    private void layoutButton(int width, AppCompatImageButton anchor, int buttonSize, int alignment, int ref) {
        // Edits the params object the child already holds, so any value not reset here, such as
        // earlier margins, carries over between passes.
        RelativeLayout.LayoutParams muteButtonLayoutParams = (RelativeLayout.LayoutParams) anchor.getLayoutParams();
        muteButtonLayoutParams.height = buttonSize;
        muteButtonLayoutParams.width = buttonSize;
        // For the mute button ref is -1, which equals RelativeLayout.TRUE; for the other two it is
        // the mute button's id, which its constructor set.
        muteButtonLayoutParams.addRule(alignment, ref);
        muteButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // Splits the space left after three buttons into one gap per button, half on each side;
        // width 1080 and size 180 give (1080-540)/3 = 180, so 90 px on the left and right.
        int margin = (width - (buttonSize * 3)) / 3;
        // When the buttons fill or overflow the width, no margins are set.
        if (margin > 0) {
            margin /= 2;
            muteButtonLayoutParams.setMargins(margin, 0, margin, 0);
        }
        anchor.setLayoutParams(muteButtonLayoutParams);
    }

    /**
     * Bounds each button between 48 and 96 units times the truncated density, the same range
     * computeButtonSize clamps to.
     */
    private void setLimitSizes(AppCompatImageButton anchor) {
        final int densityDpi = (int) getResources().getDisplayMetrics().density;
        anchor.setMaxWidth(96 * densityDpi);
        anchor.setMaxHeight(96 * densityDpi);
        anchor.setMinimumHeight(48 * densityDpi);
        anchor.setMinimumWidth(48 * densityDpi);
    }

    void show() {
        setVisibility(VISIBLE);
    }

    void hide() {
        // Invisible rather than gone, so the layout keeps its space.
        setVisibility(INVISIBLE);
    }

    void showReplay() {
        // Makes the whole layout visible too, since the replay button would not show inside an
        // invisible parent.
        show();
        replayButton.setVisibility(VISIBLE);
    }

    void hideReplay() {
        replayButton.setVisibility(INVISIBLE);
    }

    void markMuted() {
        muteButton.select();
    }

    void markUnmuted() {
        muteButton.deselect();
    }

    public void showExpandIcon() {
        fullscreenButton.showExpandIcon();
    }

    public void showExitIcon() {
        fullscreenButton.showExitIcon();
    }

    void scheduleAutoHide() {
        // Cancelling first keeps one hide pending at a time and restarts the three-second delay.
        cancelAutoHide();

        hideRunnable = new Runnable() {
            @Override
            public void run() {
                hide();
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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        final int buttonSize = computeButtonSize(Math.min(width, height));

        setLimitSizes(muteButton);
        setLimitSizes(fullscreenButton);
        setLimitSizes(replayButton);

        layoutButton(width, muteButton, buttonSize, RelativeLayout.CENTER_HORIZONTAL, -1);
        layoutButton(width, fullscreenButton, buttonSize, RelativeLayout.RIGHT_OF,
                muteButton.getId());
        layoutButton(width, replayButton, buttonSize, RelativeLayout.LEFT_OF,
                muteButton.getId());

        // super.onMeasure then measures the children with the updated params and sets the final
        // measured size.
        setMeasuredDimension(width, height);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    void setListener(final VideoControlsListener listener) {
        if (listener != null) {
            muteButton.setListener(new MuteListenerAdapter(listener));
            fullscreenButton.setListener(new FullscreenListenerAdapter(listener));
            replayButton.setListener(new ReplayListenerAdapter(listener));
        } else {
            muteButton.setListener(null);
            fullscreenButton.setListener(null);
            replayButton.setListener(null);
        }
    }

    interface VideoControlsListener {
        void onMuteClicked(boolean mute);

        void onFullscreenClicked();

        void onReplayClicked();
    }

    private static class ReplayListenerAdapter implements ReplayButton.ReplayListener {
        private final VideoControlsListener listener;

        private ReplayListenerAdapter(VideoControlsListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReplayClicked2() {
            listener.onReplayClicked();
        }
    }

    private static class FullscreenListenerAdapter implements FullscreenButton.FullscreenListener {
        private final VideoControlsListener listener;

        private FullscreenListenerAdapter(VideoControlsListener listener) {
            this.listener = listener;
        }

        @Override
        public void onFullscreenClicked2() {
            listener.onFullscreenClicked();
        }
    }

    private static class MuteListenerAdapter implements MuteButton.MuteListener {

        private final VideoControlsListener listener;

        private MuteListenerAdapter(VideoControlsListener listener) {
            this.listener = listener;
        }

        @Override
        public void onMuted() {
            listener.onMuteClicked(true);
        }

        @Override
        public void onUnmuted() {
            listener.onMuteClicked(false);
        }
    }
}
