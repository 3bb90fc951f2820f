/*
 * Runs a price-comparison search for a query and reports the result to the compare screen. The
 * request is enqueued through a TrackedCallback built from the application context, the call and a
 * tag. That wraps a plain callback which sends a success body to onPriceResponse. Every other
 * outcome goes to onProductsFetchFailed, except an auth error taken by handleAuthError.
 */
package com.norreza.data.providers;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.norreza.api.ApiFactory;
import com.norreza.api.ApiService;
import com.norreza.data.responses.ComparePriceResponse;
import com.norreza.exception.chained.ApiErrorException;
import com.norreza.exception.chained.ApiFailureException;
import com.norreza.ui.activities.CompareProductActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Call for price comparison API
 */
public class CompareProductProvider extends BaseProvider {
    /**
     * A null service ends the search before any request, and the activity then receives neither
     * callback.
     */
    public static void fetchProducts(final CompareProductActivity activity, final String correlationId, String query) {
        ApiService service = ApiFactory.getAuthService(activity);
        if (service == null) {
            return;
        }
        Call<ComparePriceResponse> call = service.searchOffers(query);
        Callback<ComparePriceResponse> callback = new Callback<ComparePriceResponse>() {
            @Override
            public void onResponse(Call<ComparePriceResponse> call, Response<ComparePriceResponse> resp) {
                if (resp.isSuccessful()) {
                    ComparePriceResponse response = resp.body();
                    activity.onPriceResponse(response);
                } else {
                    // Error response received.
                    int code = resp.code();
                    String errorMessage = resp.message();
                    Crashlytics.log(Log.ERROR, "CompareProductProvider", "getCompareProducts " + code + " " + errorMessage);
                    Crashlytics.logException(new ApiErrorException("getCompareProducts " + code + " " + errorMessage));
                    String authToken = resp.raw().request().headers().get("auth_token");
                    if (handleAuthError(code, "getCompareProducts service", authToken, activity)) {
                    } else {
                        // onProductsFetchFailed is the fallback both for an error that is not an
                        // auth error and for a thrown failure, so the screen stays usable after a
                        // failed search.
                        activity.onProductsFetchFailed();
                    }
                }
            }

            @Override
            public void onFailure(Call<ComparePriceResponse> call, Throwable throwable) {
                Crashlytics.log(Log.ERROR, "CompareProductProvider", "getCompareProducts service " + throwable.getMessage());
                // The failure exception's message holds only the label; the throwable is kept as
                // its cause, not in the message.
                Crashlytics.logException(new ApiFailureException("getCompareProducts", throwable));
                activity.onProductsFetchFailed();
            }
        };
        // TrackedCallback gets the application context rather than the activity, along with this
        // call and the COMPARE_PRODUCT_TAG label. The empty braces make an anonymous subclass of
        // it.
        call.enqueue(new TrackedCallback<ComparePriceResponse>(activity.getApplicationContext(), callback, call, "COMPARE_PRODUCT_TAG") {
        });
    }

}
