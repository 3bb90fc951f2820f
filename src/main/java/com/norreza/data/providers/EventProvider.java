/*
 * Sends the saved-event requests for EventSaveActivity: fetching all saved events, deleting
 * expired ones in bulk, deleting a single event, and a share call that only logs. Each method gets
 * the authenticated ApiService, returns silently if it is null, and otherwise enqueues the call.
 * Results come back to the activity as one success or failure hook. Non-2xx codes are first logged
 * to Crashlytics and offered to the inherited handleAuthError; a true result from it ends handling
 * with no hook called.
 */
package com.norreza.data.providers;

import android.app.Activity;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.norreza.exception.chained.ApiErrorException;
import com.norreza.exception.chained.ApiFailureException;
import com.norreza.data.entities.Event;
import com.norreza.data.responses.EventSaveResponse;
import com.norreza.api.ApiFactory;
import com.norreza.api.ApiService;
import com.norreza.ui.activities.EventSaveActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The class has only static methods and holds no state. Each callback captures the activity, and
 * for deleteEvent also the event, that it reports back to.
 */
public class EventProvider extends BaseProvider {
    /**
     * No paging or filter arguments are sent. The parsed body, which can be null, goes straight to
     * onContentFetched.
     */
    public static void getAllSavedEvents(final EventSaveActivity activity) {
        ApiService apiService = ApiFactory.getAuthService(activity);
        if (apiService == null) return;

        Call<EventSaveResponse> call = apiService.getSavedEvents();
        call.enqueue(new Callback<EventSaveResponse>() {
            // Exactly one of onResponse or onFailure runs per enqueued call.
            @Override
            public void onResponse(Call<EventSaveResponse> call, Response<EventSaveResponse> response) {
                if (response.isSuccessful()) {
                    EventSaveResponse data = response.body();
                    activity.onContentFetched(data);

                } else {
                    int code = response.code();
                    String message = response.message();
                    Crashlytics.log(Log.ERROR, "EventProvider", "getAllSavedEventsService " + code + " " + message);
                    Crashlytics.logException(new ApiErrorException("getAllSavedEventsService " + code + " " + message));

                    // returns true when the error was already handled
                    if (handleAuthError(code, "getAllSavedEventsService service", response.raw().request().headers().get("auth_token"), activity)) {
                        return;
                    }

                    // Only reached when handleAuthError returns false. The activity therefore gets
                    // onContentFetched, onFetchFailed, or nothing.
                    activity.onFetchFailed();
                }
            }

            @Override
            public void onFailure(Call<EventSaveResponse> call, Throwable throwable) {
                // Transport failures have no HTTP code, so handleAuthError is never consulted and
                // onFetchFailed always follows.
                Crashlytics.log(Log.ERROR, "EventProvider", "getAllSavedEventsService " + throwable.getMessage());
                Crashlytics.logException(new ApiFailureException("getAllSavedEventsService " + throwable.getMessage(), throwable));
                activity.onFetchFailed();
            }
        });

    }

    /**
     * All ids are sent in one request. The bulk delete uses its own hooks, onDeleteExpiredSuccess
     * and onDeleteExpiredFailed, apart from the single-delete ones.
     */
    public static void deleteExpiredEvents(final EventSaveActivity activity, String[] adIdsToDelete) {
        ApiService apiService = ApiFactory.getAuthService(activity);
        if (apiService == null) return;

        Call<Object> call = apiService.deleteSavedEvents(adIdsToDelete);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    activity.onDeleteExpiredSuccess();

                } else {
                    int code = response.code();
                    String message = response.message();
                    Crashlytics.log(Log.ERROR, "EventProvider", "deleteExpiredEvents " + code + " " + message);
                    Crashlytics.logException(new ApiErrorException("deleteExpiredEvents " + code + " " + message));

                    if (handleAuthError(code, "deleteExpiredEvents service", response.raw().request().headers().get("auth_token"), activity)) {
                        return;
                    }

                    activity.onDeleteExpiredFailed();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable throwable) {
                Crashlytics.log(Log.ERROR, "EventProvider", "deleteExpiredEvents " + throwable.getMessage());
                Crashlytics.logException(new ApiFailureException("deleteExpiredEvents " + throwable.getMessage(), throwable));
                activity.onDeleteExpiredFailed();
            }
        });

    }

    /**
     * Only event.getAdSavedId() is sent to the server. The captured Event object itself is handed
     * back to onEventDeleted on success.
     */
    public static void deleteEvent(final EventSaveActivity activity, final Event event) {
        ApiService apiService = ApiFactory.getAuthService(activity);
        if (apiService == null) return;

        Call<Object> call = apiService.deleteEvent(event.getAdSavedId());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    activity.onEventDeleted(event);

                } else {
                    int code = response.code();
                    String message = response.message();
                    Crashlytics.log(Log.ERROR, "EventProvider", "deleteEvent service " + code + " " + message);
                    Crashlytics.logException(new ApiErrorException("deleteEvent " + code + " " + message));

                    // This label names the expired-event request, not deleteEvent, so logs from
                    // handleAuthError for this call carry that name.
                    if (handleAuthError(code, "deleteExpiredEvent service", response.raw().request().headers().get("auth_token"), activity)) {
                        return;
                    }

                    // Shared by the HTTP-error path and onFailure, so the activity sees one
                    // failure hook for both kinds of error.
                    activity.onDeleteFailed();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable throwable) {
                Crashlytics.log(Log.ERROR, "EventProvider", "deleteEvent service " + throwable.getMessage());
                Crashlytics.logException(new ApiFailureException("deleteEvent " + throwable.getMessage(), throwable));
                activity.onDeleteFailed();
            }
        });
    }

    /**
     * A plain Activity is enough because no hook is called on it. It is used only to build the
     * service and passed to handleAuthError.
     */
    public static void shareEvent(final Activity activity, String adSavedId) {
        ApiService apiService = ApiFactory.getAuthService(activity);
        if (apiService == null) return;

        Call<Object> call = apiService.shareEvent(adSavedId);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (!response.isSuccessful()) {
                    int code = response.code();
                    String message = response.message();
                    Crashlytics.log(Log.ERROR, "EventProvider", "shareEvent service " + code + " " + message);
                    Crashlytics.logException(new ApiErrorException("shareEvent " + code + " " + message));

                    // No failure callback follows, so the result of handleAuthError changes nothing
                    // after this point.
                    if (handleAuthError(code, "shareEvent", response.raw().request().headers().get("auth_token"), activity)) {
                        return;
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable throwable) {
                Crashlytics.log(Log.ERROR, "EventProvider", "shareEvent service " + throwable.getMessage());
                // Failures are logged and nothing else happens, so the activity is not told that
                // sharing failed.
                Crashlytics.logException(new ApiFailureException("shareEvent " + throwable.getMessage(), throwable));
            }
        });
    }
}
