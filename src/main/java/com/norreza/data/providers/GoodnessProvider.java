/*
 * Issues authenticated Retrofit requests for preference lists, story lists, story pages, author
 * data and like state, and hands each outcome back to the screen that asked for it. Every method
 * gets a service from ApiFactory.getAuthService, returns without sending anything when that is
 * null, and enqueues one asynchronous call whose anonymous Callback routes the result. Error
 * responses are recorded with Crashlytics, though several methods first stop on 304. The code and
 * the sent auth_token header then go to the inherited handleAuthError, and the screen gets an
 * error callback only when that returns false. Transport failures reach the screen as code 0 or as
 * the throwable's message.
 */
package com.norreza.data.providers;

import android.app.Activity;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.norreza.exception.chained.ApiErrorException;
import com.norreza.exception.chained.ApiFailureException;
import com.norreza.data.entities.Author;
import com.norreza.data.entities.Goodness;
import com.norreza.data.entities.GoodnessPreference;
import com.norreza.data.entities.GoodnessStory;
import com.norreza.data.entities.SavedGoodnessPreference;
import com.norreza.api.ApiFactory;
import com.norreza.api.ApiService;
import com.norreza.ui.activities.AuthorProfileActivity;
import com.norreza.ui.activities.GoodnessPreferenceActivity;
import com.norreza.ui.activities.GoodnessStoriesActivity;
import com.norreza.ui.activities.GoodnessStoryContentActivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds only static request methods; the activity passed in is captured by the callback and is the
 * sole receiver of results.
 */
