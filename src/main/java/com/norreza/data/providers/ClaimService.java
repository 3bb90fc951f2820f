/*
 * Issues authenticated Retrofit calls for the user's wins, reward claims, the prize pool and
 * winner listings, and hands each result back to the screen that asked. Every public method gets
 * an ApiService from ApiFactory.getAuthService, returns quietly if that is null, and enqueues the
 * call asynchronously. On a non-success HTTP response the code and message go to Crashlytics, the
 * auth_token header of the sent request is read, and the screen's error callback runs only when
 * the inherited handleAuthError returns false. Transport failures skip handleAuthError and go
 * straight to an error callback.
 */
package com.norreza.data.providers;

import android.app.Activity;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.login.widget.ProfilePictureView;
import com.norreza.api.ApiFactory;
import com.norreza.api.ApiService;
import com.norreza.data.responses.ClaimResponse;
import com.norreza.data.responses.PrizePoolResponse;
import com.norreza.data.responses.WinnerDetailsResponse;
import com.norreza.data.responses.WinnerSummaryResponse;
import com.norreza.data.responses.WinsResponse;
import com.norreza.data.requests.WinnerDetailsRequest;
import com.norreza.exception.chained.ApiErrorException;
import com.norreza.exception.chained.ApiFailureException;
import com.norreza.ui.activities.WinBankTransferActivity;
import com.norreza.ui.activities.WinChequeActivity;
import com.norreza.ui.activities.WinOnlineActivity;
import com.norreza.ui.activities.WinnerDetailsActivity;
import com.norreza.ui.offers.MyStatusFragment;
import com.norreza.ui.offers.RewardPoolFragment;
import com.norreza.ui.offers.RewardResultFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClaimService extends BaseProvider {

    /**
     * Loads the current user's wins for MyStatusFragment. The fragment's activity serves both for
     * the service lookup and for auth-error handling. If no service is available, no fragment
     * callback fires.
     */
    public static void getUserWins(final MyStatusFragment fragment) {
        ApiService svc = ApiFactory.getAuthService(fragment.getActivity());
        if (svc == null) {
            return;
        }
        // enqueue returns at once, and one of the two callback methods runs later, on the main
        // thread under Retrofit's Android default.
        svc.getWins().enqueue(new Callback<WinsResponse>() {
            @Override
            public void onResponse(Call<WinsResponse> call, Response<WinsResponse> response) {
                // isSuccessful means a status in the 200 to 299 range; the parsed body is handed
                // over as it is.
                if (response.isSuccessful()) {
                    WinsResponse winsResponse = response.body();
                    fragment.onWinsLoaded(winsResponse);
                } else {
                    int code = response.code();
                    String message = response.message();
                    // Log entries use ProfilePictureView.TAG as their tag, and the
                    // ApiErrorException is recorded as a non-fatal report carrying the same code
                    // and message.
                    Crashlytics.log(Log.ERROR, ProfilePictureView.TAG, "getUserWins service " + code + " " + message);
                    Crashlytics.logException(new ApiErrorException("getUserWins " + code + " " + message));
                    // The token is read from the request that was actually sent, through the raw
                    // OkHttp response, so handleAuthError gets the credential behind the rejected
                    // call.
                    String token = response.raw().request().headers().get("auth_token");
                    // When handleAuthError returns true, the fragment receives no callback at all
                    // from this request.
                    if (!handleAuthError(code, "getUserWins service", token, fragment.getActivity())) {
                        fragment.onWinsFailure();
                    }
                }
            }

            // Network or conversion failures report through onHistoryFailure, not through the
            // onWinsFailure used for HTTP errors.
            @Override
            public void onFailure(Call<WinsResponse> call, Throwable t) {
                Crashlytics.log(Log.ERROR, ProfilePictureView.TAG, "getUserWins service " + t.getMessage());
                Crashlytics.logException(new ApiFailureException("getUserWins " + t.getMessage(), t));
                fragment.onHistoryFailure();
            }
        });
    }

    /**
     * Submits a claim for a win with the given tid, wid and walletNumber. The outcome is then
     * routed by the calling activity's type through handleClaimSuccess or handleClaimFailure.
     */
    public static void claim(final Activity activity, String tid, String wid, String walletNumber) {
        ApiService svc = ApiFactory.getAuthService(activity);
        if (svc == null) {
            return;
        }
        svc.claimWin(tid, wid, walletNumber).enqueue(new Callback<ClaimResponse>() {
            @Override
            public void onResponse(Call<ClaimResponse> call, Response<ClaimResponse> response) {
                // Any 2xx response counts as a successful claim; the response body is not read.
                if (response.isSuccessful()) {
                    handleClaimSuccess(activity);
                } else {
                    int code = response.code();
                    // Here the error text comes from the inherited extractErrorMessage rather than
                    // the HTTP status message, and it is forwarded to the failure handler.
                    String message = extractErrorMessage(response);
                    Crashlytics.log(Log.ERROR, ProfilePictureView.TAG, "claimPayment service " + code + " " + message);
                    Crashlytics.logException(new ApiErrorException("claimPayment " + code + " " + message));
                    String token = response.raw().request().headers().get("auth_token");
                    if (!handleAuthError(code, "claimPayment service", token, activity)) {
                        handleClaimFailure(activity, message);
                    }
                }
            }

            @Override
            public void onFailure(Call<ClaimResponse> call, Throwable t) {
                Crashlytics.log(Log.ERROR, ProfilePictureView.TAG, "claimPayment service " + t.getMessage());
                Crashlytics.logException(new ApiFailureException("claimPayment " + t.getMessage(), t));
                // Transport failures pass the throwable's message, which may be null, to the
                // failure handler.
                handleClaimFailure(activity, t.getMessage());
            }
        });
    }

    /**
     * Dispatches success by concrete activity type. WinBankTransferActivity uses onClaimSucceeded,
     * and an activity of any other type gets no callback.
     */
    private static void handleClaimSuccess(final Activity activity) {
        if (activity instanceof WinChequeActivity) {
            ((WinChequeActivity) activity).onClaimSuccess();
        } else if (activity instanceof WinOnlineActivity) {
            ((WinOnlineActivity) activity).onClaimSuccess();
        } else if (activity instanceof WinBankTransferActivity) {
            ((WinBankTransferActivity) activity).onClaimSucceeded();
        }
    }

    /**
     * Only WinOnlineActivity receives the error message. The cheque and bank-transfer screens are
     * only told that the claim failed, and other activity types are ignored.
     */
    private static void handleClaimFailure(final Activity activity, final String message) {
        if (activity instanceof WinChequeActivity) {
            ((WinChequeActivity) activity).onClaimFailed();
        } else if (activity instanceof WinOnlineActivity) {
            ((WinOnlineActivity) activity).onClaimFailure(message);
        } else if (activity instanceof WinBankTransferActivity) {
            ((WinBankTransferActivity) activity).onClaimFailed();
        }
    }

    /**
     * Fetches the prize pool for RewardPoolFragment using the fragment's context. HTTP errors that
     * handleAuthError does not take show the generic error, while transport failures show the
     * prizes error.
     */
    public static void getPrizePool(final RewardPoolFragment fragment) {
        ApiService svc = ApiFactory.getAuthService(fragment.getContext());
        if (svc == null) {
            return;
        }
        svc.getPrizePool().enqueue(new Callback<PrizePoolResponse>() {
            @Override
            public void onResponse(Call<PrizePoolResponse> call, Response<PrizePoolResponse> response) {
                if (response.isSuccessful()) {
                    PrizePoolResponse responseBody = response.body();
                    fragment.onPrizePoolLoaded(responseBody);
                } else {
                    int code = response.code();
                    String message = response.message();
                    Crashlytics.log(Log.ERROR, ProfilePictureView.TAG, "getPrizePool service " + code + " " + message);
                    Crashlytics.logException(new ApiErrorException("getPrizePool " + code + " " + message));
                    String token = response.raw().request().headers().get("auth_token");
                    if (!handleAuthError(code, "getPrizePool service", token, fragment.getContext())) {
                        fragment.showGenericError();
                    }
                }
            }

            @Override
            public void onFailure(Call<PrizePoolResponse> call, Throwable t) {
                Crashlytics.log(Log.ERROR, ProfilePictureView.TAG, "getPrizePool service " + t.getMessage());
                Crashlytics.logException(new ApiFailureException("getPrizePool " + t.getMessage(), t));
                fragment.showPrizesError();
            }
        });
    }

    /**
     * Follows the same pattern as getPrizePool and uses the same two fragment error callbacks.
     */
    public static void loadWinnerSummary(final RewardResultFragment fragment) {
        ApiService svc = ApiFactory.getAuthService(fragment.getContext());
        if (svc == null) {
            return;
        }
        svc.getWinnersSummary().enqueue(new Callback<WinnerSummaryResponse>() {
            @Override
            public void onResponse(Call<WinnerSummaryResponse> call, Response<WinnerSummaryResponse> response) {
                if (response.isSuccessful()) {
                    WinnerSummaryResponse responseBody = response.body();
                    fragment.onWinnerSummaryLoaded(responseBody);
                } else {
                    int code = response.code();
                    String message = response.message();
                    Crashlytics.log(Log.ERROR, ProfilePictureView.TAG, "getWinnerSummary service " + code + " " + message);
                    Crashlytics.logException(new ApiErrorException("getWinnerSummary " + code + " " + message));
                    String token = response.raw().request().headers().get("auth_token");
                    if (!handleAuthError(code, "getWinnerSummary service", token, fragment.getContext())) {
                        fragment.showGenericError();
                    }
                }
            }

            @Override
            public void onFailure(Call<WinnerSummaryResponse> call, Throwable t) {
                Crashlytics.log(Log.ERROR, ProfilePictureView.TAG, "getWinnerSummary service " + t.getMessage());
                Crashlytics.logException(new ApiFailureException("getWinnerSummary " + t.getMessage(), t));
                fragment.showPrizesError();
            }
        });
    }

    /**
     * Looks up winner details by passing the request's four query values to getWinnerDetails
     * positionally, first to fourth. HTTP errors that handleAuthError does not take, and transport
     * failures, both end in onWinnersError.
     */
    public static void getWinnerDetails(final WinnerDetailsActivity activity, WinnerDetailsRequest detailsRequest) {
        ApiService svc = ApiFactory.getAuthService(activity);
        if (svc == null) {
            return;
        }
        svc.getWinnerDetails(detailsRequest.getFirstQueryValue(), detailsRequest.getSecondQueryValue(),
                        detailsRequest.getThirdQueryValue(), detailsRequest.getFourthQueryValue())
                .enqueue(new Callback<WinnerDetailsResponse>() {
                    @Override
                    public void onResponse(Call<WinnerDetailsResponse> call, Response<WinnerDetailsResponse> response) {
                        if (response.isSuccessful()) {
                            WinnerDetailsResponse detailsResponse = response.body();
                            activity.onWinnersLoaded(detailsResponse);
                        } else {
                            int code = response.code();
                            String message = response.message();
                            Crashlytics.log(Log.ERROR, ProfilePictureView.TAG, "getWinnerDetails service " + code + " " + message);
                            Crashlytics.logException(new ApiErrorException("getWinnerSummary " + code + " " + message));
                            String token = response.raw().request().headers().get("auth_token");
                            // The activity doubles as the Context for both the service lookup and
                            // auth-error handling.
                            if (!handleAuthError(code, "getWinnerDetails service", token, activity)) {
                                activity.onWinnersError();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<WinnerDetailsResponse> call, Throwable t) {
                        Crashlytics.log(Log.ERROR, ProfilePictureView.TAG, "getWinnerDetails service " + t.getMessage());
                        Crashlytics.logException(new ApiFailureException("getWinnerDetails " + t.getMessage(), t));
                        activity.onWinnersError();
                    }
                });
    }
}
