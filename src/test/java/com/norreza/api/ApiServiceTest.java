package com.norreza.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.norreza.AppTestSupport;
import com.norreza.campaign.UserPreferences;
import com.norreza.data.entities.Advertise;
import com.norreza.data.entities.Coupon;
import com.norreza.data.entities.GoodnessStory;
import com.norreza.data.entities.User;
import com.norreza.data.responses.BaseResponse;
import com.norreza.data.responses.ChanceSummaryResponse;
import com.norreza.data.responses.CouponSaveResponse;
import com.norreza.data.responses.HistoryResponse;
import com.norreza.data.responses.UserResponse;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

/**
 * The app's ApiFactory and ApiService, called as the providers call them, against the server
 * stand-in on the loopback address of config.properties.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {
    /**
     * One server for the whole class; each test signs in with its own phone number so their data
     * stays apart.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        AppTestSupport.startServer();
    }

    /** The phone state permission and IMEI that LoginActivity has before it logs in. */
    @Before
    public void grantPhoneState() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("356938035643809");
    }

    @Test
    public void loginThenAuthenticatedCall() throws IOException {
        Context context = AppTestSupport.context();
        // A plain login leaves the user unverified until verifyLogin.
        UserResponse login = ApiFactory.getUniqueDeviceService(context).loginWithPhone("9700000001", "1", "device-1",
                "token", "arn", "18.5", "73.8", "jws", "Asia/Kolkata", false, "F", "Pune", "Maharashtra").execute().body();
        // Without a saved user getAuthService returns null.
        new UserPreferences(context).saveUser(login.result.user);

        User user = ApiFactory.getAuthService(context).getProfile().execute().body().result.user;
        assertEquals("9700000001", user.getPhone());
        assertEquals(0, user.isVerified());
        UserResponse verified = ApiFactory.getAuthAndDeviceService(context).verifyLogin("9700000001").execute().body();
        assertEquals(1, verified.result.user.isVerified());
    }

    @Test
    public void adViewRaisesChances() throws IOException {
        AppTestSupport.signIn("9700000002");
        Context context = AppTestSupport.context();
        ApiService service = ApiFactory.getAuthService(context);
        HistoryResponse before = service.getHistory().execute().body();
        Advertise ad = service.getRandomAd().execute().body().result.adInfo;

        ChanceSummaryResponse summary = service.registerAdView(ad.getAdPushId()).execute().body();

        // Chance counts come as strings; both daily and monthly totals must rise by the ad's
        // incentive chances.
        int added = Integer.parseInt(ad.getIncent().chances);
        assertTrue(summary.getStatus());
        assertEquals(Integer.parseInt(before.result.dailyChances) + added, Integer.parseInt(summary.result.dailyChances));
        assertEquals(Integer.parseInt(before.result.monthlyChances) + added, Integer.parseInt(summary.result.monthlyChances));
    }

    @Test
    public void savedCouponIsListedUntilDeleted() throws IOException {
        AppTestSupport.signIn("9700000003");
        Context context = AppTestSupport.context();
        ApiService service = ApiFactory.getAuthService(context);
        assertTrue(service.saveCoupon("103").execute().body().getStatus());

        // The saved coupon is listed under first argument 1 and not under 0.
        List<Coupon> online = service.getSavedCoupons(1, 0, 150).execute().body().result.getCoupons();
        assertEquals(1, online.size());
        assertEquals("SHOE20", online.get(0).getPromoCode());
        assertTrue(service.getSavedCoupons(0, 0, 150).execute().body().result.getCoupons().isEmpty());

        // Deleted by its saved id, not the coupon id "103" it was saved with.
        assertTrue(service.deleteCoupon(online.get(0).getAdSavedId()).execute().isSuccessful());
        CouponSaveResponse after = service.getSavedCoupons(1, 0, 150).execute().body();
        assertTrue(after.result.getCoupons().isEmpty());
    }

    @Test
    public void likeThenUnlike() throws IOException {
        AppTestSupport.signIn("9700000004");
        Context context = AppTestSupport.context();
        ApiService service = ApiFactory.getAuthService(context);
        GoodnessStory story = service.getGoodnessStoriesByFilter("1", "1").execute().body().get(0);
        // The like count is a string; each like or unlike must move it by exactly one.
        int count = Integer.parseInt(story.getLikeCount());

        assertTrue(service.likeStory(story.getId()).execute().isSuccessful());
        assertTrue(service.getStoryLikes(story.getId()).execute().body().isLiked());
        assertEquals(count + 1, Integer.parseInt(service.getGoodnessStoriesByFilter("1", "1").execute().body().get(0).getLikeCount()));

        assertTrue(service.unlikeStory(story.getId()).execute().isSuccessful());
        assertFalse(service.getStoryLikes(story.getId()).execute().body().isLiked());
        assertEquals(count, Integer.parseInt(service.getGoodnessStoriesByFilter("1", "1").execute().body().get(0).getLikeCount()));
    }

    @Test
    public void unauthenticatedCallIsRefused() throws IOException {
        Context context = AppTestSupport.context();
        // Robolectric gives each test fresh preferences, so no user is stored yet and no
        // authenticated service is made.
        assertNull(ApiFactory.getAuthService(context));

        // A stored user whose token the server refuses.
        User stale = new Gson().fromJson("{\"phone\":\"9700000005\",\"auth_token\":\"expired\"}", User.class);
        new UserPreferences(context).saveUser(stale);
        Response<UserResponse> response = ApiFactory.getAuthService(context).getProfile().execute();

        assertEquals(401, response.code());
        // The 401 body is a BaseResponse in the error body, read from errorBody(), not body().
        BaseResponse error = new Gson().fromJson(response.errorBody().string(), BaseResponse.class);
        assertFalse(error.getStatus());
        assertEquals("Session expired, please log in again", error.getError().getMsg());
    }
}