public class GoodnessProvider extends BaseProvider {
    /**
     * Loads the full preference list. The result goes to onPreferencesFetched on a
     * GoodnessPreferenceActivity or to savePreferences on a GoodnessStoryContentActivity, and any
     * other Activity gets no callback at all.
     */
    public static void fetchGoodnessPreferences(final Activity activity) {
        ApiService apiService = ApiFactory.getAuthService(activity);
        // With no service the request is never sent and no callback of any kind fires.
        if (apiService == null) {
            return;
        }
        apiService.getAllGoodnessPreferences().enqueue(new Callback<List<GoodnessPreference>>() {
            @Override
            public void onResponse(Call<List<GoodnessPreference>> call, Response<List<GoodnessPreference>> response) {
                if (response.isSuccessful()) {
                    List<GoodnessPreference> preferences = response.body();
                    if (activity instanceof GoodnessPreferenceActivity) {
                        ((GoodnessPreferenceActivity) activity).onPreferencesFetched(preferences);
                    } else if (activity instanceof GoodnessStoryContentActivity) {
                        ((GoodnessStoryContentActivity) activity).savePreferences(preferences);
                    }
                } else {
                    int code = response.code();
                    // 304: nothing changed since the last fetch
                    if (304 == code) {
                        // Returns before logging and before any screen callback, so a 304 leaves
                        // the screen with no reply.
                        return;
                    }
                    // message() is the HTTP reason phrase from the status line, not the response
                    // body.
                    String errBody = response.message();

                    Crashlytics.log(Log.ERROR, "GoodnessProvider", "GoodnessPreferencesResponse " + code + " " + errBody);
                    Crashlytics.logException(new ApiErrorException("GoodnessPreferencesResponse " + code + " " + errBody));

                    // Reads the token from the request that was actually sent, so handleAuthError
                    // sees the credentials that produced this status.
                    String token = response.raw().request().headers().get("auth_token");
                    // A true result skips the screen error callback below. For example, if
                    // handleAuthError returns false for a 500, the screen receives
                    // onFetchFailure(500).
                    boolean isAuthError = handleAuthError(code, "GoodnessPreferencesResponse", token, activity);
                    if (!isAuthError) {
                        if (activity instanceof GoodnessPreferenceActivity) {
                            ((GoodnessPreferenceActivity) activity).onFetchFailure(code);
                        } else if (activity instanceof GoodnessStoryContentActivity) {
                            ((GoodnessStoryContentActivity) activity).onPreferencesFetchFailure(code);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<List<GoodnessPreference>> call, Throwable t) {
                // Code 0 marks a transport failure, which has no HTTP status; the screen is told
                // before the Crashlytics records are written.
                if (activity instanceof GoodnessPreferenceActivity) {
                    ((GoodnessPreferenceActivity) activity).onFetchFailure(0);
                } else if (activity instanceof GoodnessStoryContentActivity) {
                    ((GoodnessStoryContentActivity) activity).onPreferencesFetchFailure(0);
                }

                Crashlytics.log(Log.ERROR, "GoodnessProvider", "GoodnessPreferencesResponse " + t.getMessage());
                Crashlytics.logException(new ApiFailureException("GoodnessPreferencesResponse " + t.getMessage(), t));
            }
        });
    }


    /**
     * Conditional variant: passes the caller's stored Last-Modified and ETag values to
     * getGoodnessPreferences and reports only to a GoodnessPreferenceActivity.
     */
    public static void fetchGoodnessPreferencesConditional(final GoodnessPreferenceActivity activity, String lastModified, String eTag) {
        ApiService apiService = ApiFactory.getAuthService(activity);
        if (apiService == null) {
            return;
        }
        apiService.getGoodnessPreferences(lastModified, eTag).enqueue(new Callback<List<GoodnessPreference>>() {
            @Override
            public void onResponse(Call<List<GoodnessPreference>> call, Response<List<GoodnessPreference>> response) {
                if (response.isSuccessful()) {
                    // The new Last-Modified and ETag headers are handed back with the list so the
                    // caller can send them on the next request; either is null if the server omits
                    // that header.
                    String lastModified = response.headers().get("Last-Modified");
                    String eTag = response.headers().get("ETag");
                    List<GoodnessPreference> preferences = response.body();
                    activity.onFetchSuccess(preferences, lastModified, eTag);
                } else {
                    int code = response.code();
                    // Unlike the unconditional fetch, a 304 reaches the screen as
                    // onFetchFailure(304), which bypasses logging and auth handling, so the screen
                    // can tell it apart from 0 and other statuses.
                    if (304 == code) {
                        activity.onFetchFailure(code);
                        return;
                    }
                    String errBody = response.message();

                    Crashlytics.log(Log.ERROR, "GoodnessProvider", "GoodnessPreferencesResponse " + code + " " + errBody);
                    Crashlytics.logException(new ApiErrorException("GoodnessPreferencesResponse " + code + " " + errBody));

                    String token = response.raw().request().headers().get("auth_token");
                    boolean isAuthError = handleAuthError(code, "GoodnessPreferencesResponse", token, activity);
                    if (!isAuthError) {
                        activity.onFetchFailure(code);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<GoodnessPreference>> call, Throwable t) {
                // Code 0 stands for a failure with no HTTP status.
                activity.onFetchFailure(0);
                Crashlytics.log(Log.ERROR, "GoodnessProvider", "GoodnessPreferencesResponse " + t.getMessage());
                Crashlytics.logException(new ApiFailureException("GoodnessPreferencesResponse " + t.getMessage(), t));
            }
        });
    }

    /**
     * Sends the chosen preference ids in one call; the outcome goes to onSaveSuccess or
     * onSaveFailure on the same activity.
     */
    public static void updateGoodnessPreferences(final GoodnessPreferenceActivity activity, List<String> selectedIds) {
        ApiService apiService = ApiFactory.getAuthService(activity);
        if (apiService == null) {
            return;
        }
        // Copies the list into an array for the service method. An empty list sends an empty
        // array, and a null list throws here before anything is enqueued.
        String[] ids = selectedIds.toArray(new String[selectedIds.size()]);
        apiService.saveGoodnessPreferences(ids).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    activity.onSaveSuccess();
                } else {
                    int code = response.code();
                    // The text passed to onSaveFailure comes from extractErrorMessage rather than
                    // the reason phrase. There is no 304 branch, so every non-2xx status is
                    // logged.
                    String errorBody = extractErrorMessage(response);

                    Crashlytics.log(Log.ERROR, "GoodnessProvider", "updateGoodnessPreference service" + code + " " + errorBody);
                    Crashlytics.logException(new ApiErrorException("updateProfile " + code + " " + errorBody));

                    String token = response.raw().request().headers().get("auth_token");
                    boolean isAuthError = handleAuthError(code, "updateGoodnessPreference service", token, activity);
                    if (!isAuthError) {
                        activity.onSaveFailure(errorBody);
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // The throwable's message, which may be null, becomes the failure text.
                activity.onSaveFailure(t.getMessage());
                Crashlytics.log(Log.ERROR, "GoodnessProvider", "updateGoodnessPreference service" + t.getMessage());
                Crashlytics.logException(new ApiFailureException("updateGoodnessPreference " + t.getMessage(), t));
            }
        });
    }

    /**
     * Fetches the preferences this user has saved and returns them through onSavedPreferences;
     * errors go to createWinsBadge as the status code, or as 0 for a transport failure.
     */
    public static void fetchSavedGoodnessPreferences(final GoodnessStoriesActivity activity) {
        ApiService apiService = ApiFactory.getAuthService(activity);
        if (apiService == null) {
            return;
        }
        apiService.getUserGoodnessPreferences().enqueue(new Callback<List<SavedGoodnessPreference>>() {
            @Override
            public void onResponse(Call<List<SavedGoodnessPreference>> call, Response<List<SavedGoodnessPreference>> response) {
                if (response.isSuccessful()) {
                    List<SavedGoodnessPreference> preferences = response.body();
                    activity.onSavedPreferences(preferences);
                } else {
                    int code = response.code();
                    if (304 == code) {
                        // A 304 ends the call silently, with no log and no callback.
                        return;
                    }
                    String errBody = response.message();

                    Crashlytics.log(Log.ERROR, "GoodnessProvider", "GoodnessPreferenceResponse " + code + " " + errBody);
                    Crashlytics.logException(new ApiErrorException("GoodnessPreferenceResponse " + code + " " + errBody));

                    String token = response.raw().request().headers().get("auth_token");
                    boolean isAuthError = handleAuthError(code, "getGoodnessPreference", token, activity);
                    if (!isAuthError) {
                        activity.createWinsBadge(code);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<SavedGoodnessPreference>> call, Throwable t) {
                activity.createWinsBadge(0);
                Crashlytics.log(Log.ERROR, "GoodnessProvider", "getGoodnessPreference " + t.getMessage());
                Crashlytics.logException(new ApiFailureException("getGoodnessPreference " + t.getMessage(), t));
            }
        });
    }


    /**
     * Loads one page of stories for a filter; page is forwarded as the string given.
     */
    public static void fetchGoodnessStories(final GoodnessStoriesActivity activity, String filter, String page, List<String> preferenceIds) {
        ApiService apiService = ApiFactory.getAuthService(activity);
        if (apiService == null) {
            return;
        }
        Call<List<GoodnessStory>> call;
        // A null or empty id list selects getGoodnessStoriesByFilter, so no id parameter is sent.
        // For example, ids [a, b] become getGoodnessStories(filter, page, {a, b}).
        if (preferenceIds != null && !preferenceIds.isEmpty()) {
            String[] idArray = preferenceIds.toArray(new String[preferenceIds.size()]);
            call = apiService.getGoodnessStories(filter, page, idArray);
        } else {
            call = apiService.getGoodnessStoriesByFilter(filter, page);
        }
        call.enqueue(new Callback<List<GoodnessStory>>() {
            @Override
            public void onResponse(Call<List<GoodnessStory>> call, Response<List<GoodnessStory>> response) {
                if (response.isSuccessful()) {
                    List<GoodnessStory> storyList = response.body();
                    activity.onStoriesLoaded(storyList);
                } else {
                    int code = response.code();
                    if (304 == code) {
                        return;
                    }
                    String errBody = response.message();

                    // This branch writes only a log line and records no exception with
                    // Crashlytics, unlike the other error branches.
                    Crashlytics.log(Log.ERROR, "GoodnessProvider", "GoodnessPreferenceStoriesResponse " + code + " " + errBody);
                    String token = response.raw().request().headers().get("auth_token");
                    boolean isAuthError = handleAuthError(code, "getGoodnessPreferenceStories", token, activity);
                    if (!isAuthError) {
                        // Failures are reported as a status code; 0 is used by onFailure for
                        // transport errors.
                        activity.onHomeFailureCount(code);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<GoodnessStory>> call, Throwable t) {
                activity.onHomeFailureCount(0);
                Crashlytics.log(Log.ERROR, "GoodnessProvider", "getGoodnessPreferenceStories " + t.getMessage());
                Crashlytics.logException(new ApiFailureException("getGoodnessPreferenceStories " + t.getMessage(), t));
            }
        });
    }


    /**
     * Conditional page fetch: the caller's stored Last-Modified and ETag values go to
     * getGoodnessContentCached along with the story id and page.
     */
    public static void fetchGoodnessStoryContent(final GoodnessStoryContentActivity activity,
                                                 String lastModified, String eTag,
                                                 String storyId, String page) {
        ApiService apiService = ApiFactory.getAuthService(activity);
        if (apiService == null) {
            return;
        }
        Call<List<Goodness>> call = apiService.getGoodnessContentCached(lastModified, eTag, storyId, page);
        call.enqueue(new Callback<List<Goodness>>() {
            @Override
            public void onResponse(Call<List<Goodness>> call, Response<List<Goodness>> response) {
                if (response.isSuccessful()) {
                    String goodnessLastModified = response.headers().get("Last-Modified");
                    String goodnessEtag = response.headers().get("ETag");
                    List<Goodness> goodnessList = response.body();
                    // The response's Last-Modified and ETag headers are handed back with the items
                    // so the next call can reuse them.
                    activity.onPagesFetchSuccess(goodnessList, goodnessLastModified, goodnessEtag);
                } else {
                    int code = response.code();
                    // Here a 304 goes to createWinsBadge, the same callback that receives other
                    // error codes, while logging and auth handling are skipped.
                    if (304 == code) {
                        activity.createWinsBadge(code);
                        return;
                    }
                    String errBody = response.message();

                    Crashlytics.log(Log.ERROR, "GoodnessProvider", "GoodnessStoryContentResponse " + code + " " + errBody);
                    Crashlytics.logException(new ApiErrorException("GoodnessStoryContentResponse " + code + " " + errBody));

                    String token = response.raw().request().headers().get("auth_token");
                    boolean isAuthError = handleAuthError(code, "getGoodnessStoryContent", token, activity);
                    if (!isAuthError) {
                        activity.createWinsBadge(code);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Goodness>> call, Throwable t) {
                activity.createWinsBadge(0);
                Crashlytics.log(Log.ERROR, "GoodnessProvider", "getGoodnessStoryContent " + t.getMessage());
                Crashlytics.logException(new ApiFailureException("getGoodnessStoryContent " + t.getMessage(), t));
            }
        });
    }

    /**
     * Unconditional page fetch through getGoodnessContentPage; success goes to onPagesFetched with
     * no cache headers.
     */
    public static void fetchGoodnessStoryItems(final GoodnessStoryContentActivity activity,
                                                 String storyId,
                                                 String page) {
        ApiService apiService = ApiFactory.getAuthService(activity);
        if (apiService == null) {
            return;
        }
        Call<List<Goodness>> call = apiService.getGoodnessContentPage(storyId, page);
        call.enqueue(new Callback<List<Goodness>>() {
            @Override
            public void onResponse(Call<List<Goodness>> call, Response<List<Goodness>> response) {
                if (response.isSuccessful()) {
                    List<Goodness> goodnessList = response.body();
                    activity.onPagesFetched(goodnessList);
                } else {
                    int code = response.code();
                    // A 304 goes straight to createWinsBadge(304) without logging.
                    if (304 == code) {
                        activity.createWinsBadge(code);
                        return;
                    }
                    String errBody = response.message();

                    Crashlytics.log(Log.ERROR, "GoodnessProvider", "GoodnessStoryContentResponse " + code + " " + errBody);
                    Crashlytics.logException(new ApiErrorException("GoodnessStoryContentResponse " + code + " " + errBody));

                    String token = response.raw().request().headers().get("auth_token");
                    // Uses the same Crashlytics labels as fetchGoodnessStoryContent, so both page
                    // fetches appear under one name in the logs.
                    boolean isAuthError = handleAuthError(code, "getGoodnessStoryContent", token, activity);
                    if (!isAuthError) {
                        activity.createWinsBadge(code);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Goodness>> call, Throwable t) {
                activity.createWinsBadge(0);
                Crashlytics.log(Log.ERROR, "GoodnessProvider", "getGoodnessStoryContent " + t.getMessage());
                Crashlytics.logException(new ApiFailureException("getGoodnessStoryContent " + t.getMessage(), t));
            }
        });
    }

    /**
     * Loads one author's profile and returns it through showAuthor; errors reach onAuthorError as
     * the status code, or as 0.
     */
    public static void fetchAuthorDetails(final AuthorProfileActivity activity, String authorId) {
        ApiService apiService = ApiFactory.getAuthService(activity);
        if (apiService == null) {
            return;
        }
        apiService.getAuthorDetails(authorId).enqueue(new Callback<Author>() {
            @Override
            public void onResponse(Call<Author> call, Response<Author> response) {
                if (response.isSuccessful()) {
                    Author author = response.body();
                    activity.showAuthor(author);
                } else {
                    int code = response.code();
                    // A 304 is dropped with no log and no callback.
                    if (304 == code) {
                        return;
                    }
                    String errBody = response.message();

                    Crashlytics.log(Log.ERROR, "GoodnessProvider", "AuthorDetailsResponse " + code + " " + errBody);
                    Crashlytics.logException(new ApiErrorException("AuthorDetailsResponse " + code + " " + errBody));
                    
                    String token = response.raw().request().headers().get("auth_token");
                    boolean isAuthError = handleAuthError(code, "AuthorDetailsResponse", token, activity);
                    if (!isAuthError) {
                        activity.onAuthorError(code);
                    }
                }
            }

            @Override
            public void onFailure(Call<Author> call, Throwable t) {
                activity.onAuthorError(0);
                Crashlytics.log(Log.ERROR, "GoodnessProvider", "AuthorDetailsResponse " + t.getMessage());
                Crashlytics.logException(new ApiFailureException("AuthorDetailsResponse " + t.getMessage(), t));
            }
        });
    }

    /**
     * queryParams is forwarded as a single string to getAuthorStories; results go to
     * onStoriesLoaded and errors to onStoriesError.
     */
    public static void fetchAuthorStories(final AuthorProfileActivity activity, String authorId, String queryParams) {
        ApiService apiService = ApiFactory.getAuthService(activity);
        if (apiService == null) {
            return;
        }
        Call<List<GoodnessStory>> call = apiService.getAuthorStories(authorId, queryParams);
        call.enqueue(new Callback<List<GoodnessStory>>() {
            @Override
            public void onResponse(Call<List<GoodnessStory>> call, Response<List<GoodnessStory>> response) {
                if (response.isSuccessful()) {
                    List<GoodnessStory> storyList = response.body();
                    activity.onStoriesLoaded(storyList);
                } else {
                    int code = response.code();
                    if (304 == code) {
                        return;
                    }
                    String errBody = response.message();

                    Crashlytics.log(Log.ERROR, "GoodnessProvider", "AuthorStoriesResponse " + code + " " + errBody);
                    Crashlytics.logException(new ApiErrorException("AuthorStoriesResponse " + code + " " + errBody));
                    
                    String token = response.raw().request().headers().get("auth_token");
                    boolean isAuthError = handleAuthError(code, "AuthorStoriesResponse", token, activity);
                    if (!isAuthError) {
                        activity.onStoriesError(code);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<GoodnessStory>> call, Throwable t) {
                activity.onStoriesError(0);
                Crashlytics.log(Log.ERROR, "GoodnessProvider", "AuthorStoriesResponse " + t.getMessage());
                Crashlytics.logException(new ApiFailureException("AuthorStoriesResponse " + t.getMessage(), t));
            }
        });
    }

    /**
     * liked chooses the endpoint: true calls likeStory and false calls unlikeStory.
     */
    public static void updateStoryLikeStatus(final GoodnessStoryContentActivity activity, String storyId, final boolean liked) {
        ApiService service = ApiFactory.getAuthService(activity);
        if (service == null) {
            return;
        }
        Call<Void> call;
        if (liked) {
            call = service.likeStory(storyId);
        } else {
            call = service.unlikeStory(storyId);
        }

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    // The requested state is echoed to onUserLikeChanged, because the Void
                    // response carries no server value.
                    activity.onUserLikeChanged(liked);
                } else {
                    int code = response.code();
                    // The failure text comes from extractErrorMessage and goes to onError. There
                    // is no 304 branch, so every non-2xx status is logged.
                    String errorBody = extractErrorMessage(response);

                    Crashlytics.log(Log.ERROR, "GoodnessProvider", "updateGoodnessPreference service" + code + " " + errorBody);
                    Crashlytics.logException(new ApiErrorException("updateProfile " + code + " " + errorBody));

                    String token = response.raw().request().headers().get("auth_token");
                    boolean isAuthError = handleAuthError(code, "updateGoodnessPreference service", token, activity);
                    if (!isAuthError) {
                        activity.onError(errorBody);
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // The throwable's message reaches onError before the Crashlytics records are
                // written.
                activity.onError(t.getMessage());
                Crashlytics.log(Log.ERROR, "GoodnessProvider", "AuthorStoriesResponse " + t.getMessage());
                Crashlytics.logException(new ApiFailureException("AuthorStoriesResponse " + t.getMessage(), t));
            }
        });
    }

    /**
     * Fetches a story's like data as a GoodnessStory.Likes and hands it to onLikesLoaded.
     */
    public static void fetchStoryLikes(final GoodnessStoryContentActivity activity, String storyId) {
        ApiService apiService = ApiFactory.getAuthService(activity);
        if (apiService == null) {
            return;
        }
        Call<GoodnessStory.Likes> call = apiService.getStoryLikes(storyId);
        call.enqueue(new Callback<GoodnessStory.Likes>() {
            @Override
            public void onResponse(Call<GoodnessStory.Likes> call, Response<GoodnessStory.Likes> response) {
                if (response.isSuccessful()) {
                    activity.onLikesLoaded(response.body());
                } else {
                    int code = response.code();
                    String errBody = response.message();

                    Crashlytics.log(Log.ERROR, "GoodnessProvider", "GoodnessStoryContentResponse " + code + " " + errBody);
                    Crashlytics.logException(new ApiErrorException("GoodnessStoryContentResponse " + code + " " + errBody));

                    String token = response.raw().request().headers().get("auth_token");
                    boolean isAuthError = handleAuthError(code, "getGoodnessStoryContent", token, activity);
                    if (!isAuthError) {
                        // HTTP errors pass their status code to setAdsBadgeCount, and transport
                        // failures pass 0; there is no 304 branch.
                        activity.setAdsBadgeCount(code);
                    }
                }
            }

            @Override
            public void onFailure(Call<GoodnessStory.Likes> call, Throwable t) {
                activity.setAdsBadgeCount(0);
                Crashlytics.log(Log.ERROR, "GoodnessProvider", "getGoodnessStoryContent " + t.getMessage());
                Crashlytics.logException(new ApiFailureException("getGoodnessStoryContent " + t.getMessage(), t));
            }
        });
    }
}
