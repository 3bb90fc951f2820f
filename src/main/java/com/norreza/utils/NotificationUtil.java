/*
 * Builds and posts a system notification from a push payload Bundle. displayNotification reads the
 * message, type, alert type, event id, image URL and title from the bundle through the getters
 * below. It picks a target screen from the type, wraps it in a PendingIntent and posts it on a
 * channel whose id is the type string. Notification ids rotate through a counter kept in
 * preferences, except for alert type 2, which always reuses id 0 so each such push replaces the
 * previous one.
 */
package com.norreza.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.crashlytics.android.Crashlytics;
import com.norreza.R;
import com.norreza.ui.activities.CouponSaveActivity;
import com.norreza.ui.activities.EventSaveActivity;
import com.norreza.ui.activities.FlashDealActivity;
import com.norreza.ui.activities.GoodnessPreferenceActivity;
import com.norreza.ui.activities.GoodnessStoriesActivity;
import com.norreza.ui.activities.HistoryActivity;
import com.norreza.ui.activities.InviteFriendActivity;
import com.norreza.ui.activities.NotificationActivity;
import com.norreza.ui.activities.SettingActivity;
import com.norreza.ui.activities.SplashActivity;
import com.squareup.picasso.Picasso;

public class NotificationUtil {

    /**
     * The Picasso get call below loads the image synchronously and blocks the calling thread, so a
     * payload with an image should be handled off the main thread. Any failure there is caught,
     * and the notification is still posted.
     */
    public static void displayNotification(Context context, Bundle data) {
        Crashlytics.log(Log.DEBUG, "NotificationUtil", "displayNotification");
        String message = getNotificationMessage(data);
        String pushType = getNotificationType(data);
        String alertType = getAlertType(data);
        String eventId = getEventId(data);
        String imageUrl = getNotificationImageUrl(data);
        String title = getNotificationTitle(context, data);

        // getNotificationTitle can still return null or an empty string when the payload's title
        // key is present but blank, so the fallback is repeated here.
        if (StringUtility.isNullOrEmptyString(title)) {
            title = context.getString(R.string.push_alert_title);
        }

        // Read directly rather than through a getter, so when the key is absent the extra is null.
        String eventAdId = data.getString("EVENT_AD_ID");

        Intent notificationIntent = null;

        // pushType is null only when notification_type is present with a null value, since an
        // absent key yields "1". In that case alert types 10 and 20 map to type 1, 30 maps to
        // type 2, and any other alert type is treated as an unknown type.
        if (pushType == null) {
            if ("10".equalsIgnoreCase(alertType)
                    || "20".equalsIgnoreCase(alertType)) {
                pushType = "1";
            } else if ("30".equalsIgnoreCase(alertType)) {
                pushType = "2";
            } else {
                pushType = "";
            }
        }

        if (pushType != null) {
            switch (pushType) {
                case "1":
                    // Type 1 passes on the message and the raw alert type, not the push type.
                    notificationIntent = new Intent(context, NotificationActivity.class);
                    notificationIntent.putExtra("HAS_NOTIFICATION", message);
                    notificationIntent.putExtra("PUSH_TYPE", alertType);
                    break;
                case "3":
                    notificationIntent = new Intent(context, SplashActivity.class);
                    break;
                case "2":
                    Crashlytics.log(Log.DEBUG, "NotificationUtil", "PUSH_TYPE_NEW_UPDATE");
                    notificationIntent = new Intent(Intent.ACTION_VIEW);
                    // Type 2 opens the app's store listing through ACTION_VIEW, so any app that
                    // handles the URL may open it.
                    String url = "https://play.google.com/store/apps/details?id=com.norreza&hl=en";
                    notificationIntent.setData(Uri.parse(url));
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    break;
                case "6":
                    notificationIntent = new Intent(context, EventSaveActivity.class);
                    notificationIntent.putExtra("event_id", eventId);
                    notificationIntent.putExtra("EVENT_AD_ID", eventAdId);
                    notificationIntent.putExtra("PUSH_TYPE", pushType);
                    break;
                case "4":
                    // Type 4 opens the stories screen only after goodness preferences have been
                    // saved; otherwise it sends the user to set them first.
                    boolean isGoodnessPreferenceSaved = PreferenceUtility.getBoolean(context, "GOODNESS_PREF_SAVED", false);

                    if (isGoodnessPreferenceSaved) {
                        notificationIntent = new Intent(context, GoodnessStoriesActivity.class);
                    } else {
                        notificationIntent = new Intent(context, GoodnessPreferenceActivity.class);
                    }
                    notificationIntent.putExtra("PUSH_TYPE", pushType);
                    break;
                case "5":
                    notificationIntent = new Intent(context, FlashDealActivity.class);
                    notificationIntent.putExtra("PUSH_TYPE", pushType);
                    break;
                case "7":
                    notificationIntent = new Intent(context, CouponSaveActivity.class);
                    notificationIntent.putExtra("PUSH_TYPE", pushType);
                    break;
                case "8":
                    notificationIntent = new Intent(context, InviteFriendActivity.class);
                    notificationIntent.putExtra("PUSH_TYPE", pushType);
                    break;
                case "9":
                    notificationIntent = new Intent(context, HistoryActivity.class);
                    notificationIntent.putExtra("PUSH_TYPE", pushType);
                    break;
                case "10":
                    notificationIntent = new Intent(context, SettingActivity.class);
                    notificationIntent.putExtra("PUSH_TYPE", pushType);
                    break;
                // Any other value, including the empty string set for unmatched alert types, opens
                // the splash screen.
                default:
                    notificationIntent = new Intent(context, SplashActivity.class);
                    // No channel has an unknown type's id, so it goes on the general one.
                    pushType = "1";
                    break;
            }
        }

        // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP closes
        // any activities above an existing instance of the target instead of stacking a new copy.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The truncated clock value gives each notification its own request code, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification's
        // PendingIntent.
        int requestID = (int) System.currentTimeMillis();

        PendingIntent contentIntent = PendingIntent.getActivity(context,
                requestID,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        int notificationId;
        // The channel id is the push type string. An unknown type was reset to 1 above, so only
        // the ids "1" through "10" are ever used.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, pushType)
                .setSmallIcon(R.drawable.icon_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setColor(context.getResources().getColor(R.color.app_green_color))
                .setPriority(1)
                .setAutoCancel(true)

                .setContentIntent(contentIntent);

        Bitmap bitmap;
        // With an image URL the big-picture style is used, and if loading fails no style is set,
        // so only the plain title and text show. Without a URL the expanded view shows the full
        // message text.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            try {
                bitmap = Picasso.with(context).load(imageUrl).get();
                mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(message));
            } catch (Exception e) {
                Crashlytics.log(Log.INFO, "NotificationUtil", "Picasso unable to load image- " + e.getMessage());
            }
        } else {
            mBuilder.setStyle(new NotificationCompat.BigTextStyle()
                    .setBigContentTitle(title)
                    .bigText(message));
        }

