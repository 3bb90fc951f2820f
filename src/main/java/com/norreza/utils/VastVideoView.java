/*
 * Video view whose CompletionListeners hear about both normal completion and playback errors.
 * setupPlayer, run by each constructor, installs completion, error and prepared handlers on the
 * base class. The public completion setter then throws, so the installed handler cannot be
 * replaced.
 */
package com.norreza.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

/**
 * VideoView whose completion is reported to any number of listeners added through
 * setCompletionListener.
 */
public class VastVideoView extends VideoView {

    /**
     * Listeners are only added, never removed, and duplicates are kept, so a listener added twice
     * is notified twice.
     */
    private final List<CompletionListener> listeners = new ArrayList<>(1);

    public VastVideoView(Context context) {
        super(context);
        setupPlayer();
    }

    public VastVideoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setupPlayer();
    }

    public VastVideoView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupPlayer();
    }

    @TargetApi(21)
    public VastVideoView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupPlayer();
    }

    /**
     * Every constructor calls this.
     */
    private void setupPlayer() {
        final MediaController controller = new MediaController(getContext());
        controller.setAnchorView(this);

        // The player is reset and the display surface reattached before listeners run, so they are
        // called with the player back in its idle state.
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.reset();
                mp.setDisplay(getHolder());
                Crashlytics.log(Log.INFO, "VastVideoView", "VastVideoView onCompletion Listener");
                for (CompletionListener listener : listeners) {
                    listener.onCompletion();
                }
            }
        });

        // Errors reach listeners as a completion, and returning true marks the error handled, so
        // VideoView skips its own error handling.
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                for (CompletionListener listener : listeners) {
                    listener.onCompletion();
                }
                return true;
            }
        });

        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Crashlytics.log(Log.INFO, "VastVideoView", "VastVideoView onPrepared Listener");
            }
        });
    }

    /**
     * The internal completion listener is set via super; this override blocks replacing it. Use
     * setCompletionListener.
     */
    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        throw new UnsupportedOperationException();
    }

    /**
     * Adds instead of replacing; listeners are called in the order they were added.
     */
    public void setCompletionListener(CompletionListener listener) {
        listeners.add(listener);
    }

    public interface CompletionListener {
        void onCompletion();
    }
}
