package com.belbelix.sdk.vast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelix.sdk.vast.activity.VASTActivity;
import com.belbelix.sdk.vast.domain.CompanionAdPicker;
import com.belbelix.sdk.vast.domain.IconPicker;
import com.belbelix.sdk.vast.domain.MediaPicker;
import com.belbelix.sdk.vast.domain.Vast;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.domain.VastParseException;
import com.belbelix.sdk.vast.domain.VastProcessingException;
import com.belbelix.sdk.vast.util.NetworkStateUtil;
import com.belbelix.sdk.vast.util.VASTLog;

import java.io.IOException;

/**
 * Responsible for parsing the VastModel and displaying VASTActivity
 */
public class VASTPlayer {

    /**
     * Codes passed to VASTPlayerListener.vastError; values are shared with
     * VASTPlayerEventReceiver, so keep them stable.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_NO_NETWORK = 1;
    public static final int ERROR_XML_OPEN_OR_READ = 2;
    public static final int ERROR_XML_PARSE = 3;
    public static final int ERROR_SCHEMA_VALIDATION = 4;
    public static final int ERROR_POST_VALIDATION = 5;
    public static final int ERROR_EXCEEDED_WRAPPER_LIMIT = 6;
    public static final int ERROR_VIDEO_PLAYBACK = 7;
    public static final int ERROR_VIDEO_LOAD = 8;
    public static final int ERROR_VIDEO_OPEN_OR_READ = 9;

    private final Context context;

    private final boolean allowSkip;

    private final VASTPlayerListener listener;

    VastModel vastModel;

    public static final String VAST_PLAYER_EVENTS = "vast_player_events";

    public VASTPlayer(Context context, boolean allowSkip, VASTPlayerListener listener) {
        this.context = context;
        this.listener = listener;
        this.allowSkip = allowSkip;
    }

    /**
     * Casts context to Activity; a non-Activity context throws ClassCastException here and in
     * sendError.
     */
    void sendReady() {
        VASTLog.d("VASTPlayer", "sendReady");

        if (listener != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.vastReady();
                }
            });
        }
    }

    void sendError(final int error) {
        VASTLog.d("VASTPlayer", "sendError[" + error + "]");

        if (listener != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.vastError(error);
                }
            });
        }
    }


    /**
     * Start playing the VAST movie.
     * Usually this is called in the vastReady() callback
     */
    public void play() {
        VASTLog.d("VASTPlayer", "play");
        // vastModel is null until prepareVastModel's worker finishes, so calling play early
        // reports ERROR_VIDEO_OPEN_OR_READ.
        if (vastModel != null) {
            if (NetworkStateUtil.isNetworkAvailable(context)) {
                if (listener != null) {
                    // vastShow fires here before the activity starts and may fire again from a
                    // "video_showed" broadcast.
                    listener.vastShow();
                }

                // Registered for this play and stays registered until a "video_closed" message arrives.
                LocalBroadcastManager.getInstance(context).registerReceiver(new VASTPlayerEventReceiver(this.listener), new IntentFilter(VAST_PLAYER_EVENTS));
                final Intent intent = VASTActivity.createIntent(context, vastModel, allowSkip);
                context.startActivity(intent);
                return;
            } else {
                sendError(ERROR_NO_NETWORK);
                return;
            }
        }
        sendError(ERROR_VIDEO_OPEN_OR_READ);
    }

    public interface VASTPlayerListener {


        /**
         * Called when the VAST file is ready for playback
         * Use our play() method to start playing
         */
        void vastReady();

        /**
         * Called on an error
         *
         * @param code error code; one of the ERROR_ contants
         */
        void vastError(int code);

        /**
         * Called when the user clicked on the video link
         */
        void vastClick();

        /**
         * Called when the user clicked on the close button
         */
        void vastClose();

        void vastDismiss();

        /**
         * Called when the video showed up
         */
        void vastShow();

        /**
         * Called when the video has ended successfully
         */
        void vastComplete();


    }

    /**
     * Load a VAST XML for playback
     *
     * @param vastData the vast xml data
     */
    public void prepareVastModel(final String vastData) {
        VASTLog.v("VASTPlayer", "loadVideoWithData" + System.getProperty("line.separator") + vastData);
        // Cleared before loading so play cannot show a model from a previous call while the new
        // one is parsed.
        vastModel = null;

        // This method is allowed to be called on the main thread, but in that case the actual loading
        // of the VAST XML should be done on a background thread
        if (NetworkStateUtil.isNetworkAvailable(context)) {

            // Parsing and media picking run on a new thread; results come back to the UI thread
            // through sendReady and sendError.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Vast vast = Vast.process(vastData);
                        vastModel = VastModel.Processor.prepare(
                                vast,
                                new MediaPicker(context),
                                new IconPicker(),
                                new CompanionAdPicker(context));
                        sendReady();

                    } catch (Vast.WrapperLimitException e) {
                        VASTLog.e(e.getMessage(), e);
                        sendError(ERROR_EXCEEDED_WRAPPER_LIMIT);
                    } catch (VastProcessingException e) {
                        VASTLog.e(e.getMessage(), e);
                        // Schema/processing failures, parse failures and IO failures map to codes
                        // 4, 3 and 9 respectively.
                        sendError(ERROR_SCHEMA_VALIDATION);
                    } catch (VastParseException e) {
                        VASTLog.e(e.getMessage(), e);
                        sendError(ERROR_XML_PARSE);
                    } catch (IOException e) {
                        VASTLog.e(e.getMessage(), e);
                        sendError(ERROR_VIDEO_OPEN_OR_READ);
                    }
                }
            }).start();

        } else {
            sendError(ERROR_NO_NETWORK);
        }
    }

}
