/*
 * Sends the app's ad and campaign requests through the authenticated ApiService and routes each
 * outcome back to the screen that asked. Every method follows one pattern. It gets the service
 * from ApiFactory, stops silently if the service is null, then builds one Retrofit call and
 * enqueues it asynchronously. A success hands the parsed body (or, for replaceAd, nothing) to a
 * success method of the activity. An HTTP error is logged to Crashlytics and first offered to
 * BaseProvider.handleAuthError, and the activity's fallback runs only when that returns false. A
 * thrown failure is logged and goes straight to the fallback. The class keeps no state of its own.
 */
package com.norreza.data.providers;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.norreza.api.ApiFactory;
import com.norreza.api.ApiService;
import com.norreza.data.responses.AdvertiseResponse;
import com.norreza.data.responses.ChanceSummaryResponse;
import com.norreza.exception.chained.ApiErrorException;
import com.norreza.exception.chained.ApiFailureException;
import com.norreza.ui.activities.CampaignActivity;
import com.norreza.ui.activities.QuizletActivity;
import com.norreza.ui.activities.SurveyActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Calls for ad and campaign APIs
 */

public class AdService extends BaseProvider {
    /**
     * Asks the server for one random ad for the campaign screen. Success passes
     * response.result.adInfo to onAdReceived. An HTTP error that handleAuthError does not take,
     * and any thrown failure, fall back to showOptionsOnUiThread, so the screen gets a way forward
     * when no ad arrives.
     */
    public static void getRandomAd(final CampaignActivity activity) {

        ApiService service = ApiFactory.getAuthService(activity);

        // A null service means no authenticated service could be built for this context. The
        // method then returns before any request, so the activity receives neither a success call
        // nor an error call.
        if (service == null) {
            return;
        }

        Call<AdvertiseResponse> call = service.getRandomAd();
        // enqueue runs the request asynchronously and exactly one of onResponse or onFailure runs.
        // The anonymous callback holds the final activity reference until then.
        call.enqueue(new Callback<AdvertiseResponse>() {
            @Override
            public void onResponse(Call<AdvertiseResponse> call, Response<AdvertiseResponse> resp) {
                // isSuccessful is true only for status codes 200 to 299. Every other code, such as
                // 404 or 500, takes the error branch below.
                if (resp.isSuccessful()) {
                    AdvertiseResponse response = resp.body();
                    // Reads result.adInfo straight from the body, so a success response must carry
                    // a result object.
                    activity.onAdReceived(response.result.adInfo);
                } else {
                    // Error response received.
                    int code = resp.code();
                    // message is the HTTP reason phrase from the status line, not text from the
                    // error body. saveEvent is the one method in this class that reads the body
                    // instead.
                    String errorMessage = resp.message();
                    // Each error leaves two Crashlytics records: a breadcrumb log line and a
                    // non-fatal ApiErrorException. Both carry the same label, code and phrase, for
                    // example getRandomAdService 500 Internal Server Error.
                    Crashlytics.log(Log.ERROR, "AdvertiseProvider", "getRandomAdService " + code + " " + errorMessage);
                    Crashlytics.logException(new ApiErrorException("getRandomAdService " + code + " " + errorMessage));
                    // The auth_token header is read from the request that produced this response
                    // and passed on to handleAuthError. It is null when that request carried no
                    // such header.
                    String authToken = resp.raw().request().headers().get("auth_token");
                    // handleAuthError returns true when it has taken the error: either a 401 while
                    // a user is stored, which posts a sticky logout event, or a null context.
                    // Nothing else happens here in that case. For example, a 401 with a stored
                    // user posts the event and skips showOptionsOnUiThread, while a 403 or a 500
                    // reaches it.
                    if (handleAuthError(code, "getRandomAdService", authToken, activity)) {
                    } else {
                        activity.showOptionsOnUiThread();
                    }
                }

            }

            @Override
            public void onFailure(Call<AdvertiseResponse> call, Throwable throwable) {
                // A thrown failure, such as no network or a timeout, never reaches
                // handleAuthError. It is logged, the fallback runs at once, and then the non-fatal
                // exception is recorded with the throwable as its cause.
                Crashlytics.log(Log.ERROR, "AdvertiseProvider", "getRandomAdService " + throwable.getMessage());
                activity.showOptionsOnUiThread();
                Crashlytics.logException(new ApiFailureException("getRandomAdService " + throwable.getMessage(), throwable));
            }
        });
    }

