/*
 * Sends the saved-coupon requests through the authenticated ApiService and routes each
 * asynchronous result back to the screen that asked for it. The requests cover fetching a page,
 * redeeming, deleting one or many coupons, sharing, and visiting a store. Every method first asks
 * ApiFactory for a service and returns silently when it gets null, so the caller then gets no
 * callback at all. Each enqueued callback takes one of three paths: a 2xx response calls the
 * success hook; a non-2xx response is logged to Crashlytics and then offered to the inherited
 * handleAuthError; a transport failure is logged and reported as a failure. shareCoupon and
 * visitEstore have no caller hook and only log.
 */
package com.norreza.data.providers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.norreza.exception.chained.ApiErrorException;
import com.norreza.exception.chained.ApiFailureException;
import com.norreza.data.entities.Coupon;
import com.norreza.data.responses.CouponSaveResponse;
import com.norreza.api.ApiFactory;
import com.norreza.api.ApiService;
import com.norreza.ui.activities.CouponOnOffActivity;
import com.norreza.ui.activities.CouponViewActivity;
import com.norreza.ui.offers.SavedCouponsFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The class has only static methods and no fields, so calls share no state. Each anonymous
 * callback keeps its own reference to the screen it must report to.
 */
public class CouponProvider extends BaseProvider {
    /**
     * This fetches saved coupons rather than saving one. position, page and size all go to
     * getSavedCoupons, and position is also handed back unchanged to onCouponsLoaded together with
     * the body.
     */
    public static void saveCoupon(final SavedCouponsFragment fragment, final int position, int page, int size) {
        ApiService apiService = ApiFactory.getAuthService(fragment.getContext());
        // Returning here happens before anything is enqueued, so neither onCouponsLoaded nor
        // onRetrieveFailed is ever called for this request.
        if (apiService == null) return;

        Call<CouponSaveResponse> call = apiService.getSavedCoupons(position, page, size);
        // enqueue returns at once. The outcome arrives later in exactly one of onResponse or
        // onFailure, never both.
        call.enqueue(new Callback<CouponSaveResponse>() {
            @Override
            public void onResponse(Call<CouponSaveResponse> call, Response<CouponSaveResponse> response) {
                // isSuccessful covers HTTP codes 200 to 299. body() can be null on a success, for
                // example a 204, and it is passed to the fragment without a check.
                if (response.isSuccessful()) {
                    CouponSaveResponse data = response.body();
                    fragment.onCouponsLoaded(data, position);

                } else {
                    // The code and message are recorded twice: once as a Crashlytics log line, and
                    // once inside a non-fatal ApiErrorException.
                    int code = response.code();
                    String message = response.message();
                    Crashlytics.log(Log.ERROR, "CouponProvider", "getAllSaveCouponService " + code + " " + message);
                    Crashlytics.logException(new ApiErrorException("getAllSaveCouponService " + code + " " + message));

                    // returns true when the error was already handled
                    if (handleAuthError(code, "getAllSaveCouponService service", response.raw().request().headers().get("auth_token"), fragment.getContext())) {
                        // Returning here skips onRetrieveFailed, so the fragment gets no failure
                        // callback for errors that handleAuthError handled.
                        return;
                    }

                    // Only reached when handleAuthError returns false. The fragment therefore sees
                    // onCouponsLoaded, or onRetrieveFailed, or no call at all when the error was
                    // handled.
                    fragment.onRetrieveFailed();
                }
            }

            @Override
            public void onFailure(Call<CouponSaveResponse> call, Throwable throwable) {
                // onFailure has no HTTP code, so only the throwable message is logged. The
                // throwable itself is chained as the cause of the ApiFailureException.
                Crashlytics.log(Log.ERROR, "CouponProvider", "getAllSaveService " + throwable.getMessage());
                Crashlytics.logException(new ApiFailureException("getAllSaveService " + throwable.getMessage(), throwable));
                fragment.onRetrieveFailed();
            }
        });
    }

