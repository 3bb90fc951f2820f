/*
 * Declares the app's HTTP endpoints as a Retrofit interface that ApiFactory turns into live
 * services; their OkHttp client adds the auth and device headers, so no method here takes a token.
 * Each method returns an unstarted Call, which the caller runs with execute or enqueue, and Gson
 * maps the JSON reply into the declared type. Form methods send their @Field values as a
 * URL-encoded body and GET methods put @Query values in the URL. @Path values are URL-encoded into
 * the path, so a slash inside one stays part of its segment.
 */
package com.norreza.api;

import com.norreza.data.entities.Author;
import com.norreza.data.entities.Goodness;
import com.norreza.data.entities.GoodnessPreference;
import com.norreza.data.entities.GoodnessStory;
import com.norreza.data.entities.SavedGoodnessPreference;
import com.norreza.data.responses.AdvertiseResponse;
import com.norreza.data.responses.BaseResponse;
import com.norreza.data.responses.ChanceSummaryResponse;
import com.norreza.data.responses.ClaimResponse;
import com.norreza.data.responses.ComparePriceResponse;
import com.norreza.data.responses.ConfigResponse;
import com.norreza.data.responses.CouponSaveResponse;
import com.norreza.data.responses.EventSaveResponse;
import com.norreza.data.responses.FlashDealResponse;
import com.norreza.data.responses.HistoryResponse;
import com.norreza.data.responses.HomeResponse;
import com.norreza.data.responses.LeaderboardResponse;
import com.norreza.data.responses.LearningsResponse;
import com.norreza.data.responses.PreferenceResponse;
import com.norreza.data.responses.PrizePoolResponse;
import com.norreza.data.responses.ReferralDetailsResponse;
import com.norreza.data.responses.RetentionResponse;
import com.norreza.data.responses.SuggestionResponse;
import com.norreza.data.responses.UserResponse;
import com.norreza.data.responses.UserWinResponse;
import com.norreza.data.responses.WinnerDetailsResponse;
import com.norreza.data.responses.WinnerSummaryResponse;
import com.norreza.data.responses.WinsResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Paths that begin with a slash resolve against the host root of the configured base URL and drop
 * any path it has. Paths without one, such as winners/summary, prizes/pool and offer/deals_of_day,
 * are appended to the base URL's path.
 */
public interface ApiService {
    @FormUrlEncoded
    @POST("/auth/verify_v2")
    Call<UserResponse> verifyLogin(@Field("phone_number") String phone);

    /**
     * The boolean dst is sent as the text true or false, and each String argument becomes one form
     * field named by its annotation.
     */
    @FormUrlEncoded
    @POST("/auth/login_v2")
    Call<UserResponse> loginWithPhone(@Field("phone_number") String phoneNumber,
                                      @Field("country_id") String countryId,
                                      @Field("device_id") String deviceId,
                                      @Field("device_token") String deviceToken,
                                      @Field("endpoint_arn") String endPointARN,
                                      @Field("lat") String lat,
                                      @Field("lng") String lng,
                                      @Field("jws") String jws,
                                      @Field("tz") String timeZone,
                                      @Field("dst") boolean darkStartTime,
                                      @Field("gender") String gender,
                                      @Field("city") String city,
                                      @Field("state") String state);

    @FormUrlEncoded
    @POST("/user/update_user_info_fb")
    Call<UserResponse> updateFacebookUserInfo(@Field("first_name") String firstName, @Field("last_name") String lastName);

    /**
     * updateProfile and updateBankProfile post different sets of fields to the same update_profile
     * endpoint.
     */
    @FormUrlEncoded
    @POST("/user/update_profile")
    Call<UserResponse> updateProfile(@Field("first_name") String firstName, @Field("last_name") String lastName,
                                     @Field("email") String email, @Field("address") String address, @Field("gender") String gender,
                                     @Field("preferences") String preferences, @Field("city") String city, @Field("state") String state,
                                     @Field("zip") String zip, @Field("tin") String tin, @Field("official_dob") String officialDobDate,
                                     @Field("locale") String locale);

    /**
     * Takes no parameters: the user is identified only by the headers the client adds.
     */
    @GET("/user/get_profile")
    Call<UserResponse> getProfile();

    @FormUrlEncoded
    @POST("/user/update_profile")
    Call<UserResponse> updateBankProfile(@Field("bank_ifsc") String bankIfsc, @Field("bank_account") String bankAccount,
                                         @Field("first_name") String firstName, @Field("last_name") String lastName,
                                         @Field("email") String email);

    @FormUrlEncoded
    @POST("/user/claim")
    Call<ClaimResponse> claimWin(@Field("payment_type") String paymentType, @Field("win_id") String winId,
                                 @Field("claim_type") String claimType);

    /**
     * All four values travel as path segments in the fixed order draw_type, amount, page_size,
     * page; a null for any of them makes Retrofit throw when the request is built.
     */
    @GET("winners/details/{draw_type}/{amount}/{page_size}/{page}")
    Call<WinnerDetailsResponse> getWinnerDetails(@Path("draw_type") String drawType, @Path("amount") String amount, @Path("page_size") String pageSize, @Path("page") String page);