    /**
     * Submits the chosen quizlet option to the given url. Success hands the whole
     * ChanceSummaryResponse to onChanceSummary. A non-auth HTTP error passes the reason phrase to
     * onError, while a thrown failure passes the fixed string NETWORK_ERROR, so onError receives
     * both kinds of text.
     */
    public static void sendQuizlet(final QuizletActivity activity, String option, String url) {
        ApiService service = ApiFactory.getAuthService(activity);

        if (service == null) {
            return;
        }

        Call<ChanceSummaryResponse> call = service.submitQuizletAnswer(option, url);
        call.enqueue(new Callback<ChanceSummaryResponse>() {
            @Override
            public void onResponse(Call<ChanceSummaryResponse> call, Response<ChanceSummaryResponse> resp) {
                if (resp.isSuccessful()) {
                    ChanceSummaryResponse response = resp.body();
                    activity.onChanceSummary(response);
                } else {
                    // Error response received.
                    int code = resp.code();
                    String errorMessage = resp.message();
                    Crashlytics.log(Log.ERROR, "AdvertiseProvider", "sendQuizlet " + code + " " + errorMessage);
                    Crashlytics.logException(new ApiErrorException("sendQuizlet " + code + " " + errorMessage));
                    String authToken = resp.raw().request().headers().get("auth_token");
                    if (handleAuthError(code, "sendQuizlet", authToken, activity)) {
                    } else {
                        activity.onError(errorMessage);
                    }
                }
            }

            @Override
            public void onFailure(Call<ChanceSummaryResponse> call, Throwable throwable) {
                Crashlytics.log(Log.ERROR, "AdvertiseProvider", "sendQuizlet " + throwable.getMessage());
                activity.onError("NETWORK_ERROR");
                Crashlytics.logException(new ApiFailureException("sendQuizlet " + throwable.getMessage(), throwable));
            }
        });
    }

    /**
     * Sends one survey answer for a question, with the same three-way split as sendQuizlet.
     * Success goes to onSurveyResponse. A non-auth HTTP error sends the reason phrase to
     * onSurveyError, and a thrown failure sends NETWORK_ERROR to onSurveyError.
     */
    public static void submitSurvey(final SurveyActivity activity, String questionId, String answer) {
        ApiService service = ApiFactory.getAuthService(activity);

        if (service == null) {
            return;
        }

        Call<ChanceSummaryResponse> call = service.submitSurvey(questionId, answer);
        call.enqueue(new Callback<ChanceSummaryResponse>() {
            @Override
            public void onResponse(Call<ChanceSummaryResponse> call, Response<ChanceSummaryResponse> resp) {
                if (resp.isSuccessful()) {
                    ChanceSummaryResponse response = resp.body();
                    activity.onSurveyResponse(response);
                } else {
                    // Error response received.
                    int code = resp.code();
                    String errorMessage = resp.message();
                    // The log label and the auth type here are sendSurvey rather than the method
                    // name, so reports for this request carry that label.
                    Crashlytics.log(Log.ERROR, "AdvertiseProvider", "sendSurvey " + code + " " + errorMessage);
                    Crashlytics.logException(new ApiErrorException("sendSurvey " + code + " " + errorMessage));
                    String authToken = resp.raw().request().headers().get("auth_token");
                    if (handleAuthError(code, "sendSurvey", authToken, activity)) {
                    } else {
                        activity.onSurveyError(errorMessage);
                    }
                }
            }

            @Override
            public void onFailure(Call<ChanceSummaryResponse> call, Throwable throwable) {
                Crashlytics.log(Log.ERROR, "AdvertiseProvider", "sendSurvey " + throwable.getMessage());
                activity.onSurveyError("NETWORK_ERROR");
                Crashlytics.logException(new ApiFailureException("sendSurvey " + throwable.getMessage(), throwable));
            }
        });
    }

