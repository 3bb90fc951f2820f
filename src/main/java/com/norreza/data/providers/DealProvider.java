/*
 * Loads one page of flash deals for FlashDealActivity, choosing among three endpoints from the
 * arguments given. The body goes to handleFlashDeal, or showLoadError is called when the request
 * fails and handleAuthError does not claim the error.
 */
package com.norreza.data.providers;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.norreza.exception.chained.ApiErrorException;
import com.norreza.exception.chained.ApiFailureException;
import com.norreza.data.responses.FlashDealResponse;
import com.norreza.api.ApiFactory;
import com.norreza.api.ApiService;
import com.norreza.ui.activities.FlashDealActivity;
import com.norreza.utils.StringUtility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DealProvider extends BaseProvider {
    /**
     * page is a String passed unchanged to whichever endpoint is chosen. A null ApiService returns
     * before any callback can fire.
     */
    public static void getDealsOfTheDay(final FlashDealActivity activity, String page, String pid, ArrayList<String> filters) {
        ApiService apiService = ApiFactory.getAuthService(activity);
        if (apiService == null) return;

        Call<FlashDealResponse> call;

        // pid takes priority over filters. Example: pid "7" with filters ["a"] calls
        // getFlashDealForProduct(page, "7"). A null pid with ["a"] calls getFlashDeals. An empty
        // pid with null or empty filters falls through to getFlashDealsPage.
        if (!StringUtility.isNullOrEmptyString(pid)) {
            call = apiService.getFlashDealForProduct(page, pid);

        } else if (filters != null && !filters.isEmpty()) {
            call = apiService.getFlashDeals(page, filters);

        } else {
            call = apiService.getFlashDealsPage(page);
        }

        call.enqueue(new Callback<FlashDealResponse>() {
            @Override
            public void onResponse(Call<FlashDealResponse> call, Response<FlashDealResponse> response) {
                if (response.isSuccessful()) {
                    // body() may be null even on a 2xx response, and it is passed on without a
                    // check.
                    activity.handleFlashDeal(response.body());

                } else {
                    int code = response.code();
                    String message = response.message();
                    Crashlytics.log(Log.ERROR, "DealProvider", "getDealsOfTheDay " + code + " " + message);
                    Crashlytics.logException(new ApiErrorException("getDealsOfTheDay " + code + " " + message));

                    // returns true when the error was already handled
                    if (handleAuthError(code, "getDealsOfTheDay service", response.raw().request().headers().get("auth_token"), activity)) {
                        return;
                    }

                    activity.showLoadError();
                }
            }

            @Override
            public void onFailure(Call<FlashDealResponse> call, Throwable throwable) {
                Crashlytics.log(Log.ERROR, "DealProvider", "getDealsOfTheDay service " + throwable.getMessage());
                // Unlike the other failure paths, the exception message here is the bare label;
                // the throwable's message appears only in its chained cause.
                Crashlytics.logException(new ApiFailureException("getDealsOfTheDay", throwable));
                activity.showLoadError();
            }
        });
    }
}
