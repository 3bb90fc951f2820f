/*
 * Defines how an event repeats, keyed by string codes, and computes the next start time after a
 * given one. getNextOccurrence steps a default-time-zone Calendar forward by the chosen rule,
 * using Event.getDayType to judge which days qualify.
 */
package com.norreza.data.types;

import com.norreza.data.entities.Event;
import com.norreza.utils.AppConstants;

import java.util.Calendar;

public enum RecurrenceType {
    NONE("0"),
    ONCE("1"),
    DAILY("2"),
    WEEKLY("3"),
    WEEKDAY("4"),
    WEEKEND("5");

    private String value;

    RecurrenceType(String value) {
        this.value = value;
    }

    public static RecurrenceType fromValue(String value) {
        return ONCE.getValue().equalsIgnoreCase(value) ? ONCE
                : DAILY.getValue().equalsIgnoreCase(value) ? DAILY
                : WEEKLY.getValue().equalsIgnoreCase(value) ? WEEKLY
                : WEEKDAY.getValue().equalsIgnoreCase(value) ? WEEKDAY
                : WEEKEND.getValue().equalsIgnoreCase(value) ? WEEKEND
                : NONE;
    }

    /**
     * The input time is multiplied by AppConstants.oneSecondMillis to give the milliseconds
     * Calendar works in, and each result is divided back, dropping any remainder. ONCE and NONE
     * return 0, and a null recurrence makes the switch throw NullPointerException.
     */
    public static long getNextOccurrence(long currentServeTime, RecurrenceType recurrence) {
        Calendar calendarNow = Calendar.getInstance();
        calendarNow.setTimeInMillis(currentServeTime * AppConstants.oneSecondMillis);
        switch (recurrence) {
            case DAILY:
                calendarNow.add(Calendar.DATE, 1);
                return calendarNow.getTimeInMillis() / AppConstants.oneSecondMillis;

            case WEEKLY:
                // Adding one to WEEK_OF_MONTH moves the date forward seven days.
                calendarNow.add(Calendar.WEEK_OF_MONTH, 1);
                return calendarNow.getTimeInMillis() / AppConstants.oneSecondMillis;

            case WEEKDAY:
                int day = 1;
                // Steps forward at least one day and keeps going while Event.getDayType reports 5
                // for the new day. The set call rounds the time down to a whole multiple of
                // oneSecondMillis.
                do {
                    calendarNow.add(Calendar.DATE, 1);
                    day = calendarNow.get(Calendar.DAY_OF_WEEK);
                    calendarNow.setTimeInMillis(calendarNow.getTimeInMillis() / AppConstants.oneSecondMillis * AppConstants.oneSecondMillis);
                } while (Event.getDayType(day) == 5);
                return calendarNow.getTimeInMillis() / AppConstants.oneSecondMillis;

            case WEEKEND:
                calendarNow.add(Calendar.DATE, 1);
                int dayWeekend = calendarNow.get(Calendar.DAY_OF_WEEK);
                while (Event.getDayType(dayWeekend) == 4) {
                    // Calendar numbers Sunday 1 through Saturday 7, so adding 7 minus the day
                    // jumps to Saturday: from Tuesday, which is 3, it adds 4 days.
                    calendarNow.add(Calendar.DATE, 7 - dayWeekend);
                    calendarNow.setTimeInMillis(calendarNow.getTimeInMillis() / AppConstants.oneSecondMillis * AppConstants.oneSecondMillis);
                    dayWeekend = calendarNow.get(Calendar.DAY_OF_WEEK);
                }
                return calendarNow.getTimeInMillis() / AppConstants.oneSecondMillis;

            case ONCE:
            case NONE:
            default:
                return 0;
        }
    }

    public String getValue() {
        return value;
    }
}
