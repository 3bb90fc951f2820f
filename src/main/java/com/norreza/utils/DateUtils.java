/*
 * Formats timestamps into display strings with SimpleDateFormat, which uses the device's default
 * locale and time zone, and computes countdown text from a future instant. formatMonthYear,
 * formatDateLong and formatTimestampWithPattern multiply their argument by 1000 and so expect
 * seconds since the epoch, while formatDob, formatDateSlash and formatMillisWithPattern take
 * milliseconds. Each call builds its own formatter.
 */
package com.norreza.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@SuppressLint("SimpleDateFormat")
public class DateUtils {

    /**
     * Checks whether today's long day name, in the default locale, contains "Wed".
     */
    public static boolean isWednesday() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG,
                Locale.getDefault()).contains("Wed");
    }

    /**
     * Parses the text as milliseconds; a null or non-numeric value is logged and yields an empty
     * string.
     */
    public static String formatDobString(String timeInMillis) {
        String dob = "";
        try {
            long timeMillis = Long.parseLong(timeInMillis);
            dob = formatDob(timeMillis);
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "dobFormat", e.getMessage());
        }
        return dob;
    }

    public static String formatDob(long dob) {
        String strDate = "";
        try {
            Date date = new Date(dob);
            SimpleDateFormat parser = new SimpleDateFormat("dd MMMM yyyy");
            strDate = parser.format(date);
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "dobFormat", e.getMessage());
        }
        return strDate;
    }

    public static String formatMonthYear(long timeInMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy");
        Calendar calendar = Calendar.getInstance();
        // The argument is multiplied by 1000 here, so 86,400 means one day after the epoch.
        calendar.setTimeInMillis(timeInMillis * 1000);
        return sdf.format(calendar.getTime());
    }

    public static String formatDateLong(long timeInMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis * 1000);
        return sdf.format(calendar.getTime());
    }

    public static String formatTimestampWithPattern(long timeInMillis, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis * 1000);
        return sdf.format(calendar.getTime());
    }

    public static String formatDateSlash(long timeInMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return sdf.format(calendar.getTime());
    }

    public static String formatMillisWithPattern(long timeInMillis, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return sdf.format(calendar.getTime());
    }

    public static String currentDateTimeStamp() {
        // Gives a two-digit day, short month name and year, then a 12-hour clock with a dot
        // between hours and minutes and an AM/PM marker.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy - hh.mm a");
        Calendar calendar = Calendar.getInstance();
        return sdf.format(calendar.getTime());
    }

    /**
     * Formats the time left until the given instant as hours, minutes and seconds, with hours not
     * wrapped at 24: 3,725,000 ms ahead gives 1 h, 62 − 60 = 2 min and 3725 − 3720 = 5 s, so
     * "01:02:05".
     */
    public static String countdownHms(long millisUntilFinished) {
        try {
            long diff = millisUntilFinished - System.currentTimeMillis();
            return String.format(Locale.US, "%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(diff),
                    TimeUnit.MILLISECONDS.toMinutes(diff) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(diff)),
                    TimeUnit.MILLISECONDS.toSeconds(diff) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(diff)));
        } catch (Exception exception) {
            Crashlytics.logException(exception);
        }
        return "";
    }

    /**
     * Whole days left, truncated: an instant 47 hours ahead gives "1".
     */
    public static String daysUntil(long millisUntilFinished) {
        try {
            long diff = millisUntilFinished - System.currentTimeMillis();
            long days = TimeUnit.MILLISECONDS.toDays(diff);
            return Long.valueOf(days).toString();
        } catch (Exception exception) {
            Crashlytics.logException(exception);
        }
        return "";
    }
}
