/*
 * Sends the app's user-related requests to the server through ApiService and routes each
 * asynchronous result back to the screen that asked for it. Every public method gets a service
 * from ApiFactory, returns quietly when none is available, and enqueues one Retrofit call whose
 * callback handles three outcomes. A 2xx response goes to a success callback, a non-2xx response
 * is logged to Crashlytics and in most methods passed to BaseProvider.handleAuthError, and a
 * transport failure is logged and often reported to the screen. Screen callbacks are chosen by
 * instanceof chains in private dispatch helpers, so an Activity missing from a chain gets no
 * callback at all. The class keeps no state of its own beyond the constant TAG.
 */
package com.norreza.data.providers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norreza.R;
import com.norreza.exception.chained.ApiErrorException;
import com.norreza.exception.chained.ApiFailureException;
import com.norreza.data.requests.LoginRequest;
import com.norreza.data.entities.FbUser;
import com.norreza.data.entities.User;
import com.norreza.data.responses.BaseResponse;
import com.norreza.data.responses.ChanceSummaryResponse;
import com.norreza.data.responses.HistoryResponse;
import com.norreza.data.responses.HomeResponse;
import com.norreza.data.responses.LeaderboardResponse;
import com.norreza.data.responses.RetentionResponse;
import com.norreza.data.responses.UserResponse;
import com.norreza.api.ApiFactory;
import com.norreza.api.ApiService;
import com.norreza.ui.activities.DealPrefActivity;
import com.norreza.ui.activities.DobActivity;
import com.norreza.ui.activities.EditProfileActivity;
import com.norreza.ui.activities.FacebookActivity;
import com.norreza.ui.activities.GoodnessStoriesActivity;
import com.norreza.ui.activities.HistoryActivity;
import com.norreza.ui.activities.HomeActivity;
import com.norreza.ui.activities.LeaderboardActivity;
import com.norreza.ui.activities.LoginActivity;
import com.norreza.ui.activities.ProfileActivity;
import com.norreza.ui.activities.SplashActivity;
import com.norreza.ui.activities.WinBankTransferActivity;
import com.norreza.ui.activities.WinChequeActivity;
import com.norreza.ui.activities.WinOnlineActivity;
import com.norreza.ui.offers.MyStatusFragment;
import com.norreza.utils.StringUtility;

import okhttp3.Headers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All methods are static, so callers use the class without creating an instance; the BaseProvider
 * helpers are also called by class name.
 */
public class UserProvider extends BaseProvider {
    /**
     * Tag passed with Log.ERROR priority to Crashlytics.log, so every entry from this class can be
     * grouped; each message adds its own prefix, such as 'login service'.
     */
    private static final String TAG = "UserProvider";

    /**
     * Starts the phone login and reports to the given LoginActivity: onLoginSuccess with the
     * parsed body on a 2xx status, otherwise onLoginFailure with a message. It is the only call
     * here that uses ApiFactory.getUniqueDeviceService instead of the auth service.
     */
    public static void login(final LoginActivity activity, LoginRequest loginRequest) {
        ApiService apiService = ApiFactory.getUniqueDeviceService(activity);
        // A null service means ApiFactory could not build one; the method returns before any
        // callback is registered, so the activity receives neither success nor failure.
        if (apiService == null) return;

        // All thirteen request fields are passed by position, so their order must match the
        // parameter order of ApiService.loginWithPhone; swapping two fields of the same type would
        // still compile and send wrong data.
        apiService.loginWithPhone(loginRequest.getPhone(), loginRequest.getCountryId(),
                loginRequest.getDeviceId(), loginRequest.getDeviceToken(), loginRequest.getEndpointArn(),
                loginRequest.getLatitude(), loginRequest.getLongitude(), loginRequest.getSafetyNetToken(),
                loginRequest.getTimeZone(), loginRequest.isDaylightSaving(), loginRequest.getGender(),
                loginRequest.getCity(), loginRequest.getState())
                .enqueue(new Callback<UserResponse>() {
                    // Retrofit invokes this callback asynchronously after enqueue, so the activity
                    // captured here may no longer be on screen when the result arrives.
                    @Override
                    public void onResponse(Call<UserResponse> call,
                                           Response<UserResponse> response) {
                        // isSuccessful is true only for status 200 through 299; anything else,
                        // such as 400 or 500, lands in the else branch with no parsed body.
                        if (response.isSuccessful()) {
                            UserResponse userResponse = response.body();
                            activity.onLoginSuccess(userResponse);
                        } else {
                            int code = response.code();
                            // Login is the only call here that reads the error text from the
                            // response body through BaseProvider.extractErrorMessage; the other calls
                            // use the HTTP status message. That text is what onLoginFailure gets
                            // to show.
                            String message = BaseProvider.extractErrorMessage(response);
                            // For a 403 whose error text is Blocked, errorLog reads 'login 403
                            // Blocked' and the Crashlytics log line reads 'login service 403
                            // Blocked'.
                            String errorLog = "login " + code + " " + message;
                            // The breadcrumb is written before logException, so it is already in
                            // the Crashlytics log when the non-fatal exception is recorded.
                            Crashlytics.log(Log.ERROR, TAG, "login service " + code + " " + message);
                            Crashlytics.logException(new ApiErrorException(errorLog));
                            // Login does not pass the status to handleAuthError; every non-2xx
                            // status, including 401, ends in onLoginFailure.
                            activity.onLoginFailure(message);
                        }
                    }

                    @Override
                    public void onFailure(Call<UserResponse> call, Throwable t) {
                        // Retrofit calls onFailure when no usable HTTP response was obtained, for
                        // example on a timeout or with no network. t.getMessage() can be null, in
                        // which case the text becomes 'login null' and onLoginFailure receives
                        // null.
                        String errorLog = "login " + t.getMessage();
                        Crashlytics.log(Log.ERROR, TAG, "login service " + t.getMessage());
                        // ApiFailureException is built with t as well as the text, so the report
                        // can carry the original throwable; ApiErrorException above gets only text
                        // because an HTTP error has no throwable.
                        Crashlytics.logException(new ApiFailureException(errorLog, t));
                        activity.onLoginFailure(t.getMessage());
                    }
                });
    }

