/*
 * Fetches suggestions for a query and routes the result to a CompareProductActivity; any other
 * Activity receives nothing. The callback is wrapped in a TrackedCallback under the tag
 * SUGGESTION_FILTER_TAG. That registers it in the shared pending list so
 * TrackedCallback.cancelByTag can cancel it, and after a cancel the wrapper suppresses the
 * resulting onFailure.
 */
package com.norreza.data.providers;

import android.app.Activity;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.norreza.exception.chained.ApiErrorException;
import com.norreza.exception.chained.ApiFailureException;
import com.norreza.data.responses.SuggestionResponse;
import com.norreza.api.ApiFactory;
import com.norreza.api.ApiService;
import com.norreza.ui.activities.CompareProductActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SuggestionProvider extends BaseProvider {
    /**
     * query is passed unchanged to getSuggestions; a null service means nothing is sent.
     */
    public static void fetchSuggestions(final Activity activity, String query) {
        ApiService apiService = ApiFactory.getAuthService(activity);
        if (apiService == null) {
            return;
        }

        Call<SuggestionResponse> call = apiService.getSuggestions(query);
        // The inner callback holds the handling logic; in the shown code it is only invoked
        // through the TrackedCallback wrapper.
        Callback<SuggestionResponse> callback = new Callback<SuggestionResponse>() {
            @Override
            public void onResponse(Call<SuggestionResponse> call, Response<SuggestionResponse> response) {
                if (response.isSuccessful()) {
                    SuggestionResponse result = response.body();
                    deliverSuggestions(activity, result);
                } else {
                    int code = response.code();
                    String errBody = response.message();

                    Crashlytics.log(Log.ERROR, "SuggestionProvider ", "SuggestionProvider " + code + " " + errBody);
                    Crashlytics.logException(new ApiErrorException("SuggestionProvider " + code + " " + errBody));

                    String token = response.raw().request().headers().get("auth_token");
                    // Non-2xx results, 304 included, go through handleAuthError with the sent
                    // auth_token header, and the screen hears of the failure only when that
                    // returns false.
                    boolean isAuthError = handleAuthError(code, "SuggestionProvider ", token, activity);
                    if (!isAuthError) {
                        notifySuggestionFailure(activity);
                    }
                }
            }

            @Override
            public void onFailure(Call<SuggestionResponse> call, Throwable t) {
                Crashlytics.log(Log.ERROR, "SuggestionProvider ", "SuggestionProvider " + t.getMessage());
                // The exception message here is just the label; the throwable is attached only as
                // its cause.
                Crashlytics.logException(new ApiFailureException("SuggestionProvider ", t));
                notifySuggestionFailure(activity);
            }
        };

        // Tagged so that pending suggestion requests can be cancelled together
        call.enqueue(new TrackedCallback<SuggestionResponse>(activity.getApplicationContext(), callback, call, "SUGGESTION_FILTER_TAG") {
        });
    }

    /**
     * A failure is only reported to the screen, which keeps its current list.
     */
    private static void notifySuggestionFailure(Activity activity) {
        // Both helpers use instanceof so the provider can accept any Activity; any other type
        // silently drops the result.
        if (activity instanceof CompareProductActivity) {
            ((CompareProductActivity) activity).onSuggestionFailure();
        }
    }

    private static void deliverSuggestions(Activity activity, SuggestionResponse response) {
        if (activity instanceof CompareProductActivity) {
            ((CompareProductActivity) activity).onSuggestionResponse(response);
        }
    }
}
