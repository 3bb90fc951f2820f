/*
 * Handles alarm broadcasts in one of two ways, chosen by the alarmType extra. An event-reminder
 * alarm carries message, title and ids in its extras, and after a frequency and weekday check it
 * logs an analytics event and shows a notification. Any other broadcast runs a throttled server
 * ping and then an outdated-app check, including one with no extras such as the daily alarm from
 * AlarmScheduler.scheduleDailyAlarm. Both paths build a Bundle in sendNotification and pass it to
 * NotificationUtil.displayNotification. Any Exception in either path is reported to Crashlytics
 * rather than thrown out of onReceive.
 */
package com.norreza.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norreza.R;
import com.norreza.campaign.UserPreferences;
import com.norreza.data.entities.Event;
import com.norreza.data.entities.NotificationData;
import com.norreza.data.entities.User;
import com.norreza.data.providers.UserProvider;
import com.norreza.utils.AppConstants;
import com.norreza.utils.AppUtils;
import com.norreza.utils.NetworkUtility;
import com.norreza.utils.NotificationUtil;
import com.norreza.utils.PreferenceUtility;
import com.norreza.utils.StringUtility;

import java.util.Calendar;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            // isEventReminder returns false for a null bundle, so the bundle.get calls below run
            // only when extras exist.
            if(isEventReminder(bundle)) {
                String message = (String) bundle.get("message");
                String title = (String) bundle.get("title");
                String eventId = (String) bundle.get("event_id");
                String eventAdId = (String) bundle.get("EVENT_AD_ID");

                // A missing alarmFrequency reads as 0 and is treated like any non-positive value,
                // which becomes 1 on the next lines.
                int frequency = bundle.getInt("alarmFrequency");

                int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                if(frequency <=0) {
                    frequency = 1;
                }
                NotificationData notificationData = new NotificationData(message, title, eventId, eventAdId);
                // Frequencies 1, 2 and 3 always notify. Frequency 4 notifies only when
                // Event.getDayType for today returns 4, and frequency 5 only when it returns 5.
                // Any other value, such as 6, never notifies. For example, frequency 4 on a day
                // whose type is 5 is skipped silently.
                if((frequency == 4 && (Event.getDayType(day)==4) || (frequency == 5 && (Event.getDayType(day)==5))) || frequency == 3 || frequency == 2 || frequency ==1) {
                    Bundle params = new Bundle();
                    params.putString("EVENT_AD_ID", eventAdId);
                    FirebaseAnalytics.getInstance(context).logEvent("EVENT_NOTIFICATION", params);
                    // The reminder's ids travel in the notification extras under the same keys
                    // they arrived with, event_id and EVENT_AD_ID.
                    sendNotification(context, "40", notificationData);
                }
            } else {
                // The ping runs before the update check, and each one decides independently
                // whether to act.
                pingServer(context);
                showUpdateNotification(context);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void showUpdateNotification(Context context) {
        // A notification is shown only when AppUtils reports the installed app as outdated.
        // Otherwise this alarm produces no visible result.
        if(AppUtils.isAppOutdated(context)) {
            NotificationData notificationData = new NotificationData(context.getString(R.string.new_version_available));
            sendNotification(context, "30", notificationData);
        }
    }

    /**
     * Each field is copied only when non-null, so absent values are left out of the Bundle instead
     * of being stored as null. The message goes under "default" and the type under "alert_type".
     */
    private void sendNotification(Context context, String notificationType, NotificationData notificationData) {
        Bundle bundle = new Bundle();
        if (notificationData.getNotificationMessage() != null) {
            bundle.putString("default", notificationData.getNotificationMessage());
        }
        if(notificationData.getNotificationTitle() != null) {
            bundle.putString("title", notificationData.getNotificationTitle());
        }
        if(notificationType != null) {
            bundle.putString("alert_type", notificationType);
        }
        if(notificationData.getADSavedID() != null) {
            bundle.putString("event_id", notificationData.getADSavedID());
        }
        if(notificationData.getAdID() != null) {
            bundle.putString("EVENT_AD_ID", notificationData.getAdID());
        }
        NotificationUtil.displayNotification(context, bundle);
    }

    private void pingServer(Context context) {
        boolean shouldPing = shouldPing(context);

        // A recent ping exits early and only writes a debug log, so repeated alarms within the
        // window do not reach the server again.
        if (!shouldPing) {
            Crashlytics.log(Log.DEBUG, "AlarmBroadcastReceiver", "Attempting dual ping");
            return;
        }
        UserPreferences userPref = new UserPreferences(context);
        User user = userPref.getUser();

        if(NetworkUtility.isNetworkAvailable(context) && user != null) {
            // A ping needs a network connection, a stored user, isVerified() equal to 1, and at
            // least one non-empty auth or JWT token.
            if (1 == user.isVerified() && (!StringUtility.isNullOrEmptyString(user.getAuthToken()) || !StringUtility.isNullOrEmptyString(user.getJwtToken()))) {
                Crashlytics.log(Log.DEBUG, "AlarmBroadcastReceiver", "Calling ping service");
                UserProvider.ping(context);
                // The timestamp is written only after UserProvider.ping is invoked. If any
                // condition above fails, the stored time is unchanged and the next alarm tries
                // again.
                PreferenceUtility.putLong(context, "LAST_PING_TIME", System.currentTimeMillis());
            }
        }
    }

    private boolean shouldPing(Context context) {
        Long lastRefreshTime = PreferenceUtility.getLong(context, "LAST_PING_TIME", -1L);
        // A stored -1, the default when no ping has ever run, forces a ping. Otherwise a ping is
        // due once more than AppConstants.twentyHoursInMillis has passed since the stored
        // wall-clock time.
        return -1 == lastRefreshTime || (System.currentTimeMillis() - lastRefreshTime) > AppConstants.twentyHoursInMillis;
    }

    /**
     * Compares the alarmType extra with EVENT_REMINDER ignoring case, so "event_reminder" also
     * matches. A missing extra makes equalsIgnoreCase return false.
     */
    public boolean isEventReminder(Bundle bundle) {
        boolean isEventTag = false;
        if (bundle != null) {
            isEventTag = "EVENT_REMINDER".equalsIgnoreCase((String) bundle.get("alarmType"));
        }
        return isEventTag;
    }

}
