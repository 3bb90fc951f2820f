package com.norreza.ui.listener;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.mobile.push.GCMTokenHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norreza.NorrezaApplication;
import com.norreza.utils.NotificationUtil;

import java.util.Map;

/**
 * Receives push messages; only the data map is forwarded, as a Bundle of strings.
 */
public class PushListenerService extends FirebaseMessagingService {

    private static boolean isAppInForeground() {
        return NorrezaApplication.isRunning();
    }

    /**
     * Broadcasts the push notification to the application if running.
     *
     * @param from The source of the push notification.
     * @param data The notification payload.
     */
    private void broadcastToApp(String from, Bundle data) {
        // Receivers must register for the action "sns-notification" and read the extras "from" and
        // "data".
        Intent intent = new Intent("sns-notification");
        intent.putExtra("from", from);
        intent.putExtra("data", data);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Broadcasts the notification to the app if it is in the foreground, otherwise shows it as a notification.
     *
     * @param from The source of the push notification.
     * @param data The notification payload.
     */
    private void handleNotification(String from, Bundle data) {
        // NorrezaApplication.isRunning decides the route: a local broadcast when it returns true, a
        // system notification otherwise.
        if (isAppInForeground()) {
            broadcastToApp(from, data);
        } else {
            NotificationUtil.displayNotification(this, data);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        Bundle notification = new Bundle();

        // Append data to the Bundle
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            // Every value is copied as a string; an empty data map yields an empty Bundle.
            notification.putString(entry.getKey(), entry.getValue());
        }

        // Pass along data to handleNotification
        handleNotification(message.getFrom(), notification);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Each token received is passed on with the configured sender id.
        new GCMTokenHelper(getApplicationContext(), NorrezaApplication.getConfig().getGcmSenderId()).updateGCMToken(token);
    }
}