    /**
     * Confirms a login step identified by requestId, using the service ApiFactory builds with both
     * auth and device data. A non-2xx status reaches onServerError with the real code, while a
     * transport failure reaches it with code 0, which no HTTP status uses, so the activity can
     * tell the two apart.
     */
    public static void verifyUser(final LoginActivity activity, String requestId) {
        ApiService apiService = ApiFactory.getAuthAndDeviceService(activity);
        if (apiService == null) return;

        apiService.verifyLogin(requestId).enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                if (response.isSuccessful()) {
                    UserResponse userResponse = response.body();
                    activity.onVerificationSuccess(userResponse);
                } else {
                    int code = response.code();
                    // response.message() is the HTTP status reason phrase, such as Unauthorized
                    // for 401, not the body text that login reads; over HTTP/2 it is usually
                    // empty.
                    String message = response.message();
                    String errorLog = "verify " + code + " " + message;
                    Crashlytics.log(Log.ERROR, TAG, "verify service " + code + " " + message);
                    Crashlytics.logException(new ApiErrorException(errorLog));
                    activity.onServerError(code, message);
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                String errorLog = "verify " + t.getMessage();
                Crashlytics.log(Log.ERROR, TAG, "verify service " + t.getMessage());
                Crashlytics.logException(new ApiFailureException(errorLog, t));
                // Code 0 marks that no response exists; a timeout, for example, arrives as
                // onServerError(0, exception message).
                activity.onServerError(0, t.getMessage());
            }
        });
    }

    /**
     * Sends the first and last name from fbUser and hands the result to dispatchUserResponse. The
     * names are read before the service is fetched, so a null fbUser throws NullPointerException
     * even when no service is available.
     */
    public static void updateFacebookUser(final Activity activity, FbUser fbUser) {
        String firstName = fbUser.getFirst_name();
        String lastName = fbUser.getLast_name();

        ApiService apiService = ApiFactory.getAuthService(activity);
        if (apiService == null) return;

        apiService.updateFacebookUserInfo(firstName,lastName)
                .enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                if (response.isSuccessful()) {
                    UserResponse userResponse = response.body();
                    // The same helper also carries the null used for errors, so each screen has a
                    // single callback for both success and failure.
                    dispatchUserResponse(activity, userResponse);
                } else {
                    int responseCode = response.code();
                    String message = response.message();
                    String errorLog = "updateUserInfoFB " + responseCode + " " + message;
                    Crashlytics.log(Log.ERROR, TAG, "updateUserInfoFB service " + responseCode + " " + message);
                    Crashlytics.logException(new ApiErrorException(errorLog));

                    // The token is read from the headers of the request that produced this
                    // response, not from stored state, so handleAuthError sees exactly the token
                    // that was sent; OkHttp's Headers.get returns null when the header is absent.
                    Headers headers = response.raw().request().headers();
                    String authToken = headers.get("auth_token");
                    // If the error is not an auth error, the screen gets a null response.
                    if (!BaseProvider.handleAuthError(responseCode, "updateUserInfoFB service",
                            authToken, activity)) {
                        dispatchUserResponse(activity, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                String errorLog = "updateUserInfoFB " + t.getMessage();
                Crashlytics.log(Log.ERROR, TAG, "updateUserInfoFB service " + t.getMessage());
                // A network failure gives the calling activity a null response.
                Crashlytics.logException(new ApiFailureException(errorLog, t));
                dispatchUserResponse(activity, null);
            }
        });
    }

    /**
     * Passes the response, or null on error, to FacebookActivity.handleUserResponse or
     * ProfileActivity.onUserUpdated. Any other Activity gets nothing, and both receivers must
     * treat null as failure because it is the only error signal on this path.
     */
    private static void dispatchUserResponse(Activity activity, UserResponse userResponse) {
        if (activity instanceof FacebookActivity) {
            FacebookActivity context = (FacebookActivity) activity;
            context.handleUserResponse(userResponse);
        } else if (activity instanceof ProfileActivity) {
            ProfileActivity context = (ProfileActivity) activity;
            context.onUserUpdated(userResponse);
        }
    }

    /**
     * Registers a push device token and endpoint with the server, reporting nothing back to the
     * caller; the only reactions are Crashlytics logging and handleAuthError on a non-2xx status.
     * It takes a Context rather than an Activity, so it can run outside a screen.
     */
    public static void updateDeviceToken(final Context context, String deviceToken,
                                         String endPointArn) {
        // Both values are required. A null or empty one, as StringUtility.isNullOrEmptyString
        // judges it, stops here with a plain breadcrumb and no request; the token is checked
        // first, so when both are missing only the token message is logged.
        if (StringUtility.isNullOrEmptyString(deviceToken)) {
            Crashlytics.log("updateDeviceToken - deviceToken is null");
            return;
        }
        if (StringUtility.isNullOrEmptyString(endPointArn)) {
            Crashlytics.log("updateDeviceToken - endPointArn is null");
            return;
        }

        ApiService apiService = ApiFactory.getAuthService(context);
        // No service means no request and no Crashlytics entry from this method.
        if (apiService == null) return;

        apiService.updateDeviceToken(deviceToken, endPointArn)
                .enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // Only an error status matters here; a 2xx reply is accepted without reading the
                // BaseResponse body.
                if (!response.isSuccessful()) {
                    int responseCode = response.code();
                    String message = response.message();
                    String errorLog = "updateDeviceToken " + responseCode + " " + message;
                    Crashlytics.log(Log.ERROR, TAG, "updateDeviceToken service " + responseCode + " " + message);
                    Crashlytics.logException(new ApiErrorException(errorLog));

                    Headers headers = response.raw().request().headers();
                    String authToken = headers.get("auth_token");
                    // The boolean from handleAuthError is ignored because there is no screen
                    // callback to fall back on.
                    BaseProvider.handleAuthError(responseCode, "updateDeviceToken service",
                            authToken, context);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // A transport failure is only logged; nothing here retries the registration.
                String errorLog = "updateDeviceToken " + t.getMessage();
                Crashlytics.log(Log.ERROR, TAG, "updateDeviceToken service " + t.getMessage());
                Crashlytics.logException(new ApiFailureException(errorLog, t));
            }
        });
    }

    /**
     * Sends the full editable profile in one request and reports through notifyProfileUpdated or
     * onProfileUpdateFailed, which choose the callback by the concrete Activity type. preferences
     * comes from User.getPreferences with the activity as input and is computed before the service
     * check, so that work runs even when no request goes out.
     */
    public static void updateProfile(final Activity activity, User user) {
        String preferences = user.getPreferences(activity);
        String gender = user.getGender();

        ApiService apiService = ApiFactory.getAuthService(activity);
        if (apiService == null) return;

        // The twelve fields go by position in the order ApiService.updateProfile declares them, so
        // a new field has to be inserted at the matching position.
        apiService.updateProfile(user.getFirstName(), user.getLastName(), user.getEmail(),
                user.getAddress(), gender, preferences, user.getCity(), user.getState(),
                user.getZipCode(), user.getChequePanpin(), user.getOfficialDob(),
                user.getUserLocale())
                .enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                if (response.isSuccessful()) {
                    UserResponse userResponse = response.body();
                    notifyProfileUpdated(activity, userResponse);
                } else {
                    int responseCode = response.code();
                    String message = response.message();
                    String errorLog = "updateProfile " + responseCode + " " + message;
                    Crashlytics.log(Log.ERROR, TAG, "updateProfile service " + responseCode + " " + message);
                    Crashlytics.logException(new ApiErrorException(errorLog));

                    Headers headers = response.raw().request().headers();
                    String authToken = headers.get("auth_token");
                    // Only errors that handleAuthError does not claim reach the screen's failure
                    // callback; when it returns true, the screen gets no callback from this
                    // request.
                    if (!BaseProvider.handleAuthError(responseCode, "updateProfile service",
                            authToken, activity)) {
                        onProfileUpdateFailed(activity);
                    }
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                String errorLog = "updateProfile " + t.getMessage();
                Crashlytics.log(Log.ERROR, TAG, "updateProfile service " + t.getMessage());
                Crashlytics.logException(new ApiFailureException(errorLog, t));
                // A transport failure goes straight to the screen's failure callback, since there
                // is no status for handleAuthError to examine.
                onProfileUpdateFailed(activity);
            }
        });
    }

    /**
     * Sends the bank fields plus name and email, and reports through the same notifyProfileUpdated
     * and onProfileUpdateFailed helpers as updateProfile, so a screen handles both calls with one
     * pair of callbacks.
     */
    public static void updateBankProfile(Activity activity, User user) {

        ApiService apiService = ApiFactory.getAuthService(activity);
        if (apiService == null) return;

        // The two bank fields come first and the three identity fields after, matching the
        // parameter order of ApiService.updateBankProfile.
        apiService.updateBankProfile(user.getBankIfsc(), user.getBankAccountNum(),
                user.getFirstName(), user.getLastName(), user.getEmail())
                .enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                if (response.isSuccessful()) {
                    UserResponse userResponse = response.body();
                    notifyProfileUpdated(activity, userResponse);
                } else {
                    int responseCode = response.code();
                    String message = response.message();
                    String errorLog = "updateProfile " + responseCode + " " + message;
                    Crashlytics.log(Log.ERROR, TAG, "updateProfile service " + responseCode + " " + message);
                    Crashlytics.logException(new ApiErrorException(errorLog));

                    Headers headers = response.raw().request().headers();
                    String authToken = headers.get("auth_token");
                    // As in updateProfile, an error that handleAuthError claims ends here with no
                    // screen callback.
                    if (!BaseProvider.handleAuthError(responseCode, "updateProfile service",
                            authToken, activity)) {
                        onProfileUpdateFailed(activity);
                    }
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                String errorLog = "updateProfile " + t.getMessage();
                Crashlytics.log(Log.ERROR, TAG, "updateProfile service " + t.getMessage());
                Crashlytics.logException(new ApiFailureException(errorLog, t));
                onProfileUpdateFailed(activity);
            }
        });
    }

    /**
     * Maps each profile-editing screen to its own failure method, whose names differ per screen
     * (onUserUpdateError, onUploadError, onClaimError and others). The first instanceof that
     * matches wins, and an Activity outside the seven listed types is ignored.
     */
    private static void onProfileUpdateFailed(Activity activity) {
        if (activity instanceof DealPrefActivity) {
            DealPrefActivity context = (DealPrefActivity) activity;
            context.onUserUpdateError();
        } else if (activity instanceof DobActivity) {
            DobActivity context = (DobActivity) activity;
            context.onUploadError();
        } else if (activity instanceof WinChequeActivity) {
            WinChequeActivity context = (WinChequeActivity) activity;
            context.onProfileUpdateFailed();
        } else if (activity instanceof WinOnlineActivity) {
            WinOnlineActivity context = (WinOnlineActivity) activity;
            context.onClaimError();
        } else if (activity instanceof EditProfileActivity) {
            EditProfileActivity context = (EditProfileActivity) activity;
            context.onUploadError();
        } else if (activity instanceof WinBankTransferActivity) {
            WinBankTransferActivity context = (WinBankTransferActivity) activity;
            context.onProfileUpdateFailed();
        } else if (activity instanceof GoodnessStoriesActivity) {
            GoodnessStoriesActivity context = (GoodnessStoriesActivity) activity;
            context.onLocaleUpdateFailure();
        }
    }

    /**
     * Records the gender user property first, then passes the response to the matching screen from
     * the same seven types, in the same order, as onProfileUpdateFailed. A new screen has to be
     * added to both chains or it hears about only one outcome.
     */
    private static void notifyProfileUpdated(Activity activity, UserResponse userResponse) {
        trackGender(activity, userResponse);

        if (activity instanceof DealPrefActivity) {
            DealPrefActivity context = (DealPrefActivity) activity;
            context.onUserUpdated(userResponse);
        } else if (activity instanceof DobActivity) {
            DobActivity context = (DobActivity) activity;
            context.onUserResponse(userResponse);
        } else if (activity instanceof WinChequeActivity) {
            WinChequeActivity context = (WinChequeActivity) activity;
            context.onProfileUpdated(userResponse);
        } else if (activity instanceof WinOnlineActivity) {
            WinOnlineActivity context = (WinOnlineActivity) activity;
            context.onProfileResponse(userResponse);
        } else if (activity instanceof EditProfileActivity) {
            EditProfileActivity context = (EditProfileActivity) activity;
            context.onUserResponse(userResponse);
        } else if (activity instanceof WinBankTransferActivity) {
            WinBankTransferActivity context = (WinBankTransferActivity) activity;
            context.onProfileUpdated(userResponse);
        } else if (activity instanceof GoodnessStoriesActivity) {
            GoodnessStoriesActivity context = (GoodnessStoriesActivity) activity;
            context.onUserUpdateResponse(userResponse);
        }
    }

    /**
     * Sets the FirebaseAnalytics user property GENDER from the returned user. userResponse and its
     * result field must be non-null; a null user is skipped, so the property keeps its previous
     * value.
     */
    private static void trackGender(Activity activity, UserResponse userResponse) {
        User user = userResponse.result.user;
        if (user != null) {
            // getInstance returns the app-wide analytics object, so the property applies to later
            // events from any screen, not just this one.
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            firebaseAnalytics.setUserProperty("GENDER", user.getGender());
        }
    }

    /**
     * Loads the current profile for GoodnessStoriesActivity or HomeActivity. Any other Activity
     * still sends the request but gets no callback, since both the success branch and
     * onUserProfileFailed know only these two types.
     */
    public static void getUserProfile(final Activity activity) {
        ApiService apiService = ApiFactory.getAuthService(activity);
        if (apiService == null) return;

        apiService.getProfile().enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                // Here the auth_token header is read before the success check, so it is read on
                // every response even though only the error branch uses it.
                Headers headers = response.raw().request().headers();
                String authToken = headers.get("auth_token");

                if (response.isSuccessful()) {
                    UserResponse userResponse = response.body();
                    if (activity instanceof GoodnessStoriesActivity) {
                        ((GoodnessStoriesActivity) activity).onUserResponse(userResponse);
                    } else if (activity instanceof HomeActivity) {
                        ((HomeActivity) activity).onUserProfileResponse(userResponse);
                    }
                } else {
                    int responseCode = response.code();
                    String message = response.message();
                    String errorLog = "getUserProfile " + responseCode + " " + message;
                    Crashlytics.log(Log.ERROR, TAG, "getUserProfile service " + responseCode + " " + message);
                    Crashlytics.logException(new ApiErrorException(errorLog));
                    if (!BaseProvider.handleAuthError(responseCode, "getUserProfile service",
                            authToken, activity)) {
                        // onUserProfileFailure is the fallback for any non-auth error and for a
                        // network failure, so the screen still moves on without profile data.
                        onUserProfileFailed(activity);
                    }
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                String errorLog = "getUserProfile " + t.getMessage();
                Crashlytics.log(Log.ERROR, TAG, "getUserProfile service " + t.getMessage());
                Crashlytics.logException(new ApiFailureException(errorLog, t));
                onUserProfileFailed(activity);
            }
        });
    }

    /**
     * Picks onUserProfileFailure or onUserProfileError by Activity type; GoodnessStoriesActivity
     * is tested first, so a class that is both types gets only its callback.
     */
    private static void onUserProfileFailed(Activity activity) {
        if (activity instanceof GoodnessStoriesActivity) {
            ((GoodnessStoriesActivity) activity).onUserProfileFailure();
        } else if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).onUserProfileError();
        }
    }

    /**
     * Loads the history list for a fragment rather than an Activity. The fragment should be
     * attached both when this is called and when the response arrives, because getContext()
     * returns null otherwise, and that null is what ApiFactory or handleAuthError would receive.
     */
    public static void getHistory(final MyStatusFragment fragment) {
        ApiService apiService = ApiFactory.getAuthService(fragment.getContext());
        if (apiService == null) return;

        apiService.getHistory().enqueue(new Callback<HistoryResponse>() {
            @Override
            public void onResponse(Call<HistoryResponse> call, Response<HistoryResponse> response) {
                if (response.isSuccessful()) {
                    HistoryResponse historyResponse = response.body();
                    fragment.onHistoryLoaded(historyResponse);
                } else {
                    int responseCode = response.code();
                    String message = response.message();
                    String errorLog = "getHistory " + responseCode + " " + message;
                    Crashlytics.log(Log.ERROR, TAG, "getHistory service " + responseCode + " " + message);
                    Crashlytics.logException(new ApiErrorException(errorLog));

                    Headers headers = response.raw().request().headers();
                    String authToken = headers.get("auth_token");
                    if (!BaseProvider.handleAuthError(responseCode, "getHistory service",
                            authToken, fragment.getContext())) {
                        // A non-auth HTTP error and a transport failure both end in
                        // onHistoryFailure, so the fragment cannot tell them apart.
                        fragment.onHistoryFailure();
                    }
                }
            }

            @Override
            public void onFailure(Call<HistoryResponse> call, Throwable t) {
                String errorLog = "getHistory " + t.getMessage();
                Crashlytics.log(Log.ERROR, TAG, "getHistory service " + t.getMessage());
                Crashlytics.logException(new ApiFailureException(errorLog, t));
                fragment.onHistoryFailure();
            }
        });
    }

    /**
     * Sends the latitude and longitude strings as given. On success GoodnessStoriesActivity only
     * learns that it worked, while HomeActivity also gets the body and the same two strings back,
     * so it can use the exact values that were sent. Errors and transport failures are not
     * reported to either screen.
     */
    public static void updateLatLng(final Activity activity, final String mLatitude,
                               final String mLongitude) {
        ApiService apiService = ApiFactory.getAuthService(activity);
        if (apiService == null) return;

        apiService.updateLatLng(mLatitude, mLongitude)
                .enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                if (response.isSuccessful()) {
                    if (activity instanceof GoodnessStoriesActivity) {
                        ((GoodnessStoriesActivity) activity).onLocationUpdateSuccess();
                    } else if (activity instanceof HomeActivity) {
                        ((HomeActivity) activity).onLocationUpdated(response.body(), mLatitude, mLongitude);
                    }
                } else {
                    int responseCode = response.code();
                    String message = response.message();
                    String errorLog = "updateLatLng " + responseCode + " " + message;
                    Crashlytics.log(Log.ERROR, TAG, "updateLatLng service " + responseCode + " " + message);
                    Crashlytics.logException(new ApiErrorException(errorLog));

                    Headers headers = response.raw().request().headers();
                    String authToken = headers.get("auth_token");
                    // The return value is not used: whether or not handleAuthError claims the
                    // status, no screen callback follows.
                    BaseProvider.handleAuthError(responseCode, "updateLatLng service",
                            authToken, activity);
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                String errorLog = "updateLatLng " + t.getMessage();
                Crashlytics.log(Log.ERROR, TAG, "updateLatLng service " + t.getMessage());
                Crashlytics.logException(new ApiFailureException(errorLog, t));
            }
        });
    }

    /**
     * Fetches the daily leaderboard. Success and error go to the same two LeaderboardActivity
     * methods that the weekly and monthly variants use, and enqueue does not order responses
     * across calls, so if periods are switched quickly a later callback can belong to an earlier
     * request.
     */
    public static void getDailyLeaderboard(final LeaderboardActivity activity) {
        ApiService apiService = ApiFactory.getAuthService(activity);
        if (apiService == null) return;

        apiService.getDailyLeaderboard().enqueue(new Callback<LeaderboardResponse>() {
            @Override
            public void onResponse(Call<LeaderboardResponse> call,
                                   Response<LeaderboardResponse> response) {
                if (response.isSuccessful()) {
                    LeaderboardResponse leaderboardResponse = response.body();
                    activity.onLeaderboardResponse(leaderboardResponse);
                } else {
                    int responseCode = response.code();
                    String message = response.message();
                    String errorLog = "getDailyLeaderboard " + responseCode + " " + message;
                    Crashlytics.log(Log.ERROR, TAG, "getDailyLeaderboard service " + responseCode + " " + message);
                    Crashlytics.logException(new ApiErrorException(errorLog));

                    Headers headers = response.raw().request().headers();
                    String authToken = headers.get("auth_token");
                    if (!BaseProvider.handleAuthError(responseCode, "getDailyLeaderboard service",
                            authToken, activity)) {
                        // Reached only for a status that handleAuthError does not claim; a
                        // transport failure calls the same method below.
                        activity.onLeaderboardError();
                    }
                }
            }

            @Override
            public void onFailure(Call<LeaderboardResponse> call, Throwable t) {
                String errorLog = "getDailyLeaderboard " + t.getMessage();
                Crashlytics.log(Log.ERROR, TAG, "getDailyLeaderboard service " + t.getMessage());
                Crashlytics.logException(new ApiFailureException(errorLog, t));
                activity.onLeaderboardError();
            }
        });
    }

    /**
     * Same flow as getDailyLeaderboard with the monthly endpoint; its Crashlytics entries are
     * spelled getMonthlyLeaderBoard, which is the text to search for in reports.
     */
    public static void getMonthlyLeaderboard(final LeaderboardActivity activity) {
        ApiService apiService = ApiFactory.getAuthService(activity);
        if (apiService == null) return;

        apiService.getMonthlyLeaderboard().enqueue(new Callback<LeaderboardResponse>() {
            @Override
            public void onResponse(Call<LeaderboardResponse> call,
                                   Response<LeaderboardResponse> response) {
                if (response.isSuccessful()) {
                    LeaderboardResponse leaderboardResponse = response.body();
                    activity.onLeaderboardResponse(leaderboardResponse);
                } else {
                    int responseCode = response.code();
                    String message = response.message();
                    String errorLog = "getMonthlyLeaderBoard " + responseCode + " " + message;
                    Crashlytics.log(Log.ERROR, TAG, "getMonthlyLeaderBoard service " + responseCode + " " + message);
                    Crashlytics.logException(new ApiErrorException(errorLog));

                    Headers headers = response.raw().request().headers();
                    String authToken = headers.get("auth_token");
                    if (!BaseProvider.handleAuthError(responseCode, "getMonthlyLeaderBoard service",
                            authToken, activity)) {
                        activity.onLeaderboardError();
                    }
                }
            }

            @Override
            public void onFailure(Call<LeaderboardResponse> call, Throwable t) {
                String errorLog = "getMonthlyLeaderBoard " + t.getMessage();
                Crashlytics.log(Log.ERROR, TAG, "getMonthlyLeaderBoard service " + t.getMessage());
                Crashlytics.logException(new ApiFailureException(errorLog, t));
                activity.onLeaderboardError();
            }
        });
    }

    /**
     * Same flow as getDailyLeaderboard with the weekly endpoint; its Crashlytics entries use the
     * spelling getWeeklyLeaderBoard.
     */
    public static void getWeeklyLeaderboard(final LeaderboardActivity activity) {
        ApiService apiService = ApiFactory.getAuthService(activity);
        if (apiService == null) return;

        apiService.getWeeklyLeaderboard().enqueue(new Callback<LeaderboardResponse>() {
            @Override
            public void onResponse(Call<LeaderboardResponse> call,
                                   Response<LeaderboardResponse> response) {
                if (response.isSuccessful()) {
                    LeaderboardResponse leaderboardResponse = response.body();
                    activity.onLeaderboardResponse(leaderboardResponse);
                } else {
                    int responseCode = response.code();
                    String message = response.message();
                    String errorLog = "getWeeklyLeaderBoard " + responseCode + " " + message;
                    Crashlytics.log(Log.ERROR, TAG, "getWeeklyLeaderBoard service " + responseCode + " " + message);
                    Crashlytics.logException(new ApiErrorException(errorLog));

                    Headers headers = response.raw().request().headers();
                    String authToken = headers.get("auth_token");
                    if (!BaseProvider.handleAuthError(responseCode, "getWeeklyLeaderBoard service",
                            authToken, activity)) {
                        activity.onLeaderboardError();
                    }
                }
            }

            @Override
            public void onFailure(Call<LeaderboardResponse> call, Throwable t) {
                String errorLog = "getWeeklyLeaderBoard " + t.getMessage();
                Crashlytics.log(Log.ERROR, TAG, "getWeeklyLeaderBoard service " + t.getMessage());
                Crashlytics.logException(new ApiFailureException(errorLog, t));
                activity.onLeaderboardError();
            }
        });
    }

    /**
     * Calls ApiService.ping and ignores the body on success. A non-2xx status is logged and passed
     * to handleAuthError, and a transport failure is only logged, so the caller never gets a
     * result.
     */
    public static void ping(final Context context) {
        ApiService apiService = ApiFactory.getAuthService(context);
        if (apiService == null) return;

        apiService.ping().enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (!response.isSuccessful()) {
                    int responseCode = response.code();
                    String message = response.message();
                    String errorLog = "ping " + responseCode + " " + message;
                    Crashlytics.log(Log.ERROR, TAG, "ping service " + responseCode + " " + message);
                    Crashlytics.logException(new ApiErrorException(errorLog));

                    Headers headers = response.raw().request().headers();
                    String authToken = headers.get("auth_token");
                    BaseProvider.handleAuthError(responseCode, "ping service",
                            authToken, context);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                String errorLog = "ping " + t.getMessage();
                Crashlytics.log(Log.ERROR, TAG, "ping service " + t.getMessage());
                Crashlytics.logException(new ApiFailureException(errorLog, t));
            }
        });
    }

    /**
     * Fetches retention data for GoodnessStoriesActivity or HomeActivity. Only a success reaches
     * the screen; an error status goes just to handleAuthError and a transport failure is only
     * logged, so neither screen is told when this call fails.
     */
    public static void getRetention(final Activity activity) {
        ApiService apiService = ApiFactory.getAuthService(activity);
        if (apiService == null) return;

        apiService.getRetention().enqueue(new Callback<RetentionResponse>() {
            @Override
            public void onResponse(Call<RetentionResponse> call,
                                   Response<RetentionResponse> response) {
                if (response.isSuccessful()) {
                    RetentionResponse retentionResponse = response.body();
                    // Both screens receive the body through a method named onRetentionResponse;
                    // any other Activity type gets nothing.
                    if (activity instanceof GoodnessStoriesActivity) {
                        ((GoodnessStoriesActivity) activity).onRetentionResponse(retentionResponse);
                    } else if (activity instanceof HomeActivity) {
                        ((HomeActivity) activity).onRetentionResponse(retentionResponse);
                    }
                } else {
                    int responseCode = response.code();
                    String message = response.message();
                    String errorLog = "retention " + responseCode + " " + message;
                    Crashlytics.log(Log.ERROR, TAG, "retention service " + responseCode + " " + message);
                    Crashlytics.logException(new ApiErrorException(errorLog));

                    Headers headers = response.raw().request().headers();
                    String authToken = headers.get("auth_token");
                    BaseProvider.handleAuthError(responseCode, "retention service",
                            authToken, activity);
                }
            }

            @Override
            public void onFailure(Call<RetentionResponse> call, Throwable t) {
                String errorLog = "retention " + t.getMessage();
                Crashlytics.log(Log.ERROR, TAG, "retention service " + t.getMessage());
                Crashlytics.logException(new ApiFailureException(errorLog, t));
            }
        });
    }

    /**
     * Loads home data and routes it through dispatchHomeResponse or onHomeInfoFailed, which each
     * handle GoodnessStoriesActivity, HistoryActivity and HomeActivity, tested in that order.
     */
    public static void getHomeInfo(final Activity activity) {

        ApiService apiService = ApiFactory.getAuthService(activity);
        if (apiService == null) return;

        apiService.getHomeInfo().enqueue(new Callback<HomeResponse>() {
            @Override
            public void onResponse(Call<HomeResponse> call, Response<HomeResponse> response) {
                if (response.isSuccessful()) {
                    HomeResponse homeResponse = response.body();
                    dispatchHomeResponse(homeResponse, activity);
                } else {
                    int responseCode = response.code();
                    String message = response.message();
                    String errorLog = "getHomeInfo " + responseCode + " " + message;
                    Crashlytics.log(Log.ERROR, TAG, "getHomeInfo service " + responseCode + " " + message);
                    Crashlytics.logException(new ApiErrorException(errorLog));

                    Headers headers = response.raw().request().headers();
                    String authToken = headers.get("auth_token");
                    if (!BaseProvider.handleAuthError(responseCode, "getHomeInfo service", authToken, activity)) {
                        // Reached only when handleAuthError returns false; a claimed auth error
                        // leaves the screen without a home callback.
                        onHomeInfoFailed(activity);
                    }
                }
            }

            @Override
            public void onFailure(Call<HomeResponse> call, Throwable t) {
                String errorLog = "getHomeInfo " + t.getMessage();
                Crashlytics.log(Log.ERROR, TAG, "getHomeInfo service " + t.getMessage());
                Crashlytics.logException(new ApiFailureException(errorLog, t));
                onHomeInfoFailed(activity);
            }
        });
    }

    /**
     * All three types receive the body through a method named onHomeResponse; an Activity of any
     * other type gets nothing.
     */
    private static void dispatchHomeResponse(HomeResponse homeResponse, Activity activity) {
        if (activity instanceof GoodnessStoriesActivity) {
            GoodnessStoriesActivity context = (GoodnessStoriesActivity) activity;
            context.onHomeResponse(homeResponse);
        } else if (activity instanceof HistoryActivity) {
            HistoryActivity context = (HistoryActivity) activity;
            context.onHomeResponse(homeResponse);
        } else if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).onHomeResponse(homeResponse);
        }
    }

    /**
     * On failure, HistoryActivity shows the home-info error message.
     */
    private static void onHomeInfoFailed(Activity activity) {
        // Each type has a differently named failure method (onHomeFailure, onHomeInfoError,
        // onHomeError), so renaming one of them requires a change to this chain as well.
        if (activity instanceof GoodnessStoriesActivity) {
            GoodnessStoriesActivity context = (GoodnessStoriesActivity) activity;
            context.onHomeFailure();
        } else if (activity instanceof HistoryActivity) {
            HistoryActivity context = (HistoryActivity) activity;
            context.onHomeInfoError();
        } else if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).onHomeError();
        }
    }

    /**
     * Applies a referral code and reports to LoginActivity or SplashActivity. The
     * ChanceSummaryResponse body is never read: success is judged by the status alone.
     */
    public static void enterReferralCode(final Activity activity, String code) {
        ApiService apiService = ApiFactory.getAuthService(activity);
        if (apiService == null) return;

        apiService.applyReferralCode(code).enqueue(new Callback<ChanceSummaryResponse>() {
            @Override
            public void onResponse(Call<ChanceSummaryResponse> call,
                                   Response<ChanceSummaryResponse> response) {
                if (response.isSuccessful()) {
                    // Success is judged only by isSuccessful; a 2xx reply with any body counts as
                    // accepted.
                    onReferralAccepted(activity);
                } else {
                    int responseCode = response.code();
                    String message = response.message();
                    String errorLog = "enterReferralCode " + responseCode + " " + message;
                    Crashlytics.log(Log.ERROR, TAG, "enterReferralCode service " + responseCode + " " + message);
                    Crashlytics.logException(new ApiErrorException(errorLog));

                    Headers headers = response.raw().request().headers();
                    String authToken = headers.get("auth_token");
                    if (!BaseProvider.handleAuthError(responseCode, "enterReferralCode service",
                            authToken, activity)) {
                        onReferralFailed(activity, message);
                    }
                }
            }

            @Override
            public void onFailure(Call<ChanceSummaryResponse> call, Throwable t) {
                String errorLog = "enterReferralCode " + t.getMessage();
                Crashlytics.log(Log.ERROR, TAG, "enterReferralCode service " + t.getMessage());
                Crashlytics.logException(new ApiFailureException(errorLog, t));
                // activity.getString resolves the error_generic resource for the activity's
                // current configuration, so the text follows the device language.
                onReferralFailed(activity, activity.getString(R.string.error_generic));
            }
        });
    }

    /**
     * Sets the analytics user property IS_REFERRED to the string true before notifying the screen;
     * user property values are strings, not booleans. The property is set for any Activity type,
     * even one that gets no callback.
     */
    private static void onReferralAccepted(Activity activity) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        firebaseAnalytics.setUserProperty("IS_REFERRED", "true");

        if (activity instanceof LoginActivity) {
            LoginActivity context = (LoginActivity) activity;
            context.onReferralSuccess();
        } else if (activity instanceof SplashActivity) {
            SplashActivity context = (SplashActivity) activity;
            context.onReferralSuccess();
        }
    }

    /**
     * Tells LoginActivity or SplashActivity that the code was refused or could not be sent;
     * nothing is written to analytics on this path, so IS_REFERRED keeps any earlier value.
     */
    private static void onReferralFailed(Activity activity, String errorMessage) {
        if (activity instanceof LoginActivity) {
            LoginActivity context = (LoginActivity) activity;
            context.onReferralFailure();
        } else if (activity instanceof SplashActivity) {
            SplashActivity context = (SplashActivity) activity;
            context.onReferralFailure();
        }
    }
}