    /**
     * Records a view of the ad with the given id. Success goes to onOptOutResponse. A non-auth
     * HTTP error and a thrown failure both go to startOptOut, so the screen moves on whether or
     * not the view was recorded.
     */
    public static void register(final CampaignActivity activity, String adId) {
        ApiService service = ApiFactory.getAuthService(activity);

        if (service == null) {
            return;
        }

        Call<ChanceSummaryResponse> call = service.registerAdView(adId);
        call.enqueue(new Callback<ChanceSummaryResponse>() {
            @Override
            public void onResponse(Call<ChanceSummaryResponse> call, Response<ChanceSummaryResponse> resp) {
                if (resp.isSuccessful()) {
                    ChanceSummaryResponse response = resp.body();
                    activity.onOptOutResponse(response);
                } else {
                    // Error response received.
                    int code = resp.code();
                    String errorMessage = resp.message();
                    Crashlytics.log(Log.ERROR, "AdvertiseProvider", "registerView " + code + " " + errorMessage);
                    Crashlytics.logException(new ApiErrorException("registerView " + code + " " + errorMessage));
                    String authToken = resp.raw().request().headers().get("auth_token");
                    // handleAuthError uses its type string as the Crashlytics tag and as the
                    // BusEvent payload. Each method here passes a label chosen separately from its
                    // log message; this one is registerView service.
                    if (handleAuthError(code, "registerView service", authToken, activity)) {
                    } else {
                        activity.startOptOut();
                    }
                }
            }

            @Override
            public void onFailure(Call<ChanceSummaryResponse> call, Throwable throwable) {
                Crashlytics.log(Log.ERROR, "AdvertiseProvider", "registerView service " + throwable.getMessage());
                Crashlytics.logException(new ApiFailureException("registerView " + throwable.getMessage(), throwable));
                activity.startOptOut();
            }
        });

    }

    /**
     * Requests a call back with the given payload. Success goes to onOptInResponse, and every
     * failure that is not an auth error goes to startOptIn. saveCoupon, startDrive,
     * logShare, startDownload and shareToWhatsApp follow this same mapping with a different
     * service call.
     */
    public static void callMe(final CampaignActivity activity, String obj) {
        ApiService service = ApiFactory.getAuthService(activity);

        if (service == null) {
            return;
        }

        Call<ChanceSummaryResponse> call = service.requestCallMe(obj);
        call.enqueue(new Callback<ChanceSummaryResponse>() {
            @Override
            public void onResponse(Call<ChanceSummaryResponse> call, Response<ChanceSummaryResponse> resp) {
                if (resp.isSuccessful()) {
                    ChanceSummaryResponse response = resp.body();
                    activity.onOptInResponse(response);
                } else {
                    // Error response received.
                    int code = resp.code();
                    String errorMessage = resp.message();
                    Crashlytics.log(Log.ERROR, "AdvertiseProvider", "callMe " + code + " " + errorMessage);
                    Crashlytics.logException(new ApiErrorException("callMe " + code + " " + errorMessage));
                    String authToken = resp.raw().request().headers().get("auth_token");
                    // A handled auth error posts a BusEvent whose payload is callMeFailure
                    // service, which differs from the callMe label in the log lines.
                    if (handleAuthError(code, "callMeFailure service", authToken, activity)) {
                    } else {
                        activity.startOptIn();
                    }
                }
            }

            @Override
            public void onFailure(Call<ChanceSummaryResponse> call, Throwable throwable) {
                Crashlytics.log(Log.ERROR, "AdvertiseProvider", "callMe service " + throwable.getMessage());
                Crashlytics.logException(new ApiFailureException("callMe " + throwable.getMessage(), throwable));
                activity.startOptIn();
            }
        });
    }

