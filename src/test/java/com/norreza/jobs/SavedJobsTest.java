package com.norreza.jobs;

import static com.norreza.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.norreza.R;
import com.norreza.api.ApiFactory;
import com.norreza.data.DatabaseHelper;
import com.norreza.data.entities.Coupon;
import com.norreza.data.repository.CouponRepository;
import com.norreza.data.repository.EventDao;
import com.norreza.ui.activities.CouponOnOffActivity;
import com.norreza.ui.activities.CouponSaveActivity;
import com.norreza.ui.activities.CouponViewActivity;
import com.norreza.ui.activities.EventMediaActivity;
import com.norreza.ui.activities.EventSaveActivity;
import com.norreza.ui.activities.GoodnessStoriesActivity;
import com.norreza.ui.offers.SavedCouponsFragment;

import android.widget.PopupMenu;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

/** Issue 10: saved coupons (J30), coupon detail (J31) and saved events (J32). */
@RunWith(RobolectricTestRunner.class)
public class SavedJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        startServer();
    }

    @Before
    public void freshDatabase() {
        // OrmLite keeps one helper in a static; each test's app gets its own database.
        OpenHelperManager.setHelper(null);
    }

    /** Taps a row's delete button and picks the popup menu's item. */
    private static void menu(ListView list, int item) {
        // Acts on the first row only, and reads the popup that this click has just opened.
        list.getChildAt(0).findViewById(R.id.row_content_delete_imagebutton).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu listener directly; the item id must belong to this row's menu.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /** Signs in and saves the given ads as the campaign's save-coupon / reminder actions do. */
    private static void saved(String phone, String... ads) throws Exception {
        signIn(phone);
        for (String ad : ads) {
            // Ad 110 is saved as an event and any other id as a coupon; each call adds an entry
            // even for a repeated id.
            if (ad.equals("110")) ApiFactory.getAuthService(context()).saveEvent(ad).execute();
            else ApiFactory.getAuthService(context()).saveCoupon(ad).execute();
        }
    }

    private static SavedCouponsFragment tab(CouponSaveActivity activity, int page) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Tabs are told apart by their OFFER_PAGE_VALUE argument: 0 is online, 1 is in-store.
            if (f.getArguments().getInt("OFFER_PAGE_VALUE") == page) return (SavedCouponsFragment) f;
        }
        // Fails with the page asked for, rather than a later null or cast error.
        throw new AssertionError("no tab " + page);
    }

    private static ListView list(SavedCouponsFragment fragment) {
        return fragment.getView().findViewById(R.id.content_save_listview);
    }

    private static CouponViewActivity openOnlineCoupon(String phone) throws Exception {
        saved(phone, "103");
        CouponSaveActivity offers = launch(new Intent(context(), CouponSaveActivity.class));
        ListView online = list(tab(offers, 0));
        online.getChildAt(0).performClick();
        Intent intent = nextStarted();
        assertEquals(CouponViewActivity.class.getName(), intent.getComponent().getClassName());
        return launch(intent);
    }

    /** The campaign flow: only ad 103 (save coupon) is left today; its opt-in saves the coupon. */
    @Test
    public void j30_couponSavedThroughTheAdsTabShowsInSavedOffers() throws Exception {
        signIn("+919800000300");
        // Every ad but 103 is marked seen, so the feed's ad button can only lead to the
        // save-coupon campaign.
        for (String ad : new String[]{"101", "102", "104", "105", "106", "107", "108", "109", "110", "111"}) {
            ApiFactory.getAuthService(context()).registerAdView(ad).execute();
        }
        launchApp();
        launch(started(GoodnessStoriesActivity.class)).findViewById(R.id.menu_ad_view).performClick();
        Activity campaign = launch(nextStarted());
        android.view.View optIn = campaign.findViewById(R.id.optIn_container);
        // Moves the main clock 200 ms per look and taps only once the opt-in is both shown and
        // clickable; an earlier tap would not reach its listener.
        await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return optIn.getVisibility() == android.view.View.VISIBLE && optIn.isClickable();
        });
        optIn.performClick();
        settle();
        CouponSaveActivity offers = launch(new Intent(context(), CouponSaveActivity.class));
        assertEquals("SHOE20", ((Coupon) list(tab(offers, 0)).getAdapter().getItem(0)).getPromoCode());
    }

    // ---- J30 saved offers

    @Test
    public void j30_savedCouponsFillTheOnlineAndInStoreTabs() throws Exception {
        saved("+919800000301", "103", "104");
        CouponSaveActivity offers = launch(new Intent(context(), CouponSaveActivity.class));
        // Ad 103 gives an online coupon and ad 104 an in-store one, one in each tab.
        assertEquals(1, list(tab(offers, 0)).getAdapter().getCount());
        assertEquals(1, list(tab(offers, 1)).getAdapter().getCount());
        for (int id : new int[]{R.id.tab_online_store, R.id.tab_instore_store}) {
            android.widget.TextView title = offers.findViewById(id).findViewById(R.id.tabTitle);
            // A non-zero size shows the title was laid out, not just given text.
            assertTrue(title.getWidth() > 0 && title.getHeight() > 0);
            // Each tab title ends with its coupon count in brackets, here "(1)".
            assertTrue(title.getText().toString().endsWith("(1)"));
        }
        Coupon online = (Coupon) list(tab(offers, 0)).getAdapter().getItem(0);
        assertEquals("SHOE20", online.getPromoCode());
        menu(list(tab(offers, 0)), R.id.share_coupon);
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Sharing goes through a chooser; the promo code is in the wrapped Intent's text.
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("SHOE20"));
    }

    @Test
    public void j30_removingACouponAsksFirstAndCancelKeepsIt() throws Exception {
        saved("+919800000302", "104");
        CouponSaveActivity offers = launch(new Intent(context(), CouponSaveActivity.class));
        SavedCouponsFragment inStore = tab(offers, 1);
        menu(list(inStore), R.id.delete_coupon);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button cancels, so the coupon must still be listed.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(1, list(inStore).getAdapter().getCount());
        menu(list(inStore), R.id.delete_coupon);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Removal has to reach both the device store and the server.
        assertTrue(new CouponRepository(offers.getDatabaseHelper()).getInStoreCoupons("-1").isEmpty());
        assertTrue(ApiFactory.getAuthService(context()).getSavedCoupons(0, 0, 150).execute().body()
                .result.getCoupons().isEmpty());
    }

    @Test
    public void j30_expiredCouponOffersCleanupAndRemovesAllExpired() throws Exception {
        saved("+919800000303", "104");
        CouponSaveActivity offers = launch(new Intent(context(), CouponSaveActivity.class));
        SavedCouponsFragment inStore = tab(offers, 1);
        Coupon coupon = (Coupon) list(inStore).getAdapter().getItem(0);
        assertFalse(coupon.isExpired());
        java.lang.reflect.Field expiry = Coupon.class.getDeclaredField("expiryDate");
        expiry.setAccessible(true);
        // expiryDate holds seconds, so milliseconds are divided by 1000; at 1,700,000,000 s it
        // becomes 1,699,999,940, one minute past.
        expiry.set(coupon, System.currentTimeMillis() / 1000 - 60);
        assertTrue(coupon.isExpired());
        inStore.openCoupon(0);
        // An expired coupon opens no detail screen; it shows the cleanup dialog instead.
        assertNull(nextStarted());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Accepting the dialog removes every expired in-store coupon, so the in-store store is
        // left empty.
        assertTrue(new CouponRepository(offers.getDatabaseHelper()).getInStoreCoupons("-1").isEmpty());
    }

    // ---- J31 coupon detail

    @Test
    public void j31_couponDetailCopiesThePromoVisitsTheStoreAndShares() throws Exception {
        CouponViewActivity view = openOnlineCoupon("+919800000311");
        view.findViewById(R.id.coupon_online_promotion_code_textview).performClick();
        ClipboardManager clipboard = context().getSystemService(ClipboardManager.class);
        assertEquals("SHOE20", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A browser is installed.
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        browser.activityInfo.applicationInfo.packageName = browser.activityInfo.packageName = "com.android.chrome";
        String url = ((Coupon) view.getIntent().getSerializableExtra("EXTRA_COUPON")).getUrl();
        // The Intent must match the coupon's own URL so the visit-store tap resolves to this
        // browser.
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)), browser);
        view.findViewById(R.id.coupon_online_visit_store_view).performClick();
        settle();
        Intent store = nextStarted();
        assertTrue(store.getDataString(), store.getDataString().endsWith("shop/shoes"));
        // Sharing is only checked to run through without failing.
        view.findViewById(R.id.coupon_share_imageview).performClick();
        settle();
    }

    @Test
    public void j31_inStoreCouponRedeemsThroughTheDialog() throws Exception {
        saved("+919800000312", "104");
        CouponSaveActivity offers = launch(new Intent(context(), CouponSaveActivity.class));
        ListView inStore = list(tab(offers, 1));
        inStore.getChildAt(0).performClick();
        CouponViewActivity view = launch(nextStarted());
        view.findViewById(R.id.coupon_bottom_offline_view).performClick();
        // Redeeming is done from the dialog's redeemed text, not a dialog button.
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.dialog_coupon_redeemed_textview).performClick();
        settle();
        assertTrue(view.isFinishing());
        assertEquals(32, shadowOf(view).getResultCode());
        // redeemed on the server, it leaves the saved list
        assertEquals(0, list(tab(launch(new Intent(context(), CouponSaveActivity.class)), 1)).getAdapter().getCount());
    }

    @Test
    public void j31_legacyCouponScreenRunsWhenStartedDirectly() throws Exception {
        saved("+919800000313", "104");
        Coupon coupon = ApiFactory.getAuthService(context()).getSavedCoupons(0, 0, 150).execute().body()
                .result.getCoupons().get(0);
        // The coupon is passed under the same EXTRA_COUPON key the detail screen reads.
        Activity legacy = launch(new Intent(context(), CouponOnOffActivity.class).putExtra("EXTRA_COUPON", coupon));
        assertFalse(legacy.isFinishing());
    }

    // ---- J32 saved events

    @Test
    public void j32_savedEventOpensItsMediaAndCanBeRemoved() throws Exception {
        saved("+919800000321", "110");
        EventSaveActivity events = launch(new Intent(context(), EventSaveActivity.class));
        ListView list = events.findViewById(R.id.content_save_listview);
        assertEquals(1, list.getAdapter().getCount());
        list.getChildAt(0).performClick();
        Intent intent = nextStarted();
        assertEquals(EventMediaActivity.class.getName(), intent.getComponent().getClassName());
        // The row hands its ad id to the media screen as EVENT_AD_ID.
        assertEquals("110", intent.getStringExtra("EVENT_AD_ID"));
        launch(intent);
        menu(list, R.id.share_event);
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
        menu(list, R.id.remove_event);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // This reads through the static helper that freshDatabase reset, so it sees this test's
        // database.
        List<com.norreza.data.entities.Event> left = new EventDao(OpenHelperManager.getHelper(context(), DatabaseHelper.class)).getAll();
        assertTrue(left.isEmpty());
    }

    @Test
    public void j32_offlineTheEventsOnTheDeviceStillShow() throws Exception {
        saved("+919800000323", "110");
        // The first launch, still online, stores the saved events on the device.
        launch(new Intent(context(), EventSaveActivity.class));
        settle();
        // A null active network means the next launch sees no connection.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ListView list = launch(new Intent(context(), EventSaveActivity.class)).findViewById(R.id.content_save_listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void j32_eventsExpiredOverTwoDaysAreRemovedOthersStayLast() throws Exception {
        saved("+919800000322", "110", "110", "110");
        // Event 110 is 5 days after saving: one saved 8 days ago ended 3 days ago, one saved 6
        // days ago ended 1 day ago, one saved now is ahead.
        java.lang.reflect.Field running = com.norreza.server.NorrezaServer.class.getDeclaredField("running");
        java.lang.reflect.Field saved = com.norreza.server.NorrezaServer.class.getDeclaredField("saved");
        running.setAccessible(true);
        saved.setAccessible(true);
        // The server keeps every save in order, so the last three entries are this test's three
        // saves of ad 110; saving one ad three times gives three entries, not one.
        List<com.google.gson.JsonObject> items = (List<com.google.gson.JsonObject>) saved.get(running.get(null));
        long now = System.currentTimeMillis(), day = 86400000L;
        // With a day of 86,400,000 ms, a save 8 days back ends 3 days ago, past the two-day limit,
        // so it is dropped; a save 6 days back ends 1 day ago and stays.
        items.get(items.size() - 3).addProperty("at", now - 8 * day);
        items.get(items.size() - 2).addProperty("at", now - 6 * day);
        EventSaveActivity events = launch(new Intent(context(), EventSaveActivity.class));
        settle();
        // Three saves less the one expired over two days leaves 2 on the server.
        assertEquals(2, ApiFactory.getAuthService(context()).getSavedEvents().execute().body().result.getEvents().size());
        ListView list = events.findViewById(R.id.content_save_listview);
        // The expired event that is kept is listed after the one still ahead.
        com.norreza.data.entities.Event last = (com.norreza.data.entities.Event) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
        assertTrue(last.getEventInfo().isExpired());
        assertFalse(((com.norreza.data.entities.Event) list.getAdapter().getItem(0)).getEventInfo().isExpired());
    }
}
