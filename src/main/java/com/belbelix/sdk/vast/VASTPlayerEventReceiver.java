/*
 * Turns local broadcasts into VASTPlayerListener calls by reading the "message" extra and mapping
 * each known code to one callback, with "video_failed" reported as ERROR_VIDEO_PLAYBACK. On
 * "video_closed" it also unregisters itself from LocalBroadcastManager, so one registered receiver
 * serves a single playback.
 */
package com.belbelix.sdk.vast;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelix.sdk.vast.util.VASTLog;

@SuppressLint("Registered")
public class VASTPlayerEventReceiver extends BroadcastReceiver {

    private final VASTPlayer.VASTPlayerListener listener;

    public VASTPlayerEventReceiver(VASTPlayer.VASTPlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String eventCode = intent.getStringExtra("message");

        switch (eventCode) {
            case "video_closed":
                if (listener != null) {
                    listener.vastClose();
                }

                // For now unregister yourself on close
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

                break;

            case "video_clicked":
                if (listener != null) {
                    listener.vastClick();
                }
                break;

            case "video_showed":
                if (listener != null) {
                    listener.vastShow();
                }
                break;

            case "video_completed":
                if (listener != null) {
                    listener.vastComplete();
                }
                break;
            case "video_failed":
                if (listener != null) {
                    listener.vastError(VASTPlayer.ERROR_VIDEO_PLAYBACK);
                }
                break;
            default:
                // Codes that are not recognized are only logged.
                VASTLog.d("Unknown message [" + eventCode + "]");
        }
    }
}
