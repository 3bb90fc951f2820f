/*
 * Lists the user's saved events and lets them open, share and delete them. Each onResume binds the
 * adapter to the shared event list, then either asks EventProvider for the server copy when online
 * or reloads from the local database. Server replies arrive in the public on... callbacks, which
 * hop to the UI thread, write through EventDao and call showStoredEvents to refill the list.
 * showStoredEvents also requests remote removal of events expired past a grace offset and moves
 * expired events to the end. The loading flag marks a request in flight and suppresses the item
 * menu until a reply handler clears it.
 */
package com.norreza.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.widget.Toolbar;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.norreza.R;
import com.norreza.data.DatabaseHelper;
import com.norreza.data.repository.EventDao;
import com.norreza.data.entities.Event;
import com.norreza.data.providers.EventProvider;
import com.norreza.data.responses.BaseResponse;
import com.norreza.data.responses.EventSaveResponse;
import com.norreza.ui.adapters.EventListAdapter;
import com.norreza.ui.components.SKTextView;
import com.norreza.ui.listener.PopupMenuListener;
import com.norreza.utils.ShareUtils;
import com.norreza.utils.StringUtility;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EventSaveActivity extends BaseMenuActivity {

    /**
     * Request code for EventMediaActivity; onActivityResult reloads the list from the database
     * when that screen returns, whatever its result code.
     */
    private static final int REQUEST_EVENT_DETAILS = 32;

    protected SmoothProgressBar progressBar;
    /**
     * Backing store of the list: onResume assigns this same instance to events, so clearing or
     * refilling it here changes what the adapter shows, and adapter positions index it directly.
     */
    private List<Event> allEvents = new ArrayList<>();

    protected ListView listView;
    private List<Event> events;
    private EventListAdapter adapter;
    private SKTextView emptyView;
    /**
     * True between sending a request and handling its reply; while set, showItemMenu shows no
     * menu.
     */
    private boolean loading = false;
    /**
     * Saved ids last sent to deleteExpiredEvents; handleDeleteExpiredSuccess removes only these
     * from the database.
     */
    private List<String> deletingIds = new ArrayList<>();

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        listView = findViewById(R.id.content_save_listview);
        emptyView = findViewById(R.id.no_saved_events_view);
        setUpToolbar();
    }

    @Override
    public void loadContent() {
        super.loadContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list stays hidden until showStoredEvents decides between list and empty view.
        listView.setVisibility(View.GONE);
        // events now aliases allEvents rather than copying it, so the adapter created next sees
        // every later change to allEvents.
        events = getAllEvents();
        setUpAdapter();
        fetchContent();
    }

    private void autoDeleteExpired() {
        // Offline nothing is sent; the next showStoredEvents with a connection tries again.
        if (isNetworkAvailable()) {
            loading = true;
            List<Event> expired = extractExpired(events);
            if (!expired.isEmpty()) {
                List<String> expiredIds = new ArrayList<>();
                for (int i = 0; i < expired.size(); i++) {
                    if (null != expired.get(i)) {
                        Event event = expired.get(i);
                        // Expired events still inside the grace offset stay on the server and in
                        // the list.
                        if (isPastGracePeriod(event)) {
                            expiredIds.add(event.getAdSavedId());
                        }
                    }
                }
                if (!expiredIds.isEmpty()) {
                    Crashlytics.log(Log.DEBUG, "CS", "Calling auto delete all expired service if end time is past 24hrs");
                    deleteRemoteEvents(expiredIds.toArray(new String[expiredIds.size()]));
                }
            }
        }
    }

    private boolean isPastGracePeriod(Event event) {
        // The offset 172800 is added to the end date before comparing; only a result of -1 from
        // compareDateToCurrentDate counts as past the grace period.
        return StringUtility.compareDateToCurrentDate(event.getEventInfo().getEventEndDate()
                + 172800L) == -1;
    }


    private void setUpToolbar() {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.loading_bar);
        initToolbar(mToolbar, getString(R.string.my_events));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    public List<Event> getAllEvents() {
        return allEvents;
    }


    protected void openEventView(final Event event) {
        Intent intent = new Intent(this, EventMediaActivity.class);
        intent.putExtra("EVENT_AD_ID", event.getAdId());
        // Started for a result so that onActivityResult can match REQUEST_EVENT_DETAILS and
        // refresh the list.
        startActivityForResult(intent, REQUEST_EVENT_DETAILS);
    }

    protected void requestSavedEvents() {
        EventProvider.getAllSavedEvents(this);
    }

    protected void showItemMenu(int position, View view, boolean dateExpired) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        // The listener gets the adapter position so the chosen menu action applies to that row.
        popupMenu.setOnMenuItemClickListener(new PopupMenuListener(this, position));
        popupMenu.inflate(R.menu.menu_event_reminder_action);
        // While a request is pending the menu is neither configured nor shown, so the tap does
        // nothing.
        if (!loading) {
            // Expired rows offer removing all expired events instead of sharing; active rows offer
            // sharing only.
            if (dateExpired) {
                popupMenu.getMenu().findItem(R.id.share_event).setEnabled(false);
                popupMenu.getMenu().findItem(R.id.share_event).setVisible(false);
                popupMenu.getMenu().findItem(R.id.delete_all_expired).setEnabled(true);
                popupMenu.getMenu().findItem(R.id.delete_all_expired).setVisible(true);
            } else {
                popupMenu.getMenu().findItem(R.id.share_event).setEnabled(true);
                popupMenu.getMenu().findItem(R.id.share_event).setVisible(true);
                popupMenu.getMenu().findItem(R.id.delete_all_expired).setEnabled(false);
                popupMenu.getMenu().findItem(R.id.delete_all_expired).setVisible(false);
            }
            popupMenu.show();
        }
    }

    protected void callShareService(String adSavedId) {
        EventProvider.shareEvent(this, adSavedId);
    }

    protected void showStoredEvents() {
        // Clearing first matters because allEvents is also the adapter's list; the database result
        // then replaces its contents wholesale.
        allEvents.clear();
        List<Event> events = new EventDao(dbHelper).getAll();
        // A null or empty result only swaps in the empty view; the adapter is not notified on this
        // path.
        if (null == events || events.isEmpty()) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            allEvents.addAll(events);
            // Runs on the unsorted database order and only sends a request; it does not change the
            // list itself.
            autoDeleteExpired();
            sortAndRefresh();
        }
    }

    public void share(int position) {
        // Reads allEvents, the list the adapter shows, so position matches the tapped row.
        Event event = allEvents.get(position);
        ShareUtils.shareText(this, getString(R.string.norreza_events), buildShareText(event));
        Crashlytics.log(Log.DEBUG, "CS", "Calling shareMedia service");
        // The server is notified right after the text is handed to ShareUtils; nothing here checks
        // whether the user finished sharing.
        callShareService(allEvents.get(position).getAdSavedId());
    }


    public void onContentFetched(BaseResponse baseResponse) {
        // Provider callbacks may come from another thread, so all handling, including view and
        // database updates, is posted to the UI thread.
        runOnUiThread(() -> handleContentResponse(baseResponse));
    }

    private void handleContentResponse(final BaseResponse baseResponse) {
        // The cast assumes getAllSavedEvents answers with an EventSaveResponse.
        final EventSaveResponse eventSaveResponse = (EventSaveResponse) baseResponse;
        final List<Event> events = eventSaveResponse.result.getEvents();
        if (!events.isEmpty()) {
            for (Event event : events) {
                // Missing event info is filled in here because extractExpired and
                // handleEventSelected call getEventInfo() without a null check.
                if (event.getEventInfo() == null) {
                    event.populateEventInfo();
                }
            }
        }
        // With a closed database the server list is neither stored nor shown, but loading is still
        // cleared and the progress bar hidden.
        if (null != dbHelper && dbHelper.isOpen()) {
            new EventDao(dbHelper).saveEvents(events);
            // Reloads from the database rather than using the response list, so the screen shows
            // what was stored.
            showStoredEvents();
        } else {
            Crashlytics.log("getEventContentSuccess success DB Helper is closed");
        }
        loading = false;
        hideProgress(progressBar);
    }


    protected void requestDelete(Event event) {
        EventProvider.deleteEvent(this, event);
    }

    public void onEventDeleted(Event event) {
        runOnUiThread(() -> handleEventDeleted(event));
    }

    private void handleEventDeleted(final Event event) {
        if (null != dbHelper && dbHelper.isOpen()) {
            EventDao eventDao = new EventDao(dbHelper);
            eventDao.deleteEvent(event);
            // The reminder alarm is cancelled only in the branch where the local row was deleted.
            event.cancelEventReminderAlarm(getApplicationContext());
        } else {
            Crashlytics.log("deleteEventService success DB Helper is closed");
        }
        // Runs in both branches, so the list reflects whatever the database still holds.
        showStoredEvents();
        loading = false;
        hideProgress(progressBar);
    }

    protected void deleteRemoteEvents(String[] expiredIds) {
        // Arrays.asList gives a fixed-size view of the array; deletingIds is only read afterwards.
        deletingIds = Arrays.asList(expiredIds);
        EventProvider.deleteExpiredEvents(this, expiredIds);
    }


    protected String buildShareText(Event event) {
        Event.EventInfo eventInfo = event.getEventInfo();
        // Stays null when the event has no event info; otherwise the resource gets title,
        // formatted start date and start time in that order.
        String shareText = null;
        if (eventInfo != null) {
            shareText = getString(R.string.event_share_desc, eventInfo.getEventTitle()
                    , eventInfo.getFormattedEventStartDate(), eventInfo.getEventStartTime());
        }
        return shareText;
    }

    protected void deleteLocalEvents(DatabaseHelper dbHelper, List<Event> events) {
        EventDao eventDao = new EventDao(dbHelper);
        eventDao.deleteEvents(events);
    }

    private void setUpAdapter() {
        // onDeleteRequested opens the item menu with the row's expiry flag; onEventSelected goes
        // to handleEventSelected.
        EventListAdapter.EventActionListener eventActionListener = new EventListAdapter.EventActionListener() {
            @Override
            public void onDeleteRequested(final int position, final View view, boolean dateExpired) {
                showItemMenu(position, view, dateExpired);
            }

            @Override
            public void onEventSelected(int position) {
                handleEventSelected(position);
            }
        };
        adapter = new EventListAdapter(this, events, eventActionListener);
        // The animation adapter wraps the real one and is given the list view before being
        // attached to it.
        SwingBottomInAnimationAdapter animAdapter = new SwingBottomInAnimationAdapter(adapter);
        animAdapter.setAbsListView(listView);
        listView.setAdapter(animAdapter);
    }


    private void fetchContent() {
        // Offline, only the database copy is shown and no progress bar appears.
        if (isNetworkAvailable()) {
            loading = true;
            showProgress(progressBar);
            Crashlytics.log(Log.DEBUG, "CS", "Calling get all online CS service");
            requestSavedEvents();
        } else {
            showStoredEvents();
        }
    }

    protected void handleEventSelected(int position) {
        // events is the same list as allEvents, so position indexes the displayed order produced
        // by sortAndRefresh.
        Event event = events.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("ACTIVITY", EventSaveActivity.class.getCanonicalName());
        bundle.putString("AD_ID", event.getAdSavedId());
        // Expired rows open the cleanup dialog instead of the media screen; only active ones get
        // STATUS ACTIVE, so the analytics bundle for an expired tap carries no STATUS.
        if (event.getEventInfo().isExpired()) {
            offerExpiredCleanup(position);
            onItemClickHandled();
        } else {
            bundle.putString("STATUS", "ACTIVE");
            openEventView(event);
            onItemClickHandled();
        }
        FirebaseAnalytics.getInstance(this).logEvent("view_item", bundle);
    }


    /**
     * After an item was opened or offered for cleanup, the menu badges show the current counts.
     */
    private void onItemClickHandled() {
        updateBadges();
    }

    protected void sortAndRefresh() {
        // Example: stored [A, B, C] with B expired becomes [C, B, A] after reversing, then expired
        // events move to the end in their current order, giving [C, A, B].
        Collections.reverse(events);
        // extractExpired also cancels the reminder alarm of each expired event it finds.
        List<Event> expired = extractExpired(events);
        events.removeAll(expired);
        events.addAll(expired);
        // The adapter holds this same list, so notifying it is enough to show the new order.
        adapter.notifyDataSetChanged();
        listView.invalidate();
    }

    private List<Event> extractExpired(List<Event> events) {
        // A null input yields an empty list; as a side effect every call cancels the reminder
        // alarm of each expired event it visits.
        List<Event> expired = new ArrayList();
        if (events != null) {
            for (Event event : events) {
                if (event.getEventInfo().isExpired()) {
                    event.cancelEventReminderAlarm(getApplicationContext());
                    expired.add(event);
                }
            }
        }
        return expired;
    }

    public void onFetchFailed() {
        runOnUiThread(() -> handleFetchFailure());
    }

    private void handleFetchFailure() {
        // On failure the list falls back to what the database holds before the error is shown.
        showStoredEvents();
        loading = false;
        hideProgress(progressBar);
        showError(getString(R.string.error_retrieving_content));
    }

    /**
     * Asks to confirm deleting one item and deletes it on OK.
     */
    private void confirmDeleteEvent(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Cancelable, with Cancel only dismissing; OK dismisses and calls deleteItem for that
        // position.
        builder.setMessage(getString(R.string.delete_content_confirm)).setCancelable(true)
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dismissConfirm(dialog, which))
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> onDeleteItemConfirmed(position, dialog, which));
        AlertDialog alert = builder.create();
        alert.show();
    }

    private static void dismissConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onDeleteItemConfirmed(int position, DialogInterface dialog, int which) {
        dialog.dismiss();
        deleteItem(position);
    }

    private void deleteItem(int position) {
        // Without a connection the confirmed delete does nothing and shows no message.
        if (isNetworkAvailable()) {
            loading = true;
            showProgress(progressBar);
            Crashlytics.log(Log.DEBUG, "CS", "Calling delete CS service");
            // The event is looked up by position when the delete is confirmed; the reply arrives
            // in onEventDeleted or onDeleteFailed.
            requestDelete(events.get(position));
        }
    }


    public void onDeleteFailed() {
        runOnUiThread(() -> handleDeleteFailure());
    }

    private void handleDeleteFailure() {
        // The list is left unchanged; only the busy state is cleared and an error shown.
        loading = false;
        Crashlytics.log("Remove Content Failed ");
        hideProgress(progressBar);
        showError(getString(R.string.error_delete_content));
    }

    private void confirmDeleteExpired() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.delete_all_exp_confirm)).setCancelable(true)
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dismissExpiredConfirm(dialog, which))
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> dismissDialog(dialog, which));
        AlertDialog alert = builder.create();
        alert.show();
    }

    private static void dismissExpiredConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
        deleteAllExpired();
    }

    private void deleteAllExpired() {
        if (isNetworkAvailable()) {
            loading = true;
            showProgress(progressBar);
            // Unlike the automatic removal, every expired event is sent here, whatever the grace
            // offset.
            List<Event> expiredEvents = extractExpired(events);
            if (!expiredEvents.isEmpty()) {
                // Example: two expired events with saved ids x and y produce ["x", "y"], which
                // deleteRemoteEvents also keeps in deletingIds.
                String[] expiredIds = new String[expiredEvents.size()];
                for (int i = 0; i < expiredEvents.size(); i++) {
                    expiredIds[i] = expiredEvents.get(i).getAdSavedId();
                }
                Crashlytics.log(Log.DEBUG, "CS", "Calling delete all expired service");
                deleteRemoteEvents(expiredIds);
            }
        }
    }


    /**
     * Always asks for confirmation first; position is an index into the displayed list.
     */
    public void onRemoveRequested(final int position) {
        confirmDeleteEvent(position);
    }

    public void onDeleteExpiredRequested() {
        confirmDeleteExpired();
    }

    public void onDeleteExpiredSuccess() {
        runOnUiThread(() -> handleDeleteExpiredSuccess());
    }

    private void handleDeleteExpiredSuccess() {
        if (null != dbHelper && dbHelper.isOpen()) {
            // Only the events the server was asked to delete go; the auto-delete leaves events
            // expired for less than 48 h.
            List<Event> deleted = new ArrayList<>();
            // Example: with deletingIds [x] and expired events x and y, only x is deleted locally
            // and y stays listed.
            for (Event event : extractExpired(events)) {
                if (deletingIds.contains(event.getAdSavedId())) deleted.add(event);
            }
            deleteLocalEvents(dbHelper, deleted);
        } else {
            Crashlytics.log("deleteExpiredContents success DB Helper is closed");
        }
        // Runs whether or not the database was open.
        showStoredEvents();
        loading = false;
        hideProgress(progressBar);
    }

    public void onDeleteExpiredFailed() {
        runOnUiThread(() -> handleDeleteExpiredFailure());
    }

    private void handleDeleteExpiredFailure() {
        // No local change is made, so the expired events remain listed.
        loading = false;
        hideProgress(progressBar);
        showError(getString(R.string.error_delete_content));
    }

    /**
     * Offers removing all expired events or only the tapped one.
     */
    protected void offerExpiredCleanup(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The positive button removes every expired event, the negative one only the tapped row;
        // cancelling the dialog does neither.
        builder.setTitle(getString(R.string.item_expired)).setMessage(getString(R.string.lets_cleanup))
                .setCancelable(true).setPositiveButton(getString(R.string.Remove_All_Expired),
                (dialog, which) -> onRemoveAllExpiredClicked(dialog, which)).setNegativeButton(getString(R.string.Remove),
                (dialog, which) -> onRemoveItemClicked(position, dialog, which));
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void onRemoveAllExpiredClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        deleteAllExpired();
    }

    private void onRemoveItemClicked(int position, DialogInterface dialog, int which) {
        dialog.dismiss();
        deleteItem(position);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EVENT_DETAILS) {
            showStoredEvents();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_event_save;
    }


}