    public static void saveCoupon(final CampaignActivity activity, String obj) {
        ApiService service = ApiFactory.getAuthService(activity);

        if (service == null) {
            return;
        }

        Call<ChanceSummaryResponse> postFbCall = service.saveCoupon(obj);
        postFbCall.enqueue(new Callback<ChanceSummaryResponse>() {
            @Override
            public void onResponse(Call<ChanceSummaryResponse> call, Response<ChanceSummaryResponse> resp) {
                if (resp.isSuccessful()) {
                    ChanceSummaryResponse response = resp.body();
                    activity.onOptInResponse(response);
                } else {
                    // Error response received.
                    int code = resp.code();
                    String errorMessage = resp.message();
                    Crashlytics.log(Log.ERROR, "AdvertiseProvider", "saveCoupon " + code + " " + errorMessage);
                    Crashlytics.logException(new ApiErrorException("saveCoupon " + code + " " + errorMessage));
                    String authToken = resp.raw().request().headers().get("auth_token");
                    if (handleAuthError(code, "saveCoupon service", authToken, activity)) {
                    } else {
                        activity.startOptIn();
                    }
                }
            }

            @Override
            public void onFailure(Call<ChanceSummaryResponse> call, Throwable throwable) {
                Crashlytics.log(Log.ERROR, "AdvertiseProvider", "saveCoupon service " + throwable.getMessage());
                Crashlytics.logException(new ApiFailureException("saveCoupon " + throwable.getMessage(), throwable));
                activity.startOptIn();
            }
        });

    }

    /**
     * Saves an event with the given payload and sends success to onOptInResponse. Unlike the
     * methods listed on callMe, an HTTP error here is reported through handleError with both the
     * status code and the message parsed from the error body. A thrown failure still falls back to
     * startOptIn.
     */
    public static void saveEvent(final CampaignActivity activity, String obj) {
        ApiService service = ApiFactory.getAuthService(activity);

        if (service == null) {
            return;
        }

        Call<ChanceSummaryResponse> postFbCall = service.saveEvent(obj);
        postFbCall.enqueue(new Callback<ChanceSummaryResponse>() {
            @Override
            public void onResponse(Call<ChanceSummaryResponse> call, Response<ChanceSummaryResponse> resp) {
                if (resp.isSuccessful()) {
                    ChanceSummaryResponse response = resp.body();
                    activity.onOptInResponse(response);
                } else {
                    // Error response received.
                    int code = resp.code();
                    // extractErrorMessage reads and parses the error body, which consumes it. It
                    // returns an empty string when there is no body or it cannot be parsed, so
                    // errorMessage can be empty even for a 500 that other methods would log with a
                    // reason phrase.
                    String errorMessage = extractErrorMessage(resp);
                    Crashlytics.log(Log.ERROR, "AdvertiseProvider", "set reminder "  + code + " " + errorMessage);
                    Crashlytics.logException(new ApiErrorException("set reminder "  + code + " " + errorMessage));
                    String authToken = resp.raw().request().headers().get("auth_token");
                    if (handleAuthError(code, "set reminder service", authToken, activity)) {
                    } else {
                        // handleError receives the raw status code along with the server's
                        // message, so the activity can react per status.
                        activity.handleError(code, errorMessage);
                    }
                }
            }

            @Override
            public void onFailure(Call<ChanceSummaryResponse> call, Throwable throwable) {
                Crashlytics.log(Log.ERROR, "AdvertiseProvider", "set reminder service " + throwable.getMessage());
                Crashlytics.logException(new ApiFailureException("set reminder "  + throwable.getMessage(), throwable));
                activity.startOptIn();
            }
        });

    }

