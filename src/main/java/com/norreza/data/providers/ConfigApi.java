/*
 * Loads app-wide configuration, help learnings and deal preferences from the server and hands each
 * result to the screen that asked. The config request uses the public service and so never
 * consults handleAuthError. The learnings and preference requests use the authenticated service
 * and offer HTTP errors to handleAuthError before falling back. Preference results are routed by
 * the activity's runtime type through applyPreferences and resetPreferences, so one fetch method
 * serves both deal screens.
 */
package com.norreza.data.providers;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.norreza.api.ApiFactory;
import com.norreza.api.ApiService;
import com.norreza.data.entities.Preference;
import com.norreza.data.responses.ConfigResponse;
import com.norreza.data.responses.LearningsResponse;
import com.norreza.data.responses.PreferenceResponse;
import com.norreza.exception.chained.ApiErrorException;
import com.norreza.exception.chained.ApiFailureException;
import com.norreza.ui.activities.BaseActivity;
import com.norreza.ui.activities.DealFilterActivity;
import com.norreza.ui.activities.DealPrefActivity;
import com.norreza.ui.activities.HelpActivity;
import com.norreza.ui.activities.SplashActivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Calls for config APIs
 * Used for:
 * 1. All configurations
 * 2. Preferences
 * 3. Learnings
 */

public class ConfigApi extends BaseProvider {
    /**
     * Fetches all configs for the splash screen through ApiFactory.getPublicService. Any HTTP
     * error, 401 included, reaches onConfigError, because this path has no auth check; a thrown
     * failure goes there too. A null service is logged and returns with no callback.
     */
    public static void fetchAllConfigs(final SplashActivity activity) {
        ApiService service = ApiFactory.getPublicService(activity);

        if (service == null) {
            Crashlytics.log(Log.ERROR, "AppConfigProvider", "Service is null");
            return;
        }

        Call<ConfigResponse> getConfigs = service.getAllConfigs();
        // The debug lines before enqueue and on response show how far the startup request got when
        // a later report is read.
        Crashlytics.log(Log.DEBUG, "AppConfigProvider", "Call Created");
        getConfigs.enqueue(new Callback<ConfigResponse>() {
            @Override
            public void onResponse(Call<ConfigResponse> call, Response<ConfigResponse> resp) {
                Crashlytics.log(Log.DEBUG, "AppConfigProvider", "Got Response");
                if (resp.isSuccessful()) {
                    ConfigResponse response = resp.body();
                    activity.onConfigResponse(response);
                } else {
                    // Error response received.
                    int code = resp.code();
                    String errorMessage = resp.message();
                    Crashlytics.log(Log.ERROR, "AppConfigProvider", "getAllConfigsService " + code + " " + errorMessage);
                    Crashlytics.logException(new ApiErrorException("getAllConfigsService " + code + " " + errorMessage));
                    activity.onConfigError();
                }
            }

            @Override
            public void onFailure(Call<ConfigResponse> call, Throwable throwable) {
                Crashlytics.log(Log.ERROR, "AppConfigProvider", "getAllConfigsService " + throwable.getMessage());
                Crashlytics.logException(new ApiFailureException("getAllConfigsService " + throwable.getMessage(), throwable));
                activity.onConfigError();
            }
        });

    }


    /**
     * Loads help learnings from the given url. Success goes to onLearningsResponse. An HTTP error
     * not taken by handleAuthError and a thrown failure both go to onLearningsError.
     */
    public static void getAllLearnings(final HelpActivity activity, String url) {
        ApiService service = ApiFactory.getAuthService(activity);

        if (service == null) {
            return;
        }

        Call<LearningsResponse> call = service.getLearnings(url);
        call.enqueue(new Callback<LearningsResponse>() {
            @Override
            public void onResponse(Call<LearningsResponse> call, Response<LearningsResponse> resp) {
                if (resp.isSuccessful()) {
                    LearningsResponse response = resp.body();
                    activity.onLearningsResponse(response);
                } else {
                    // Error response received.
                    int code = resp.code();
                    String errorMessage = resp.message();
                    Crashlytics.log(Log.ERROR, "AppConfigProvider", "getLearningService " + code + " " + errorMessage);
                    Crashlytics.logException(new ApiErrorException("getLearningService " + code + " " + errorMessage));
                    String authToken = resp.raw().request().headers().get("auth_token");
                    if (handleAuthError(code, "getLearningService service", authToken, activity)) {
                    } else {
                        activity.onLearningsError();
                    }
                }
            }

            @Override
            public void onFailure(Call<LearningsResponse> call, Throwable throwable) {
                Crashlytics.log(Log.ERROR, "AppConfigProvider", "getLearningService " + throwable.getMessage());
                Crashlytics.logException(new ApiFailureException("getLearningService " + throwable.getMessage(), throwable));
                activity.onLearningsError();
            }
        });
    }


    /**
     * Takes any BaseActivity so that both deal screens can share one fetch. The outcome is
     * dispatched by applyPreferences or resetPreferences below.
     */
    public static void fetchPreferences(final BaseActivity activity, String url) {
        ApiService service = ApiFactory.getAuthService(activity);

        if (service == null) {
            return;
        }

        Call<PreferenceResponse> call = service.getPreferences(url);
        call.enqueue(new Callback<PreferenceResponse>() {
            @Override
            public void onResponse(Call<PreferenceResponse> call, Response<PreferenceResponse> resp) {
                if (resp.isSuccessful()) {
                    PreferenceResponse response = resp.body();
                    // Reads result.getPreferences() from the body, so a success response must
                    // carry a result object.
                    applyPreferences(activity, response.result.getPreferences());
                } else {
                    // Error response received.
                    int code = resp.code();
                    String errorMessage = resp.message();
                    Crashlytics.log(Log.ERROR, "AppConfigProvider", "getPreferencesService " + code + " " + errorMessage);
                    Crashlytics.logException(new ApiErrorException("getPreferencesService " + code + " " + errorMessage));
                    String authToken = resp.raw().request().headers().get("auth_token");
                    if (handleAuthError(code, "getPreferencesService service", authToken, activity)) {
                    } else {
                        // A non-auth error and a thrown failure both end in onPreferencesError on
                        // the matching deal screen.
                        resetPreferences(activity);
                    }
                }
            }

            @Override
            public void onFailure(Call<PreferenceResponse> call, Throwable throwable) {
                Crashlytics.log(Log.ERROR, "AppConfigProvider", "getPreferencesService " + throwable.getMessage());
                Crashlytics.logException(new ApiFailureException("getPreferencesService " + throwable.getMessage(), throwable));
                resetPreferences(activity);
            }
        });

    }

    private static void applyPreferences(BaseActivity activity, List<Preference> preferences) {
        // Dispatches by runtime type: a DealPrefActivity or DealFilterActivity gets
        // onPreferencesLoaded. Any other activity gets nothing, so the fetched list is dropped.
        if (activity instanceof DealPrefActivity) {
            ((DealPrefActivity) activity).onPreferencesLoaded(preferences);
        } else if (activity instanceof DealFilterActivity) {
            ((DealFilterActivity) activity).onPreferencesLoaded(preferences);
        }
    }

    private static void resetPreferences(BaseActivity activity) {
        // Same dispatch for the error case: only the two deal screens receive onPreferencesError,
        // and a fetch from any other activity ends silently.
        if (activity instanceof DealPrefActivity) {
            ((DealPrefActivity) activity).onPreferencesError();
        } else if (activity instanceof DealFilterActivity) {
            ((DealFilterActivity) activity).onPreferencesError();
        }

    }
}