    @FormUrlEncoded
    @POST("/user/update_lat_lng")
    Call<UserResponse> updateLatLng(@Field("lat") String lat, @Field("lng") String lng);

    @GET("/user/wins")
    Call<WinsResponse> getWins();

    @GET("/user/history")
    Call<HistoryResponse> getHistory();

    @GET("/user/retention")
    Call<RetentionResponse> getRetention();

    @FormUrlEncoded
    @POST("/ads/facebook_campaign")
    Call<ChanceSummaryResponse> submitFacebookCampaign(@Field("ad_id") String adId, @Field("post_id") String postId, @Field("error") String error);

    @GET("/user/referrals")
    Call<ReferralDetailsResponse> getReferrals();

    @GET("/data/get_all_configs")
    Call<ConfigResponse> getAllConfigs();

    @GET("winners/summary")
    Call<WinnerSummaryResponse> getWinnersSummary();

    /**
     * The referral, ad-action and campaign endpoints here and below share ChanceSummaryResponse as
     * their reply type.
     */
    @FormUrlEncoded
    @POST("/user/referral_code")
    Call<ChanceSummaryResponse> applyReferralCode(@Field("referral_code") String code);

    @GET("prizes/pool")
    Call<PrizePoolResponse> getPrizePool();

    @FormUrlEncoded
    @POST("/user/update_device_token")
    Call<BaseResponse> updateDeviceToken(@Field("device_token") String deviceToken, @Field("endpoint_arn") String endpointArn);

    @GET("/user/ping")
    Call<BaseResponse> ping();

    @GET("/user/daily_leaderboard")
    Call<LeaderboardResponse> getDailyLeaderboard();

    @GET("/user/weekly_leaderboard")
    Call<LeaderboardResponse> getWeeklyLeaderboard();

    @GET("/user/monthly_leaderboard")
    Call<LeaderboardResponse> getMonthlyLeaderboard();

    /**
     * Unlike getWinnerDetails, this path starts with a slash, so it resolves from the host root.
     */
    @GET("/winners/history/{page}")
    Call<UserWinResponse> getWinHistory(@Path("page") String page);

    @GET("/ads/get_random_ad")
    Call<AdvertiseResponse> getRandomAd();

    @FormUrlEncoded
    @POST("/ads/register_view")
    Call<ChanceSummaryResponse> registerAdView(@Field("ad_id") String adId);

    @FormUrlEncoded
    @POST("/ads/download_app")
    Call<ChanceSummaryResponse> requestDownloadApp(@Field("ad_id") String adId);

    @FormUrlEncoded
    @POST("/ads/whatsapp")
    Call<ChanceSummaryResponse> shareWhatsapp(@Field("ad_id") String adId);

    @FormUrlEncoded
    @POST("/ads/quizlet")
    Call<ChanceSummaryResponse> submitQuizletAnswer(@Field("ad_id") String adId, @Field("answer") String answer);

    @FormUrlEncoded
    @POST("/ads/survey")
    Call<ChanceSummaryResponse> submitSurvey(@Field("ad_id") String adId, @Field("answer") String answer);

    @FormUrlEncoded
    @POST("/ads/call_me")
    Call<ChanceSummaryResponse> requestCallMe(@Field("ad_id") String adId);

    @FormUrlEncoded
    @POST("/ads/save_coupon")
    Call<ChanceSummaryResponse> saveCoupon(@Field("ad_id") String adId);


    @FormUrlEncoded
    @POST("/ads/save_event")
    Call<ChanceSummaryResponse> saveEvent(@Field("ad_id") String adId);

    @FormUrlEncoded
    @POST("/ads/replace")
    Call<ChanceSummaryResponse> replaceAd(@Field("ad_id") String adId);

    @FormUrlEncoded
    @POST("/ads/drive_campaign")
    Call<ChanceSummaryResponse> driveCampaign(@Field("ad_id") String ad_id);

    @GET("/ads/get_home_info")
    Call<HomeResponse> getHomeInfo();

    /**
     * The int arguments are written into the query string as decimal text.
     */
    @GET("/ads/get_saved_coupon")
    Call<CouponSaveResponse> getSavedCoupons(@Query("is_online") int isOnline, @Query("page") int page, @Query("per_page") int pageSize);

    @FormUrlEncoded
    @POST("/ads/delete_coupon_list")
    Call<Object> deleteCouponList(@Field("ad_saved_ids[]") String[] ids);

    /**
     * Replies typed as Object are parsed by Gson into plain maps, lists, strings, numbers and
     * booleans instead of a model class.
     */
    @FormUrlEncoded
    @POST("/ads/delete_coupon")
    Call<Object> deleteCoupon(@Field("ad_saved_id") String adSavedId);

    @FormUrlEncoded
    @POST("/ads/redeem_coupon")
    Call<Object> redeemCoupon(@Field("ad_saved_id") String adSavedId);

    @FormUrlEncoded
    @POST("/ads/visit_estore")
    Call<Object> visitEstore(@Field("ad_saved_id") String adSavedId);

