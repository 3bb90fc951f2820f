/*
 * Fetches the user's win history in a requested ordering and delivers the outcome to whichever
 * screen asked. A WinHistoryActivity is called directly, while a HistoryActivity is served through
 * the first RewardResultFragment found in its support fragment manager; any other activity type
 * receives nothing. Success, HTTP errors and transport failures each map to their own pair of
 * callbacks. An HTTP error reaches the screen only when the inherited handleAuthError returns
 * false.
 */
package com.norreza.data.providers;

import android.app.Activity;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.crashlytics.android.Crashlytics;
import com.norreza.api.ApiFactory;
import com.norreza.api.ApiService;
import com.norreza.data.responses.UserWinResponse;
import com.norreza.exception.chained.ApiErrorException;
import com.norreza.exception.chained.ApiFailureException;
import com.norreza.ui.activities.HistoryActivity;
import com.norreza.ui.activities.WinHistoryActivity;
import com.norreza.ui.offers.RewardResultFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WinHistoryRequester extends BaseProvider {

    /**
     * The ordering string is forwarded unchanged to getWinHistory. A null service from ApiFactory
     * ends the request without any callback.
     */
    public static void requestWinHistory(final Activity activity, String ordering) {
        ApiService svc = ApiFactory.getAuthService(activity);
        if (svc == null) {
            return;
        }
        svc.getWinHistory(ordering).enqueue(new Callback<UserWinResponse>() {
            @Override
            public void onResponse(Call<UserWinResponse> call, Response<UserWinResponse> response) {
                if (response.isSuccessful()) {
                    UserWinResponse responseBody = response.body();
                    deliverUserWin(activity, responseBody);
                } else {
                    int code = response.code();
                    String message = response.message();
                    Crashlytics.log(Log.ERROR, "UserWinProvider", "getUserWinDetails service " + code + " " + message);
                    Crashlytics.logException(new ApiErrorException("getUserReferrals " + code + " " + message));
                    String token = response.raw().request().headers().get("auth_token");
                    if (!handleAuthError(code, "getUserWinDetails service", token, activity)) {
                        showWinHistoryError(activity);
                    }
                }
            }

            // Transport failures go through showWinHistoryFailure, whose callbacks differ from
            // those on the HTTP-error path.
            @Override
            public void onFailure(Call<UserWinResponse> call, Throwable t) {
                Crashlytics.log(Log.ERROR, "UserWinProvider", "getUserWinDetails service " + t.getMessage());
                Crashlytics.logException(new ApiFailureException("getUserWinDetails " + t.getMessage(), t));
                showWinHistoryFailure(activity);
            }
        });
    }

    /**
     * For HTTP errors, WinHistoryActivity gets onHistoryLoadError, and HistoryActivity's result
     * fragment, if one is found, hides its win history.
     */
    private static void showWinHistoryError(final Activity activity) {
        if (activity instanceof WinHistoryActivity) {
            ((WinHistoryActivity) activity).onHistoryLoadError();
        } else if (activity instanceof HistoryActivity) {
            RewardResultFragment resultFragment = findHistoryFragment(activity);
            if (resultFragment != null) {
                resultFragment.hideWinHistory();
            }
        }

    }

    /**
     * For transport failures, WinHistoryActivity gets onLoadError, and HistoryActivity's result
     * fragment, if present, hides its winnings.
     */
    private static void showWinHistoryFailure(final Activity activity) {
        if (activity instanceof WinHistoryActivity) {
            ((WinHistoryActivity) activity).onLoadError();
        } else if (activity instanceof HistoryActivity) {
            RewardResultFragment resultFragment = findHistoryFragment(activity);
            if (resultFragment != null) {
                resultFragment.hideWinnings();
            }
        }
    }

    /**
     * Successful bodies go to onWinningsLoaded or, for HistoryActivity, to the result fragment's
     * onUserWinResult. When no such fragment exists, the result is dropped.
     */
    private static void deliverUserWin(final Activity activity, UserWinResponse response) {
        if (activity instanceof WinHistoryActivity) {
            ((WinHistoryActivity) activity).onWinningsLoaded(response);
        } else if (activity instanceof HistoryActivity) {
            RewardResultFragment resultFragment = findHistoryFragment(activity);
            if (resultFragment != null) {
                resultFragment.onUserWinResult(response);
            }
        }
    }

    /**
     * Casts to HistoryActivity unconditionally, so callers must check the type first, as all three
     * do. Returns the first RewardResultFragment in getFragments order, or null when none is
     * added.
     */
    private static RewardResultFragment findHistoryFragment(Activity activity) {
        FragmentManager fragmentManager = ((HistoryActivity) activity).getSupportFragmentManager();
        if (fragmentManager != null) {
            for (Fragment fragment : fragmentManager.getFragments()) {
                if (fragment instanceof RewardResultFragment) {
                    return (RewardResultFragment) fragment;
                }
            }
        }
        return null;
    }
}