    /**
     * Logs and the auth type here use the driveCampaign label.
     */
    public static void startDrive(final CampaignActivity activity, String obj) {
        ApiService service = ApiFactory.getAuthService(activity);

        if (service == null) {
            return;
        }

        Call<ChanceSummaryResponse> postFbCall = service.driveCampaign(obj);
        postFbCall.enqueue(new Callback<ChanceSummaryResponse>() {
            @Override
            public void onResponse(Call<ChanceSummaryResponse> call, Response<ChanceSummaryResponse> resp) {
                if (resp.isSuccessful()) {
                    ChanceSummaryResponse response = resp.body();
                    activity.onOptInResponse(response);
                } else {
                    // Error response received.
                    int code = resp.code();
                    String errorMessage = resp.message();
                    Crashlytics.log(Log.ERROR, "AdvertiseProvider", "driveCampaign " + code + " " + errorMessage);
                    Crashlytics.logException(new ApiErrorException("driveCampaign " + code + " " + errorMessage));
                    String authToken = resp.raw().request().headers().get("auth_token");
                    if (handleAuthError(code, "driveCampaign service", authToken, activity)) {
                    } else {
                        activity.startOptIn();
                    }
                }
            }

            @Override
            public void onFailure(Call<ChanceSummaryResponse> call, Throwable throwable) {
                Crashlytics.log(Log.ERROR, "AdvertiseProvider", "driveCampaign service " + throwable.getMessage());
                Crashlytics.logException(new ApiFailureException("driveCampaign "  + throwable.getMessage(), throwable));
                activity.startOptIn();
            }
        });

    }

    /**
     * Sends the payload together with the like and comment strings in one submitFacebookCampaign
     * request. Logs and the auth type use the postFbService label.
     */
    public static void logShare(final CampaignActivity activity, String obj, String like, String comment) {
        ApiService service = ApiFactory.getAuthService(activity);

        if (service == null) {
            return;
        }

        Call<ChanceSummaryResponse> postFbCall = service.submitFacebookCampaign(obj, like, comment);
        postFbCall.enqueue(new Callback<ChanceSummaryResponse>() {
            @Override
            public void onResponse(Call<ChanceSummaryResponse> call, Response<ChanceSummaryResponse> resp) {
                if (resp.isSuccessful()) {
                    ChanceSummaryResponse response = resp.body();
                    activity.onOptInResponse(response);
                } else {
                    // Error response received.
                    int code = resp.code();
                    String errorMessage = resp.message();
                    Crashlytics.log(Log.ERROR, "AdvertiseProvider", "postFbService " + code + " " + errorMessage);
                    Crashlytics.logException(new ApiErrorException("postFbService " + code + " " + errorMessage));
                    String authToken = resp.raw().request().headers().get("auth_token");
                    if (handleAuthError(code, "postFbService service", authToken, activity)) {
                    } else {
                        activity.startOptIn();
                    }
                }
            }

            @Override
            public void onFailure(Call<ChanceSummaryResponse> call, Throwable throwable) {
                Crashlytics.log(Log.ERROR, "AdvertiseProvider", "postFbService service " + throwable.getMessage());
                Crashlytics.logException(new ApiFailureException("postFbService " + throwable.getMessage(), throwable));
                activity.startOptIn();
            }
        });

    }

    /**
     * Logs and the auth type use the downloadApp label. The request is built by requestDownloadApp
     * from the single payload string.
     */
    public static void startDownload(final CampaignActivity activity, String obj) {
        ApiService service = ApiFactory.getAuthService(activity);

        if (service == null) {
            return;
        }

        Call<ChanceSummaryResponse> postFbCall = service.requestDownloadApp(obj);
        postFbCall.enqueue(new Callback<ChanceSummaryResponse>() {
            @Override
            public void onResponse(Call<ChanceSummaryResponse> call, Response<ChanceSummaryResponse> resp) {
                if (resp.isSuccessful()) {
                    ChanceSummaryResponse response = resp.body();
                    activity.onOptInResponse(response);
                } else {
                    // Error response received.
                    int code = resp.code();
                    String errorMessage = resp.message();
                    Crashlytics.log(Log.ERROR, "AdvertiseProvider", "downloadApp " + code + " " + errorMessage);
                    Crashlytics.logException(new ApiErrorException("downloadApp " + code + " " + errorMessage));
                    String authToken = resp.raw().request().headers().get("auth_token");
                    if (handleAuthError(code, "downloadApp service", authToken, activity)) {
                    } else {
                        activity.startOptIn();
                    }
                }
            }

            @Override
            public void onFailure(Call<ChanceSummaryResponse> call, Throwable throwable) {
                Crashlytics.log(Log.ERROR, "AdvertiseProvider", "downloadApp service " + throwable.getMessage());
                Crashlytics.logException(new ApiFailureException("downloadApp " + throwable.getMessage(), throwable));
                activity.startOptIn();
            }
        });

    }

