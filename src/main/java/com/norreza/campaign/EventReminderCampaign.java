/*
 * Campaign action that saves an event reminder. A click asks the ad service to save the event. The
 * summary response carries the event, which is stored in the local database with an alarm set if
 * it has not expired, and then the chances summary opens. A static helper builds the broadcast
 * PendingIntent that fires a reminder. A 409 error with the body "event_already_saved" is turned
 * into a view registration.
 */
package com.norreza.campaign;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.amazonaws.mobile.util.ThreadUtils;
import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.norreza.R;
import com.norreza.data.DatabaseHelper;
import com.norreza.data.repository.EventDao;
import com.norreza.data.entities.Advertise;
import com.norreza.data.entities.Event;
import com.norreza.data.entities.NotificationData;
import com.norreza.data.providers.AdService;
import com.norreza.data.responses.ChanceSummaryResponse;
import com.norreza.receiver.AlarmBroadcastReceiver;
import com.norreza.ui.activities.CampaignAction;
import com.norreza.ui.activities.CampaignActivity;

import java.util.List;

public class EventReminderCampaign extends CampaignAction {

    /**
     * ORMLite helper from OpenHelperManager, shared by every EventDao this class creates.
     */
    private DatabaseHelper databaseHelper;

    public EventReminderCampaign(CampaignActivity activity, Advertise advertise) {
        // The helper is fetched before the fields are set, since it only needs the activity
        // argument.
        this.databaseHelper = OpenHelperManager.getHelper(activity, DatabaseHelper.class);
        this.activity = activity;
        this.advertise = advertise;
        bindListeners();
        loadTitle();
        loadIcon();
    }

    @Override
    protected void loadTitle() {
        this.title = activity.getResources().getString(R.string.SET_REMINDER);
    }

    @Override
    protected void loadIcon() {
        this.icon = ContextCompat.getDrawable(activity, R.drawable.event_reminder_icon);
    }

    @Override
    public void onClick() {
        if (activity.isReadyForAction()) {
            Crashlytics.log(Log.DEBUG, "EventReminderCampaign", "Calling save event service");
            AdService.saveEvent(activity, advertise.getAdPushId());
        }
    }


    @Override
    public void onSummaryReceived(final ChanceSummaryResponse response) {
        ThreadUtils.runOnUiThread(() -> saveEvent(response));
    }

    private void saveEvent(ChanceSummaryResponse response) {
        Event event = response.result.event;
        // Event info is filled from the event's own data when the response did not carry it,
        // because the expiry check below reads it.
        if (event.getEventInfo() == null) {
            event.populateEventInfo();
        }

        // An expired event is neither stored nor given an alarm, but the summary still opens in
        // both cases.
        if (!event.getEventInfo().isExpired()) {
            EventDao eventDao = new EventDao(databaseHelper);
            eventDao.save(event);
            event.setEventReminderAlarm(activity);
        } else {
            Crashlytics.log(Log.ERROR, "EventReminderCampaign", "Event Time: " + event.getAdSavedId() + " has expired");
        }
        activity.openChancesSummary(response);
    }

    public static PendingIntent createReminderIntent(Context context, NotificationData data, int numberOfTimesMoreToShow) {
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        intent.putExtra("alarmType", "EVENT_REMINDER");
        intent.putExtra("event_id", data.getADSavedID());
        intent.putExtra("EVENT_AD_ID", data.getAdID());
        intent.putExtra("message", data.getNotificationMessage());
        intent.putExtra("title", data.getNotificationTitle());
        intent.putExtra("alarmFrequency", numberOfTimesMoreToShow);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The saved id, read as an integer, is the request code, so each saved event gets its own
        // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of an existing one for that id.
        // An id that is not numeric throws NumberFormatException.
        return PendingIntent.getBroadcast(context, Integer.parseInt(data.getADSavedID()), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public boolean isAlreadySaved() {
        EventDao eventDao = new EventDao(databaseHelper);
        List<Event> events = eventDao.findByAdId(advertise.getId());
        // A null or empty result counts as not saved.
        return events != null && !events.isEmpty();
    }

    @Override
    public void onError(CampaignActivity activity, int statusCode, String bodyResponse) {
        // Both the status and the exact body must match; any other error, including a 409 with a
        // different body, opens the goodness stories.
        if (statusCode == 409 && "event_already_saved".equals(bodyResponse)) {
            if (activity.isReadyForAction()) {
                Crashlytics.log(Log.DEBUG, "EventReminderCampaign", "409 Conflict calling register view");
                AdService.register(activity, advertise.getAdPushId());
            }
        } else {
            activity.openGoodnessStories();
        }
    }

}
