package com.norreza.jobs;

import static com.norreza.AppTestSupport.context;
import static com.norreza.AppTestSupport.launch;
import static com.norreza.AppTestSupport.launchApp;
import static com.norreza.AppTestSupport.link;
import static com.norreza.AppTestSupport.nextStarted;
import static com.norreza.AppTestSupport.settle;
import static com.norreza.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.norreza.AppTestSupport;
import com.norreza.R;
import com.norreza.data.DatabaseHelper;
import com.norreza.data.entities.ProductDeal;
import com.norreza.data.repository.ProductDealRepository;
import com.norreza.ui.activities.CompareProductActivity;
import com.norreza.ui.activities.FlashDealActivity;
import com.norreza.ui.activities.InviteFriendActivity;
import com.norreza.ui.activities.ProductWishlistActivity;
import com.norreza.ui.activities.ReferralDetailsActivity;
import com.norreza.ui.activities.SettingActivity;
import com.norreza.utils.PreferenceUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

/** Issue 12: deals of the day, price search and wishlist, invite friends (jobs J38-J40). */
@RunWith(RobolectricTestRunner.class)
public class DealJobsTest {

    @Before
    public void setUp() throws Exception {
        // The @After cleanup also runs here first, so preferences left by an earlier test class do
        // not leak into this one.
        clearCachedPreferences();
        AppTestSupport.startServer();
        // The app's database helper, like its preferences, is held in a static across tests.
        for (ProductDeal deal : wishlist().getItems()) {
            // A new repository is opened for each call, and all of them share the one helper, so
            // the removals reach the app's own table.
            wishlist().removeItem(deal);
        }
    }

    /** The app caches its preferences in a static, which outlives each test's Application. */
    @After
    public void clearCachedPreferences() {
        // commit writes synchronously, so the next test starts from empty preferences.
        PreferenceUtility.getPreferences(context()).edit().clear().commit();
    }

    // ---- J38 deals of the day