    @FormUrlEncoded
    @POST("/ads/share_coupon")
    Call<Object> shareCoupon(@Field("ad_saved_id") String adSavedId);

    @FormUrlEncoded
    @POST("/ads/delete_events")
    Call<Object> deleteSavedEvents(@Field("ad_saved_ids[]") String[] ids);

    @FormUrlEncoded
    @POST("/ads/delete_event")
    Call<Object> deleteEvent(@Field("ad_saved_id") String adSavedId);

    @FormUrlEncoded
    @POST("/ads/share_event")
    Call<Object> shareEvent(@Field("ad_saved_id") String adSavedId);

    @GET("/ads/saved_events")
    Call<EventSaveResponse> getSavedEvents();


    /**
     * A null locale drops the query parameter entirely.
     */
    @GET("/data/learnings")
    Call<LearningsResponse> getLearnings(@Query("locale") String locale);

    /**
     * Each element of categories becomes its own category[] query parameter; a null list adds
     * none, which gives the same request as getFlashDealsPage.
     */
    @GET("offer/deals_of_day/{page}")
    Call<FlashDealResponse> getFlashDeals(@Path("page") String page, @Query("category[]") ArrayList<String> categories);

    /**
     * The product ID forms a second path segment after the page on the same deals_of_day route.
     */
    @GET("offer/deals_of_day/{page}/{product_id}")
    Call<FlashDealResponse> getFlashDealForProduct(@Path("page") String nextPage, @Path("product_id") String productId);

    @GET("offer/deals_of_day/{page}")
    Call<FlashDealResponse> getFlashDealsPage(@Path("page") String page);

    @GET("/data/preferences")
    Call<PreferenceResponse> getPreferences(@Query("locale") String locale);

    /**
     * This is a conditional GET: each validator header is sent only when non-null. A 304 Not
     * Modified reply falls outside Retrofit's 200 to 299 success range, so isSuccessful() is false
     * and body() is null.
     */
    @GET("/goodness/preferences")
    Call<List<GoodnessPreference>> getGoodnessPreferences(@Header("If-Modified-Since") String ifModifiedSince, @Header("If-None-Match") String ifNoneMatch);

    /**
     * Same route, sent without the validator headers.
     */
    @GET("/goodness/preferences")
    Call<List<GoodnessPreference>> getAllGoodnessPreferences();

    @GET("/goodness/user_preferences")
    Call<List<SavedGoodnessPreference>> getUserGoodnessPreferences();

    /**
     * Void discards any reply body; only the status code tells the caller whether the save worked.
     */
    @FormUrlEncoded
    @POST("/goodness/save_user_preferences")
    Call<Void> saveGoodnessPreferences(@Field("pref[]") String[] pref);

    @GET("/goodness/content/{storyId}/{page}")
    Call<List<Goodness>> getGoodnessContentPage(@Path("storyId") String storyId, @Path("page") String page);

    /**
     * The cached form of getGoodnessContentPage, with the same conditional-header handling as
     * getGoodnessPreferences.
     */
    @GET("/goodness/content/{storyId}/{page}")
    Call<List<Goodness>> getGoodnessContentCached(@Header("If-Modified-Since") String ifModifiedSince, @Header("If-None-Match") String ifNoneMatch, @Path("storyId") String storyId, @Path("page") String page);

    /**
     * The chosen preference IDs go as repeated prefs[] query parameters;
     * getGoodnessStoriesByFilter calls the same route without them.
     */
    @GET("/goodness/stories/{filter}/{page}")
    Call<List<GoodnessStory>> getGoodnessStories(@Path("filter") String filter, @Path("page") String page, @Query("prefs[]") String[] preferenceIds);

    @GET("/goodness/stories/{filter}/{page}")
    Call<List<GoodnessStory>> getGoodnessStoriesByFilter(@Path("filter") String filter, @Path("page") String page);

    @GET("/xg/author/details/{authorId}")
    Call<Author> getAuthorDetails(@Path("authorId") String authorId);

    @GET("/xg/author/stories/{authorId}/{page}")
    Call<List<GoodnessStory>> getAuthorStories(@Path("authorId") String authorId, @Path("page") String page);

    /**
     * likeStory and unlikeStory share one route and differ only in verb; the POST declares no
     * body, so Retrofit sends an empty one.
     */
    @POST("/xg/story/like/{story_id}")
    Call<Void> likeStory(@Path("story_id") String storyId);

    @DELETE("/xg/story/like/{story_id}")
    Call<Void> unlikeStory(@Path("story_id") String storyId);

    /**
     * Here the story ID is a query parameter, not a path segment as in the like routes.
     */
    @GET("/xg/story/likes")
    Call<GoodnessStory.Likes> getStoryLikes(@Query("story_id") String storyId);

    /**
     * Retrofit percent-encodes the query value, so the prefix can be passed exactly as the user
     * typed it.
     */
    @GET("/offer/suggestions")
    Call<SuggestionResponse> getSuggestions(@Query("prefix") String query);

    @GET("/offer/search")
    Call<ComparePriceResponse> searchOffers(@Query("query") String query);
}
