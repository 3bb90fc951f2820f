/*
 * Requests the signed-in user's referral details and delivers them to a ReferralDetailsActivity
 * through showReferrals, with HTTP errors and transport failures reported through two separate
 * callbacks.
 */
package com.norreza.data.providers;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.norreza.exception.chained.ApiErrorException;
import com.norreza.exception.chained.ApiFailureException;
import com.norreza.data.responses.ReferralDetailsResponse;
import com.norreza.api.ApiFactory;
import com.norreza.api.ApiService;
import com.norreza.ui.activities.ReferralDetailsActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReferralProvider extends BaseProvider {
    /**
     * A null service from ApiFactory ends the method with no request and no callback.
     */
    public static void fetchReferralDetails(final ReferralDetailsActivity activity) {
        ApiService apiService = ApiFactory.getAuthService(activity);
        if (apiService == null) {
            return;
        }
        apiService.getReferrals().enqueue(new Callback<ReferralDetailsResponse>() {
            @Override
            public void onResponse(Call<ReferralDetailsResponse> call, Response<ReferralDetailsResponse> response) {
                if (response.isSuccessful()) {
                    ReferralDetailsResponse resp = response.body();
                    activity.showReferrals(resp);
                } else {
                    // Any non-2xx status, 304 included, is logged with its reason phrase and
                    // passed to handleAuthError with the sent auth_token header. onReferralsFailed
                    // runs only when that returns false, and it receives no code.
                    int code = response.code();
                    String errBody = response.message();

                    Crashlytics.log(Log.ERROR, "ReferralProvider", "getUserReferrals service " + code + " " + errBody);
                    Crashlytics.logException(new ApiErrorException("getUserReferrals " + code + " " + errBody));

                    String token = response.raw().request().headers().get("auth_token");
                    boolean isAuthError = handleAuthError(code, "getUserReferrals service", token, activity);
                    if (!isAuthError) {
                        activity.onReferralsFailed();
                    }
                }
            }

            @Override
            public void onFailure(Call<ReferralDetailsResponse> call, Throwable t) {
                // A transport failure is logged first and then reported through onNetworkError,
                // which is separate from the HTTP error path and lets the screen treat the two
                // cases differently.
                Crashlytics.log(Log.ERROR, "ReferralProvider", "getUserReferrals service " + t.getMessage());
                Crashlytics.logException(new ApiFailureException("getUserReferrals " + t.getMessage(), t));
                activity.onNetworkError();
            }
        });
    }
}
