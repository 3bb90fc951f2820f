/*
 * Maps a saved event ad from server JSON through Gson, stores it through ORMLite keyed by
 * adSavedId, and turns it into a scheduled reminder alarm. populateEventInfo folds the flat server
 * fields into an EventInfo with a nested NotificationInfo, and setEventReminderAlarm builds that
 * on demand when none is held. The alarm time is EventInfo.getNextEventStartDate minus the
 * notification offset, and recurring events get a repeating alarm. A preference flag named
 * "Event_" plus adSavedId records whether the reminder is set. cancelEventReminderAlarm clears
 * that flag and cancels the alarm by a request code parsed from the same id.
 */
package com.norreza.data.entities;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norreza.R;
import com.norreza.campaign.EventReminderCampaign;
import com.norreza.data.types.MediaType;
import com.norreza.data.types.RecurrenceType;
import com.norreza.receiver.AlarmBroadcastReceiver;
import com.norreza.receiver.AlarmScheduler;
import com.norreza.utils.PreferenceUtility;
import com.norreza.utils.StringUtility;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@DatabaseTable
public class Event implements Serializable{

    @SerializedName("ad_id")
    @DatabaseField()
    private String adId;

    /**
     * Primary key of the table; it also forms the preference key, is passed on as the notification
     * id, and must parse as an int for cancelEventReminderAlarm.
     */
    @SerializedName("ad_saved_id")
    @DatabaseField(id = true)
    @Expose
    private String adSavedId;

    @SerializedName("event_date")
    @DatabaseField()
    private Long eventDate;

    /**
     * Stored as a serialized blob column; null unless set from JSON, read from the database, or
     * built by populateEventInfo.
     */
    @SerializedName("event_info")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private EventInfo eventInfo;

    @SerializedName("event_location")
    @DatabaseField()
    private String eventLoc;

    /**
     * Holds a JSON array of VideoInfo when eventMediaType resolves to VIDEO; getVideoInfoList
     * parses it again on every call.
     */
    @SerializedName("media_file")
    @DatabaseField()
    private String eventMediaFile;

    @SerializedName("media_type")
    @DatabaseField()
    private String eventMediaType;

    @SerializedName("event_message")
    @DatabaseField()
    private String eventMessage;

    @SerializedName("event_title")
    @DatabaseField()
    private String eventTitle;

    /**
     * Recurrence value as text; populateEventInfo copies it, or "1" when it is null or empty, and
     * setEventReminderAlarm later parses it as an int.
     */
    @SerializedName("event_freq")
    @DatabaseField()
    private String eventFrequency;

    /**
     * Has no SerializedName, so Gson matches it by the field name itself.
     */
    @Expose
    @DatabaseField
    private String thumbnail;