        if (notificationManager != null) {
            // Alert type 2 always posts under id 0, replacing any earlier one. Every other alert
            // type takes the next counter value and stores it, so those pushes stack instead of
            // replacing each other.
            if ("2".equalsIgnoreCase(alertType)) {
                notificationManager.notify(0, mBuilder.build());
            } else {
                notificationId = nextNotificationId(context);
                notificationManager.notify(notificationId, mBuilder.build());
                saveNotificationId(context, notificationId);
            }

        }

    }

    private static void saveNotificationId(Context context, int newNotificationId) {

        int notificationId;
        // Wraps the counter. After id 100 is posted, 0 is stored, so the next call returns 1, and
        // ids cycle from 1 through 100.
        if (newNotificationId == 100) {
            notificationId = 0;
        } else {
            notificationId = newNotificationId;
        }

        PreferenceUtility.putInt(context,
                "NOTIFICATION_ID",
                notificationId);
    }

    private static int nextNotificationId(Context context) {
        int notificationId = PreferenceUtility.getInt(context,
                "NOTIFICATION_ID",
                0);
        // With no saved value the stored counter reads as 0, so the first id handed out is 1.
        int newNotificationId = notificationId + 1;

        return newNotificationId;
    }

    public static String getNotificationMessage(Bundle data) {
        Crashlytics.log(Log.DEBUG, "AWSMobileClient", "data: " + data.toString());

        String message;
        // A default key takes priority over message even when its value is null. With neither key,
        // the message is an empty string.
        if (data.containsKey("default")) {
            message = data.getString("default");
        } else {
            message = data.getString("message", "");
        }

        return message;
    }

    private static String getEventId(Bundle data) {
        Crashlytics.log(Log.DEBUG, "Event Notification", "data: " + data.toString());
        String message;
        // Returns the event_id value, or an empty string when the key is absent.
        if (data.containsKey("event_id")) {
            message = data.getString("event_id");
        } else {
            message = data.getString("event_id", "");
        }

        return message;
    }

    public static String getAlertType(Bundle data) {
        String message;
        // A missing alert_type gives an empty string, which matches none of the alert-type checks
        // in displayNotification.
        if (data.containsKey("alert_type")) {
            message = data.getString("alert_type");
        } else {
            message = "";
        }

        return message;
    }

    private static String getNotificationType(Bundle data) {
        String pushType;

        if (data.containsKey("notification_type")) {
            pushType = data.getString("notification_type");
        } else {
            pushType = "1";
        }

        return pushType;
    }

    private static String getNotificationImageUrl(Bundle data) {
        String imageUrl;
        // An empty string here makes displayNotification skip image loading.
        if (data.containsKey("notification_image_url")) {
            imageUrl = data.getString("notification_image_url");
        } else {
            imageUrl = "";
        }

        return imageUrl;
    }

    public static String getNotificationTitle(Context context, Bundle data) {
        Crashlytics.log(Log.DEBUG, "AWSMobileClient", "data: " + data.toString());
        String title;

        if (data.containsKey("title")) {
            title = data.getString("title");
        } else {
            title = context.getString(R.string.push_alert_title);
        }

        return title;
    }
}