    @Test
    public void j38_dealsTabShowsCardsAndTheFilterResultPagesByCategory() throws Exception {
        signIn("9000001201");
        Activity home = launchHome();
        home.findViewById(R.id.menu_deals_view).performClick();
        FlashDealActivity deals = launch(nextStarted());
        RecyclerView list = deals.findViewById(R.id.flash_deal_recycler_view);
        // Four deals of the day come back before any filter is applied.
        assertEquals(4, list.getAdapter().getItemCount());

        deals.findViewById(R.id.deal_filter_button).performClick();
        Intent filter = nextStarted();
        assertEquals("com.norreza.ui.activities.DealFilterActivity", filter.getComponent().getClassName());
        // The filter screen returns the chosen category ids under USER_FILTER_LIST, and the deals
        // list reloads for just those categories.
        shadowOf(deals).receiveResult(filter, 258,
                new Intent().putStringArrayListExtra("USER_FILTER_LIST", new ArrayList<>(Arrays.asList("2", "3"))));
        settle();
        // three deals of those categories, two to a page: scrolling the filtered list pages on
        list.scrollBy(0, 200);
        settle();
        // Two deals on the first page plus one on the next make 3.
        assertEquals(3, list.getAdapter().getItemCount());

        row(list, 0).findViewById(R.id.share_button).performClick();
        settle();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share goes through a chooser so that the app can learn which app was picked.
        assertTracked(chooser);
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.Browser");
        // An http browser is registered so that the store link has an activity to open.
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(browser, web);
        row(list, 0).findViewById(R.id.visit_store).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("/shop/deal/502"));
    }

    @Test
    public void j38_aDealLinkOpensTheDealsScreenOnThatProduct() throws Exception {
        signIn("9000001202");
        launch(link("https://com.norreza.app.link/?deal=502"));
        Intent deal = nextStarted();
        // The deal link goes through the app's routing screens first. Each started intent is
        // launched in turn until the deals screen is started.
        while (deal != null && !deal.getComponent().getClassName().endsWith("FlashDealActivity")) {
            launch(deal);
            deal = nextStarted();
        }
        assertEquals("502", deal.getStringExtra("EXTRA_PRODUCT_ID"));
        FlashDealActivity deals = launch(deal);
        // Opened from a link, the deals screen shows only the linked product.
        assertEquals(1, ((RecyclerView) deals.findViewById(R.id.flash_deal_recycler_view)).getAdapter().getItemCount());
    }

    // ---- J39 price-compare search and wishlist

    @Test
    public void j39_suggestionsSearchHistoryResultsAndWishlist() throws Exception {
        CompareProductActivity search = openSearch("9000001203");
        AutoCompleteTextView input = search.findViewById(R.id.autoCompleteTextView);
        input.setText("sma");
        settle();
        // Suggestions from the server come first, and a clear-history entry is always last.
        assertEquals(Arrays.asList("smart watch", "smart phone", context().getString(R.string.clear_search_history)),
                items(input));

        input.setText("shoes");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        // Only a submitted search is added to the saved history.
        Set<String> history = PreferenceUtility.getStringSet(context(), "SEARCHED_HISTORY", null);
        assertTrue(history.contains("shoes"));
        RecyclerView results = search.findViewById(R.id.compare_product_recycler_view);
        assertEquals(1, results.getAdapter().getItemCount());
        row(results, 0).findViewById(R.id.fav_product).performClick();
        assertEquals(context().getString(R.string.added_to_wishlist), ShadowToast.getTextOfLatestToast());

        // With an empty field, a click shows the saved history followed by the clear entry.
        input.setText("");
        input.performClick();
        assertEquals(Arrays.asList("shoes", context().getString(R.string.clear_search_history)), items(input));

        search.findViewById(R.id.wishlist_toolbar_icon).performClick();
        ProductWishlistActivity wishlist = launch(nextStarted());
        assertEquals(1, ((RecyclerView) wishlist.findViewById(R.id.wishlist_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void j39_aTwentyFirstProductIsRefused() throws Exception {
        ProductDealRepository store = wishlist();
        // The wishlist is filled to its limit of 20 straight through the repository.
        for (int i = 0; i < 20; i++) {
            store.addItem(new Gson().fromJson("{\"productId\":\"w" + i + "\"}", ProductDeal.class));
        }
        CompareProductActivity search = openSearch("9000001204");
        AutoCompleteTextView input = search.findViewById(R.id.autoCompleteTextView);
        input.setText("shoes");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        row(search.findViewById(R.id.compare_product_recycler_view), 0).findViewById(R.id.fav_product).performClick();
        assertEquals(context().getString(R.string.wishlist_limit),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The refused product is not stored, so the count stays at 20.
        assertEquals(20, store.getItems().size());
    }

    @Test
    public void j39_anEmptySearchAsksTheServerNothing() throws Exception {
        CompareProductActivity search = openSearch("9000001205");
        // Neither the search button nor the keyboard action sends an empty query.
        search.findViewById(R.id.search_btn).performClick();
        ((AutoCompleteTextView) search.findViewById(R.id.autoCompleteTextView)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        // Nothing is written to the history, so the key stays absent and the read returns null.
        assertNull(PreferenceUtility.getStringSet(context(), "SEARCHED_HISTORY", null));
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.compare_product_recycler_view)).getAdapter().getItemCount());
        // The loading bar is never left showing after an empty search.
        assertEquals(View.GONE, search.findViewById(R.id.loading_bar).getVisibility());
    }

    // ---- J40 invite friends

    @Test
    public void j40_inviteShowsInstalledAppsSharesTheReferralLinkAndListsReferrals() throws Exception {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Only WhatsApp is installed, so its invite button alone is shown and the Facebook and
        // Instagram buttons stay hidden.
        shadowOf(context().getPackageManager()).installPackage(whatsapp);
        signIn("9800000001");
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_referral).performClick();
        InviteFriendActivity invite = launch(nextStarted());
        assertEquals(View.VISIBLE, invite.findViewById(R.id.invite_whatsapp_button).getVisibility());
        assertEquals(View.GONE, invite.findViewById(R.id.invite_via_fb).getVisibility());
        assertEquals(View.GONE, invite.findViewById(R.id.invite_instagram_button).getVisibility());
        // Opening the invite screen records that it has been viewed.
        assertTrue(PreferenceUtility.getBoolean(context(), "INVITE_FRIEND_VIEWED", false));

        invite.findViewById(R.id.invite_via_url).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent, which carries the referral link in its text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("referral=ASHA01"));
        assertTracked(chooser);

        invite.findViewById(R.id.referral_btn).performClick();
        ReferralDetailsActivity referrals = launch(nextStarted());
        assertEquals(1, ((RecyclerView) referrals.findViewById(R.id.referral_recycler_view)).getAdapter().getItemCount());
    }

    // ---- steps

    /** The launcher routes a signed-in user to the home screen. */
    private static Activity launchHome() {
        launchApp();
        return launch(nextStarted());
    }

    private static SettingActivity openSettings() {
        launchHome().findViewById(R.id.menu_settings_view).performClick();
        return launch(nextStarted());
    }

    private static CompareProductActivity openSearch(String phone) throws Exception {
        signIn(phone);
        openSettings().findViewById(R.id.setting_search_view).performClick();
        return launch(nextStarted());
    }

    /** The chooser reports the chosen app through the IntentSender of the tracking broadcast. */
    private static void assertTracked(Intent chooser) {
        assertTrue(chooser.getExtras().get("android.intent.extra.CHOOSER_RESULT_INTENT_SENDER") != null);
    }

    private static ProductDealRepository wishlist() {
        // OpenHelperManager hands out the same helper the app uses, so the test reads and writes
        // the app's own wishlist rows.
        return new ProductDealRepository(OpenHelperManager.getHelper(context(), DatabaseHelper.class));
    }

    private static View row(RecyclerView list, int position) {
        // A fixed 1080 x 4000 layout makes the list bind its visible rows. A row that was never
        // laid out has no view holder, and the lookup would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static java.util.List<String> items(AutoCompleteTextView input) {
        java.util.List<String> out = new ArrayList<>();
        // These are the adapter's items, so the clear-history entry is included.
        for (int i = 0; i < input.getAdapter().getCount(); i++) {
            out.add((String) input.getAdapter().getItem(i));
        }
        return out;
    }
}