    public String getAdId() {
        return adId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * Returns a fresh empty list when there is no media file or the type is not VIDEO; otherwise
     * it returns whatever Gson parses from the JSON.
     */
    public List<VideoInfo> getVideoInfoList() {
        List<VideoInfo> videoInfoList  = new ArrayList<>();
        if(!StringUtility.isNullOrEmptyString(eventMediaFile))
        {
            if(MediaType.fromValue(eventMediaType) == MediaType.VIDEO) {
                // The anonymous TypeToken subclass keeps the generic element type at runtime,
                // which Gson needs in order to build VideoInfo objects rather than plain maps.
                Type videoListType = new TypeToken<ArrayList<VideoInfo>>() {
                }.getType();
                videoInfoList = (ArrayList<VideoInfo>) fromJson(eventMediaFile,videoListType);
            }
        }
        return videoInfoList;
    }

    private static Object fromJson(String jsonVariable, Type type) {
        return new Gson().fromJson(jsonVariable, type);
    }
    public String getAdSavedId() {
        return adSavedId;
    }

    private void setEventInfo(EventInfo eventInfo) {
        this.eventInfo = eventInfo;
    }

    public EventInfo getEventInfo() {
        return eventInfo;
    }

    /**
     * Builds an EventInfo from the flat server fields: a single-day event (start equals end),
     * the server frequency ("1" when none is sent) and a notification offset of "900".
     */
    public void populateEventInfo()
    {
        EventInfo eventInfo = new EventInfo();
        eventInfo.setEventDescription(eventMessage);
        eventInfo.setEventStartDate(eventDate);
        eventInfo.setEventEndDate(eventDate);
        eventInfo.setEventFrequency(StringUtility.isNullOrEmptyString(eventFrequency) ? String.valueOf(1) : eventFrequency);
        eventInfo.setEventTitle(eventTitle);
        eventInfo.setEventUrl(eventLoc);
        // Reads the enclosing Event's eventMessage and eventTitle, not the values just set on this
        // EventInfo, and attaches the result to the new EventInfo.
        eventInfo.populateNotificationInfo(eventInfo);
        // Replaces any previous EventInfo, including one loaded from the database, and only once
        // it is fully built.
        setEventInfo(eventInfo);
    }

    public void setEventReminderAlarm(Context context)
    {
        // A stored or parsed EventInfo is reused as is; only a missing one is rebuilt from the
        // flat fields.
        if(getEventInfo() == null)
        {
            populateEventInfo();
        }
        // The flag is written before any parsing, so it stays true even if a later parse throws.
        PreferenceUtility.putBoolean(context,"Event_"+getAdSavedId(),true);
        EventInfo.NotificationInfo notificationInfo = getEventInfo().getNotificationInfo();
        // The offset is text and must parse as a long, or NumberFormatException is thrown.
        long notificationOffset = Long.parseLong(notificationInfo.getNotificationOffset());
        // Worked example: a next start of 100000 with the offset "900" gives an alarm time of
        // 99100, in the same units as the stored dates.
        long nextEventStartDate = getEventInfo().getNextEventStartDate() - notificationOffset;
        String notificationDescription = notificationInfo.getNotificationDescription();
        String notificationTitle = notificationInfo.getNotificationTitle();
        // A null or non-numeric frequency throws NumberFormatException here.
        int frequency = Integer.parseInt(eventInfo.getEventFrequency());
        PendingIntent pendingIntent = EventReminderCampaign.createReminderIntent(context,new NotificationData(notificationDescription,notificationTitle,adSavedId,adId),frequency);
        // Repeating means the frequency is present and is neither NONE nor ONCE; every other event
        // gets one exact alarm.
        if(getEventInfo().isRepeating())
        {
            AlarmScheduler.scheduleRepeatingAlarm(context, pendingIntent,frequency,nextEventStartDate);
        }
        else
        {
            AlarmScheduler.scheduleExactAlarm(context,pendingIntent, nextEventStartDate);
        }
    }

    public void cancelEventReminderAlarm(Context context)
    {
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        PreferenceUtility.putBoolean(context,"Event_"+adSavedId,false);
        // adSavedId must be a decimal int, because it is the request code that identifies the
        // PendingIntent to cancel.
        int requestCode = Integer.parseInt(adSavedId);
        // FLAG_UPDATE_CURRENT returns the existing PendingIntent that matches this receiver and
        // request code, or creates one. That object is handed to AlarmScheduler for cancelling.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmScheduler.cancelAlarm(context, pendingIntent);
    }

    public String getEventMediaType() {
        return eventMediaType;
    }

    public MediaInfo getMediaInfo() {
        return new MediaInfo(getVideoInfoList(), eventMediaFile,thumbnail);
    }

    public String getEventMediaFile() {
        return eventMediaFile;
    }

    /**
     * An inner rather than static class, so each instance belongs to an Event and can read its
     * fields, as populateNotificationInfo does; Java serialization of it also writes that
     * enclosing Event.
     */
    public class EventInfo implements Serializable {
        @SerializedName("event_description")
        @Expose
        @DatabaseField
        private String eventDescription;

        @SerializedName("event_start_date")
        @Expose
        @DatabaseField
        private Long eventStartDate;

        @SerializedName("event_end_date")
        @Expose
        @DatabaseField
        private Long eventEndDate;

        @SerializedName("event_freq")
        @Expose
        @DatabaseField
        private String eventFrequency;

        @SerializedName("event_title")
        @Expose
        @DatabaseField
        private String eventTitle;

        @SerializedName("event_type")
        @Expose
        @DatabaseField
        private String eventType;

        @SerializedName("event_url")
        @Expose
        @DatabaseField
        private String eventUrl;

        @SerializedName("notification")
        @DatabaseField(dataType = DataType.SERIALIZABLE)
        private NotificationInfo notificationInfo;

        public String getEventDescription() {
            return eventDescription;
        }

        Long getEventStartDate() {
            return eventStartDate;
        }

        public Long getEventEndDate() {
            return eventEndDate;
        }

        Long getEpochDate() {
            return getNextEventStartDate();
        }

        public String getEventFrequency() {
            return eventFrequency;
        }

        public String getEventTitle() {
            return eventTitle;
        }

        public String getEventUrl() {
            return eventUrl;
        }


        void setNotificationInfo(NotificationInfo notificationInfo) {
            this.notificationInfo = notificationInfo;
        }

        void setEventDescription(String eventDescription) {
            this.eventDescription = eventDescription;
        }

        void setEventStartDate(Long eventStartDate) {
            this.eventStartDate = eventStartDate;
        }

        void setEventEndDate(Long eventEndDate) {
            this.eventEndDate = eventEndDate;
        }

        void setEventFrequency(String eventFrequency) {
            this.eventFrequency = eventFrequency;
        }

        void setEventTitle(String eventTitle) {
            this.eventTitle = eventTitle;
        }

        void setEventType(String eventType) {
            this.eventType = eventType;
        }

        void setEventUrl(String eventUrl) {
            this.eventUrl = eventUrl;
        }

        /**
         * Compares only the end date with today; a null end date throws NullPointerException when
         * it is unboxed for isPastDate.
         */
        public boolean isExpired() {
            return isPastDate(getEventEndDate());
        }

        boolean isRepeating() {
            return eventFrequency != null && RecurrenceType.NONE != RecurrenceType.fromValue(eventFrequency) && RecurrenceType.ONCE != RecurrenceType.fromValue(eventFrequency);
        }

        /**
         * True when compareDateToCurrentDate returns 0 for the end date; a null end date is passed
         * as the text "null".
         */
        public boolean isExpiringToday()
        {
            return StringUtility.compareDateToCurrentDate(String.valueOf(eventEndDate))==0;
        }

        NotificationInfo getNotificationInfo() {
            return notificationInfo;
        }

        public String getEventStartTime()
        {
            return StringUtility.convertToTime(String.valueOf(getEventStartDate()));
        }

        public String getEventEndTime()
        {
            return StringUtility.convertToTime(String.valueOf(getEventEndDate()));
        }

        private boolean isPastDate(long date) {
            // Only a result of -1 counts as past; 0, which isExpiringToday treats as today, and
            // any other value do not.
            return -1 == StringUtility.compareDateToCurrentDate(String.valueOf(date));
        }

        /**
         * This method is to return the upcoming event start date
         */
        Long getNextEventStartDate() {
            // Non-repeating events return the stored start even when it is past. For repeating
            // events, a past start is advanced one recurrence at a time until isPastDate is false,
            // so a start three steps in the past takes three calls to getNextOccurrence. A null
            // start throws on unboxing.
            Long nextDate = eventStartDate;
            if (isRepeating()) {
                if (isPastDate(eventStartDate)) {
                    while (isPastDate(nextDate)) {
                        nextDate = RecurrenceType.getNextOccurrence(nextDate,RecurrenceType.fromValue(getEventFrequency()));
                    }
                }
            }
            return nextDate;
        }

        /**
         * This method is to return the formatted start date of an event
         */
        public String getFormattedStartDate(Context context) {
            // Inserts the formatted start date into the start_date string resource as its format
            // argument.
            return context.getString(R.string.start_date, getFormattedEventStartDate());
        }

        public String getFormattedEventStartDate() {
            return StringUtility.convertToDate(eventStartDate);
        }

        /**
         * This method is to return the formatted upcoming date of an event
         */
        public String getFormattedtNextDate(Context context) {
            return context.getString(R.string.next_date, getFormattedEventNextDate());
        }

        private String getFormattedEventNextDate() {
            return StringUtility.convertToDate(getEpochDate());
        }

        public String getFormattedEndDate(Context context) {
            return context.getString(R.string.end_date, getFormattedEventEndDate());
        }

        String getFormattedEventEndDate() {
            return StringUtility.convertToDate(eventEndDate);
        }

        private void populateNotificationInfo(EventInfo eventInfo)
        {
            NotificationInfo notificationInfo = new NotificationInfo();
            notificationInfo.setNotificationDescription(eventMessage);
            notificationInfo.setNotificationTitle(eventTitle);
            // Kept as text; setEventReminderAlarm parses it with Long.parseLong and subtracts it
            // from the next start date.
            notificationInfo.setNotificationOffset("900");
            eventInfo.setNotificationInfo(notificationInfo);
        }

        /**
         * Inner class of EventInfo, so instances exist only inside one; all of its fields are
         * text, the offset included.
         */
        class NotificationInfo implements Serializable {
            @SerializedName("notification_description")
            @Expose
            @DatabaseField
            private String notificationDescription;

            @SerializedName("notification_title")
            @Expose
            @DatabaseField
            private String notificationTitle;

            @SerializedName("notification_offset")
            @Expose
            @DatabaseField
            private String notificationOffset;

            void setNotificationDescription(String notificationDescription) {
                this.notificationDescription = notificationDescription;
            }

            void setNotificationTitle(String notificationTitle) {
                this.notificationTitle = notificationTitle;
            }

            void setNotificationOffset(String notificationOffset) {
                this.notificationOffset = notificationOffset;
            }

            String getNotificationDescription() {
                return notificationDescription;
            }

            String getNotificationTitle() {
                return notificationTitle;
            }

            String getNotificationOffset() {
                return notificationOffset;
            }
        }
    }

    /**
     * Maps a Calendar day-of-week constant to 5 for Saturday or Sunday and to 4 for any other
     * value; for example Calendar.SATURDAY gives 5 and Calendar.MONDAY gives 4.
     */
    public static int getDayType(int day) {
        int dayType = 4;
        if(day == Calendar.SUNDAY || day == Calendar.SATURDAY) {
            dayType = 5;
        }
        return dayType;
    }
}
