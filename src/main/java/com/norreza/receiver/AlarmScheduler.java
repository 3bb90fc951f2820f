/*
 * Static helpers that register or cancel AlarmManager alarms for a PendingIntent. The daily alarm
 * targets AlarmBroadcastReceiver with no extras. The other methods take a caller-built
 * PendingIntent and choose a repeat interval or a one-shot trigger. Every method looks up
 * AlarmManager itself, treats a null manager or intent as a logged no-op, and reports any
 * Exception to Crashlytics instead of throwing.
 */
package com.norreza.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.norreza.utils.AppConstants;

public class AlarmScheduler {

    private static final String logTag = AlarmScheduler.class.getSimpleName();

    /**
     * Private constructor, since all members are static.
     */
    private AlarmScheduler() {

    }

    /**
     * Reusing request code 1 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call.
     * Because an alarm set with an equal PendingIntent replaces the earlier one, calling this
     * again does not stack daily alarms.
     */
    public static void scheduleDailyAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent dailyAlarmIntent = new Intent(context, AlarmBroadcastReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 1, dailyAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            if (alarmManager != null && alarmIntent != null) {
                // A trigger time of 0 on the elapsed-realtime clock is already past, so the first
                // broadcast is due right away and then about once per day. Being inexact, the
                // system may shift it to batch with other alarms.
                alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 0, AlarmManager.INTERVAL_DAY, alarmIntent);
                Crashlytics.log(Log.INFO, logTag, "Alarm set");
            } else {
                Crashlytics.log(Log.INFO, logTag, "Alarm not set");
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * frequency selects the repeat interval. initialStartDelay is scaled by
     * AppConstants.oneSecondMillis and passed as an RTC_WAKEUP trigger time, so it acts as an
     * absolute wall-clock instant rather than a delay from now.
     */
    public static void scheduleRepeatingAlarm(Context context, PendingIntent intent, int frequency, long initialStartDelay) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // -1 marks an unsupported frequency. It stays -1 for frequency 1 or any value outside 2 to
        // 5, and the check below then skips scheduling.
        long interval = -1;

        // Frequencies 2, 4 and 5 repeat daily
        if (2 == frequency || 5 == frequency || 4 == frequency) {
            interval = AlarmManager.INTERVAL_DAY;
        }
        // Frequency 3 repeats weekly
        else if (3 == frequency) {
            // For example, frequency 3 gives 7 × 86,400,000 = 604,800,000 ms between alarms.
            interval = AlarmManager.INTERVAL_DAY * 7;
        }

        try {
            if (alarmManager != null && intent != null && interval >= 0) {
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, AppConstants.oneSecondMillis * initialStartDelay, interval, intent);
                Crashlytics.log(Log.INFO, logTag, "Alarm set");
            } else {
                Crashlytics.log(Log.INFO, logTag, "Alarm not set");
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * start_time is scaled by AppConstants.oneSecondMillis into an RTC_WAKEUP wall-clock trigger
     * and fires once.
     */
    public static void scheduleExactAlarm(Context context, PendingIntent intent, long start_time) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            if (alarmManager != null && intent != null) {
                // On API 23 and later, setAndAllowWhileIdle lets the alarm fire while the device
                // is in Doze. Older versions fall back to plain set.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, start_time * AppConstants.oneSecondMillis, intent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, start_time * AppConstants.oneSecondMillis, intent);
                }
            } else {
                Crashlytics.log(Log.INFO, logTag, "Alarm not set");
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Cancels any alarm whose PendingIntent matches the one given. The caller must rebuild it with
     * the same request code and an equivalent Intent.
     */
    public static void cancelAlarm(Context context, PendingIntent intent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            if (alarmManager != null && intent != null) {
                alarmManager.cancel(intent);
            } else {
                Crashlytics.log(Log.INFO, logTag, "Alarm not cancelled");
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }
}
