package com.norreza.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norreza.campaign.UserPreferences;
import com.norreza.data.entities.Coupon;
import com.norreza.data.entities.Goodness;
import com.norreza.data.entities.ProductDeal;
import com.norreza.data.entities.User;
import com.norreza.data.repository.CouponRepository;
import com.norreza.data.repository.GoodnessDao;
import com.norreza.data.repository.ProductDealRepository;
import com.norreza.data.responses.CouponSaveResponse;
import com.norreza.data.responses.UserResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The local store's rules: coupon lists, the wishlist, cached story pages and the saved user. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
    private final Gson gson = new Gson();
    private Context context;
    private DatabaseHelper db;

    @Before
    public void openDatabase() {
        context = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(context);
    }

    @After
    public void closeDatabase() {
        db.close();
    }

    @Test
    public void savedCouponsSplitIntoOnlineAndInStoreAndDeleteAsListed() {
        // Three coupons: one with a shop URL and a far-off expiry, one with only a promo code and
        // an expiry of 1, and one whose URL is the literal string "null". Only the first counts as
        // online; the "null" URL puts the third one in store.
        CouponSaveResponse saved = gson.fromJson("{\"status\":true,\"result\":{\"coupons\":["
                + "{\"ad_saved_id\":\"1\",\"url\":\"http://127.0.0.1/shop\",\"expiry_date\":4102444800},"
                + "{\"ad_saved_id\":\"2\",\"promo_code\":\"P\",\"expiry_date\":1},"
                + "{\"ad_saved_id\":\"3\",\"url\":\"null\"}]}}", CouponSaveResponse.class);
        CouponRepository coupons = new CouponRepository(db);
        coupons.saveAll(saved.result.getCoupons());

        assertEquals(1, coupons.getOnlineCoupons("-1").size());
        // The far-off expiry keeps the online coupon unexpired.
        assertFalse(coupons.getOnlineCoupons("-1").get(0).isExpired());
        List<Coupon> inStore = coupons.getInStoreCoupons("-1");
        assertEquals(2, inStore.size());
        // Only the listed coupons are deleted. The online one must survive, as the next two
        // asserts check.
        coupons.deleteAll(inStore);
        assertEquals(0, coupons.getInStoreCoupons("-1").size());
        assertEquals(1, coupons.getOnlineCoupons("-1").size());
    }

    @Test
    public void wishlistAddsAndRemovesTheDeal() {
        ProductDealRepository wishlist = new ProductDealRepository(db);
        ProductDeal deal = gson.fromJson("{\"productId\":\"p1\",\"title\":\"Shoes\"}", ProductDeal.class);
        wishlist.addItem(deal);
        assertEquals("Shoes", wishlist.getItems().get(0).getTitle());
        wishlist.removeItem(deal);
        assertTrue(wishlist.getItems().isEmpty());
    }

    @Test
    public void storyPagesAreReadBackForTheirOwnStory() {
        List<Goodness> pages = gson.fromJson("[{\"id\":\"7\",\"story_id\":\"s1\"},{\"id\":\"8\",\"story_id\":\"s2\"}]",
                new TypeToken<List<Goodness>>() { }.getType());
        GoodnessDao dao = new GoodnessDao(db);
        dao.insertAll(pages);
        assertEquals("7", dao.getByStoryId("s1").get(0).getId());
        // deleteAll empties the whole table, not one story, so the other story's page goes too.
        dao.deleteAll();
        assertTrue(dao.getByStoryId("s2").isEmpty());
    }

    @Test
    public void savedUserKeepsTokenAndAddressLines() {
        UserPreferences preferences = new UserPreferences(context);
        // A fresh preferences store has no saved user and returns null rather than an empty one.
        assertNull(preferences.getUser());
        UserResponse response = gson.fromJson("{\"status\":true,\"result\":{\"user\":{\"id\":\"u1\","
                + "\"auth_token\":\"t1\",\"is_verified\":1,\"address\":\"1 Main St|Block B\"}}}", UserResponse.class);
        preferences.saveUser(response.result.user);

        User user = preferences.getUser();
        assertEquals("t1", user.getAuthToken());
        assertEquals(1, user.isVerified());
        assertEquals("Block B", user.getAddressLine2());
        assertEquals("", user.getAddressLine3());
        // Being verified does not make the profile complete.
        assertFalse(user.isProfileCompleted());
    }
}