    /**
     * Any Activity is accepted, but only CouponViewActivity and CouponOnOffActivity receive
     * callbacks. For any other activity the request still runs, and its result is only logged.
     */
    public static void redeemCoupon(final Activity activity, String adCouponId) {
        ApiService apiService = ApiFactory.getAuthService(activity);
        if (apiService == null) return;

        Call<Object> call = apiService.redeemCoupon(adCouponId);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    // The callback is picked by the activity's runtime type. An activity of
                    // another type gets no success notice.
                    if (activity instanceof CouponViewActivity) {
                        ((CouponViewActivity) activity).onRedeemSuccess();
                    } else if (activity instanceof CouponOnOffActivity) {
                        ((CouponOnOffActivity) activity).onRedeemSuccess();
                    }

                } else {
                    int code = response.code();
                    String message = response.message();
                    Crashlytics.log(Log.ERROR, "CouponProvider", "redeemedCouponService " + code + " " + message);
                    Crashlytics.logException(new ApiErrorException("redeemedCouponService " + code + " " + message));

                    // The activity doubles as the Context here. On true the method returns and
                    // onRedeemFailed is skipped.
                    if (handleAuthError(code, "redeemedCouponService service", response.raw().request().headers().get("auth_token"), activity)) {
                        return;
                    }

                    onRedeemFailed(activity);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable throwable) {
                Crashlytics.log(Log.ERROR, "CouponProvider", "redeemedCouponService " + throwable.getMessage());
                Crashlytics.logException(new ApiFailureException("redeemedCouponService " + throwable.getMessage(), throwable));
                onRedeemFailed(activity);
            }
        });
    }

    /**
     * Both error paths of redeemCoupon use this helper, so HTTP errors and transport failures
     * reach the same onRedeemFailure hook. Other activity types are ignored.
     */
    private static void onRedeemFailed(Activity activity) {
        if (activity instanceof CouponViewActivity) {
            ((CouponViewActivity) activity).onRedeemFailure();
        } else if (activity instanceof CouponOnOffActivity) {
            ((CouponOnOffActivity) activity).onRedeemFailure();
        }
    }

    /**
     * All ids go out in one request, so the outcome is all or nothing from the fragment's view:
     * either onExpiredDeleted or onDeleteFailed.
     */
    public static void deleteExpiredCoupons(final SavedCouponsFragment fragment, String[] adIdsToDelete) {
        ApiService apiService = ApiFactory.getAuthService(fragment.getContext());
        if (apiService == null) return;

        Call<Object> call = apiService.deleteCouponList(adIdsToDelete);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    fragment.onExpiredDeleted();

                } else {
                    int code = response.code();
                    String message = response.message();
                    Crashlytics.log(Log.ERROR, "CouponProvider", "deleteExpiredCoupons " + code + " " + message);
                    Crashlytics.logException(new ApiErrorException("deleteExpiredCoupons " + code + " " + message));

                    if (handleAuthError(code, "deleteExpiredCoupons service", response.raw().request().headers().get("auth_token"), fragment.getContext())) {
                        return;
                    }

                    fragment.onDeleteFailed();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable throwable) {
                Crashlytics.log(Log.ERROR, "CouponProvider", "deleteExpiredCoupons " + throwable.getMessage());
                Crashlytics.logException(new ApiFailureException("deleteExpiredCoupons " + throwable.getMessage(), throwable));
                fragment.onDeleteFailed();
            }
        });

    }

    /**
     * Only coupon.getAdSavedId() is sent to the server. The same Coupon object, captured by the
     * callback, is passed to removeCouponFromDb on success.
     */
    public static void deleteCoupon(final SavedCouponsFragment fragment, final Coupon coupon) {
        ApiService apiService = ApiFactory.getAuthService(fragment.getContext());
        if (apiService == null) return;

        Call<Object> call = apiService.deleteCoupon(coupon.getAdSavedId());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    fragment.removeCouponFromDb(coupon);

                } else {
                    int code = response.code();
                    String message = response.message();
                    Crashlytics.log(Log.ERROR, "CouponProvider", "deleteCoupon service " + code + " " + message);
                    Crashlytics.logException(new ApiErrorException("deleteCoupon " + code + " " + message));

                    if (handleAuthError(code, "deleteExpiredCoupons service", response.raw().request().headers().get("auth_token"), fragment.getContext())) {
                        return;
                    }

                    // deleteExpiredCoupons uses the same onDeleteFailed hook, so the fragment
                    // cannot tell from the callback which delete failed.
                    fragment.onDeleteFailed();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable throwable) {
                Crashlytics.log(Log.ERROR, "CouponProvider", "deleteCoupon service " + throwable.getMessage());
                Crashlytics.logException(new ApiFailureException("deleteCoupon " + throwable.getMessage(), throwable));
                fragment.onDeleteFailed();
            }
        });
    }

    /**
     * Fire-and-forget: a success does nothing, and failures are only logged, because the caller
     * gets no hook.
     */
    public static void shareCoupon(final Context context, String adSavedId) {
        ApiService apiService = ApiFactory.getAuthService(context);
        if (apiService == null) return;

        Call<Object> call = apiService.shareCoupon(adSavedId);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (!response.isSuccessful()) {
                    int code = response.code();
                    String message = response.message();
                    Crashlytics.log(Log.ERROR, "CouponProvider", "shareCoupon service " + code + " " + message);
                    Crashlytics.logException(new ApiErrorException("shareCoupon " + code + " " + message));

                    // The return is the last statement in its branch, so a true or false result
                    // ends the same way. The call matters only for handleAuthError's own effects.
                    if (handleAuthError(code, "shareCoupon", response.raw().request().headers().get("auth_token"), context)) {
                        return;
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable throwable) {
                Crashlytics.log(Log.ERROR, "CouponProvider", "shareCoupon service " + throwable.getMessage());
                Crashlytics.logException(new ApiFailureException("shareCoupon " + throwable.getMessage(), throwable));
            }
        });
    }

    /**
     * Same fire-and-forget shape as shareCoupon, keyed by adCouponId. The parameter named activity
     * can be any Context.
     */
    public static void visitEstore(final Context activity, String adCouponId) {
        ApiService apiService = ApiFactory.getAuthService(activity);
        if (apiService == null) return;

        Call<Object> call = apiService.visitEstore(adCouponId);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (!response.isSuccessful()) {
                    int code = response.code();
                    String message = response.message();
                    Crashlytics.log(Log.ERROR, "CouponProvider", "visitEstore service " + code + " " + message);
                    Crashlytics.logException(new ApiErrorException("visitEstore " + code + " " + message));

                    if (handleAuthError(code, "visitEstore", response.raw().request().headers().get("auth_token"), activity)) {
                        return;
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable throwable) {
                // No caller is told about the failure, so a lost request is visible only in
                // Crashlytics.
                Crashlytics.log(Log.ERROR, "CouponProvider", "visitEstore service " + throwable.getMessage());
                Crashlytics.logException(new ApiFailureException("visitEstore " + throwable.getMessage(), throwable));
            }
        });
    }
}