    /**
     * Asks the server to replace the current ad and ignores the response body. A success logs a
     * debug line and calls resumeCampaign, and so do a non-auth HTTP error and a thrown failure.
     * The campaign therefore resumes on every outcome except an auth error taken by
     * handleAuthError, or a null service, which returns before any request.
     */
    public static void replaceAd(final CampaignActivity activity, String obj) {
        ApiService service = ApiFactory.getAuthService(activity);

        if (service == null) {
            return;
        }

        Call<ChanceSummaryResponse> postFbCall = service.replaceAd(obj);
        postFbCall.enqueue(new Callback<ChanceSummaryResponse>() {
            @Override
            public void onResponse(Call<ChanceSummaryResponse> call, Response<ChanceSummaryResponse> resp) {
                if (resp.isSuccessful()) {
                    Crashlytics.log(Log.DEBUG, "AdvertiseProvider", "Replace Success");
                    activity.resumeCampaign();
                } else {
                    // Error response received.
                    int code = resp.code();
                    String errorMessage = resp.message();
                    Crashlytics.log(Log.ERROR, "AdvertiseProvider", "replace " + code + " " + errorMessage);
                    Crashlytics.logException(new ApiErrorException("replace " + code + " " + errorMessage));
                    String authToken = resp.raw().request().headers().get("auth_token");
                    if (handleAuthError(code, "replace ad service", authToken, activity)) {
                    } else {
                        // An error still resumes the campaign; only the Crashlytics records tell a
                        // failed replace from a good one.
                        activity.resumeCampaign();
                    }
                }
            }

            @Override
            public void onFailure(Call<ChanceSummaryResponse> call, Throwable throwable) {
                Crashlytics.log(Log.ERROR, "AdvertiseProvider", "replace service " + throwable.getMessage());
                Crashlytics.logException(new ApiFailureException("replace " + throwable.getMessage(), throwable));
                activity.resumeCampaign();
            }
        });

    }

    /**
     * Shares through WhatsApp with the given payload. Logs and the auth type use the
     * whatsAppCampaign label.
     */
    public static void shareToWhatsApp(final CampaignActivity activity, String obj) {
        ApiService service = ApiFactory.getAuthService(activity);

        if (service == null) {
            return;
        }

        Call<ChanceSummaryResponse> postFbCall = service.shareWhatsapp(obj);
        postFbCall.enqueue(new Callback<ChanceSummaryResponse>() {
            @Override
            public void onResponse(Call<ChanceSummaryResponse> call, Response<ChanceSummaryResponse> resp) {
                if (resp.isSuccessful()) {
                    ChanceSummaryResponse response = resp.body();
                    activity.onOptInResponse(response);
                } else {
                    // Error response received.
                    int code = resp.code();
                    String errorMessage = resp.message();
                    Crashlytics.log(Log.ERROR, "AdvertiseProvider", "whatsAppCampaign " + code + " " + errorMessage);
                    Crashlytics.logException(new ApiErrorException("whatsAppCampaign " + code + " " + errorMessage));
                    String authToken = resp.raw().request().headers().get("auth_token");
                    if (handleAuthError(code, "whatsAppCampaign service", authToken, activity)) {
                    } else {
                        activity.startOptIn();
                    }
                }
            }

            @Override
            public void onFailure(Call<ChanceSummaryResponse> call, Throwable throwable) {
                Crashlytics.log(Log.ERROR, "AdvertiseProvider", "whatsAppCampaign service " + throwable.getMessage());
                Crashlytics.logException(new ApiFailureException("whatsAppCampaign " + throwable.getMessage(), throwable));
                activity.startOptIn();
            }
        });

    }
}
