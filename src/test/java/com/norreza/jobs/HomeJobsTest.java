package com.norreza.jobs;

import static com.norreza.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.google.android.material.navigation.NavigationView;
import com.norreza.NorrezaApplication;
import com.norreza.R;
import com.norreza.campaign.UserPreferences;
import com.norreza.data.DatabaseHelper;
import com.norreza.data.entities.GoodnessPreference;
import com.norreza.data.repository.LearningDao;
import com.norreza.data.repository.PreferenceDao;
import com.norreza.data.responses.HomeResponse;
import com.norreza.server.NorrezaServer;
import com.norreza.ui.activities.*;
import com.norreza.utils.PreferenceUtility;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import q.rorbin.badgeview.QBadgeView;
import smartdevelop.ir.eram.showcaseviewlib.GuideView;

/** Issue 7: the goodness home, its drawer and tabs, profile, preferences and help (J7-J9, J13-J20). */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private static long phone = 9700000100L;

    @BeforeClass
    public static void server() throws Exception {
        startServer();
    }

    /** The device as a phone has it (an ANDROID_ID, read once at start, and an IMEI), and fresh settings. */
    @Before
    public void device() {
        ReflectionHelpers.setStaticField(NorrezaApplication.class, "androidId", "5f1c2d3e4a5b6c7d");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(context().getSystemService(TelephonyManager.class)).setImei("356938035643809");
        PreferenceUtility.getPreferences(context()).edit().clear().commit();
        AccessToken.setCurrentAccessToken(null);
    }

    /** A new signed-in user; the launcher routes to the screen it picks, which is opened. */
    private static <T extends Activity> T fromLauncher(Class<T> expected) throws Exception {
        signIn(String.valueOf(phone++));
        launchApp();
        Intent next = nextStarted();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return launch(next);
    }

    /** The goodness feed, with the intents its start-up checks sent drained. */
    private static GoodnessStoriesActivity feed() throws Exception {
        GoodnessStoriesActivity feed = fromLauncher(GoodnessStoriesActivity.class);
        while (nextStarted() != null) { }
        return feed;
    }

    private static void assertStarted(Class<?> expected) {
        Intent next = nextStarted();
        assertNotNull(expected.getSimpleName() + " not started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
    }

    private static void clickDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        settle();
    }

    private static int badge(Activity activity, int id) {
        ViewGroup item = activity.findViewById(id);
        for (int i = 0; i < item.getChildCount(); i++) {
            if (item.getChildAt(i) instanceof QBadgeView) return ReflectionHelpers.getField(item.getChildAt(i), "badgeNumber");
        }
        return 0;
    }

    private static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    // ---- J19 goodness feed and its start-up checks

    @Test
    public void j19_feedShowsStoriesChipsAndRunsStartUpChecks() throws Exception {
        GoodnessStoriesActivity feed = fromLauncher(GoodnessStoriesActivity.class);
        // No Facebook login was made, so the feed asks for one once and notes the day.
        assertStarted(FacebookActivity.class);
        assertTrue(laidOut(feed, R.id.story_recycler_view).getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, feed.findViewById(R.id.chip_section).getVisibility());
        // Geolocation not yet given: its dialog leads to the profile editor.
        assertEquals(feed.getString(R.string.update_geolocation),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertStarted(EditProfileActivity.class);
    }

    @Test
    public void j19_chipFiltersTheFeedAndStoryOpensForResult() throws Exception {
        GoodnessStoriesActivity feed = feed();
        RecyclerView chips = laidOut(feed, R.id.chipRecyclerView);
        assertTrue(chips.getAdapter().getItemCount() >= 1);
        chips.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chipItem).performClick();
        settle();
        RecyclerView stories = laidOut(feed, R.id.story_recycler_view);
        stories.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(100, shadowOf(feed).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void j19_referralPopupShowsOnceAfterTheChancesWereSeen() throws Exception {
        PreferenceUtility.putBoolean(context(), "CHANCES_VIEWED", true);
        GoodnessStoriesActivity feed = feed();
        assertEquals(View.VISIBLE, feed.findViewById(R.id.referral_popup).getVisibility());
        assertTrue(PreferenceUtility.getBoolean(context(), "INVITE_FRIEND_VIEWED", false));
        feed.findViewById(R.id.invite_frnd_btn).performClick();
        assertStarted(InviteFriendActivity.class);
        assertEquals(View.GONE, feed.findViewById(R.id.referral_popup).getVisibility());
    }

    @Test
    public void j19_withoutSavedPreferencesTheFeedOpensPreferenceSetup() throws Exception {
        signIn(String.valueOf(phone++));
        PreferenceUtility.putBoolean(context(), "GOODNESS_PREF_SAVED", false);
        // A phone skips onResume of an activity finished in onCreate; only onCreate runs here.
        Activity feed = Robolectric.buildActivity(GoodnessStoriesActivity.class).create().get();
        assertStarted(GoodnessPreferenceActivity.class);
        assertTrue(feed.isFinishing());
    }

    // ---- J7 bottom navigation

    @Test
    public void j7_adsTabOpensCampaignWithBadgeFromHomeInfo() throws Exception {
        GoodnessStoriesActivity feed = feed();
        int ads = new UserPreferences(feed).getHomeResponse().result.adsCount;
        assertTrue(ads > 0);
        assertEquals(ads, badge(feed, R.id.menu_ad_view));
        feed.findViewById(R.id.menu_ad_view).performClick();
        assertStarted(CampaignActivity.class);
        assertTrue(feed.isFinishing());
    }

    @Test
    public void j7_oneTimeTutorialWalksThroughTheFiveTabs() throws Exception {
        ViewGroup decor = (ViewGroup) feed().getWindow().getDecorView();
        for (int step = 0; step < 5; step++) {
            assertFalse(PreferenceUtility.getBoolean(context(), "BNB_TUTORIAL", false));
            guide(decor).dismiss();
        }
        assertNull(guide(decor));
        assertTrue(PreferenceUtility.getBoolean(context(), "BNB_TUTORIAL", false));
    }

    private static GuideView guide(ViewGroup decor) {
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof GuideView) return (GuideView) decor.getChildAt(i);
        }
        return null;
    }

    @Test
    public void j7_noAdsLeftOffersEarnChancesThenInvite() throws Exception {
        feed().findViewById(R.id.menu_prized_view).performClick();
        HistoryActivity history = follow(HistoryActivity.class);
        UserPreferences store = new UserPreferences(history);
        HomeResponse home = store.getHomeResponse();
        home.result.adsCount = 0;
        store.saveHomeResponse(home);
        history.findViewById(R.id.menu_ad_view).performClick();
        assertEquals(history.getString(R.string.earn_chances),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult invite = shadowOf(history).getNextStartedActivityForResult();
        assertEquals(InviteFriendActivity.class.getName(), invite.intent.getComponent().getClassName());
        assertEquals(4, invite.requestCode);
    }

    @Test
    public void j7_dealsSettingsAndGoodnessTabs() throws Exception {
        feed().findViewById(R.id.menu_deals_view).performClick();
        follow(FlashDealActivity.class).findViewById(R.id.menu_settings_view).performClick();
        SettingActivity settings = follow(SettingActivity.class);
        settings.findViewById(R.id.menu_goodness_view).performClick();
        Intent home = nextStarted();
        assertEquals(GoodnessStoriesActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    // ---- J20 navigation drawer

    @Test
    public void j20_everyDrawerItemOpensItsScreen() throws Exception {
        GoodnessStoriesActivity feed = feed();
        NavigationView nav = feed.findViewById(R.id.nav_view);
        assertEquals(new UserPreferences(feed).getUser().getPhone(),
                ((TextView) nav.getHeaderView(0).findViewById(R.id.phoneView)).getText().toString());
        // a user who has given no name yet
        assertEquals(" ", ((TextView) nav.getHeaderView(0).findViewById(R.id.nameView)).getText().toString());
        Object[][] items = {{R.id.setting_search_view, CompareProductActivity.class},
                {R.id.setting_preferences_view, DealPrefActivity.class}, {R.id.setting_offers, CouponSaveActivity.class},
                {R.id.setting_events, EventSaveActivity.class}, {R.id.setting_profile_view, ProfileActivity.class},
                {R.id.setting_terms, TermsConditionsActivity.class}, {R.id.setting_language_view, LanguageActivity.class},
                {R.id.setting_learn_to_norreza, HelpActivity.class}, {R.id.setting_referral, InviteFriendActivity.class}};
        for (Object[] item : items) {
            nav.getMenu().performIdentifierAction((Integer) item[0], 0);
            assertStarted((Class<?>) item[1]);
        }
        for (int id : new int[]{R.id.like_facebook, R.id.instagram, R.id.twitter, R.id.follow_youtube}) {
            nav.getMenu().performIdentifierAction(id, 0);
            Intent page = nextStarted();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertTrue(page.getDataString().startsWith("http"));
        }
        nav.getMenu().performIdentifierAction(R.id.report_bug, 0);
    }

    // ---- J18 goodness preferences (at least 7, conditional fetch)

    @Test
    public void j18_sevenPreferencesSavedThenFeedShowsThemAsChips() throws Exception {
        signIn(String.valueOf(phone++));
        PreferenceUtility.putBoolean(context(), "GOODNESS_PREF_SAVED", false);
        launchApp();
        GoodnessPreferenceActivity prefs = follow(GoodnessPreferenceActivity.class);
        RecyclerView list = laidOut(prefs, R.id.preference_recycler_view);
        TextView save = prefs.findViewById(R.id.preference_save_btn);
        for (int i = 0; i < 6; i++) list.findViewHolderForAdapterPosition(i).itemView.performClick();
        assertFalse(save.isClickable());
        assertEquals(prefs.getString(R.string.add_atleast_x_preferences, 1), save.getText().toString());
        list.findViewHolderForAdapterPosition(6).itemView.performClick();
        assertEquals(prefs.getString(R.string.preference_toast_text), ShadowToast.getTextOfLatestToast());
        assertEquals(prefs.getString(R.string.SAVE), save.getText().toString());
        save.performClick();
        settle();
        GoodnessStoriesActivity feed = follow(GoodnessStoriesActivity.class);
        assertTrue(PreferenceUtility.getBoolean(context(), "GOODNESS_PREF_SAVED", false));
        assertEquals(7, PreferenceUtility.getStringSet(context(), "SAVED_GOODNESS_PREFS", null).size());
        // J19: the feed's chips are the seven saved preferences and Trending; a chip filters the stories.
        RecyclerView chips = laidOut(feed, R.id.chipRecyclerView);
        assertEquals(8, chips.getAdapter().getItemCount());
        chips.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chipItem).performClick();
        settle();
        assertEquals(2, laidOut(feed, R.id.story_recycler_view).getAdapter().getItemCount());
    }

    @Test
    public void j18_unchangedPreferencesAnswer304AndTheStoredRowsShow() throws Exception {
        signIn(String.valueOf(phone++));
        Intent intent = new Intent(context(), GoodnessPreferenceActivity.class);
        launch(intent);                                  // unconditional fetch fills the table
        launch(intent);                                  // conditional fetch stores the validators
        assertNotNull(PreferenceUtility.getString(context(), "GOODNESS_PREF_LAST_MODIFIED", null));
        DatabaseHelper db = OpenHelperManager.getHelper(context(), DatabaseHelper.class);
        PreferenceDao dao = new PreferenceDao(db);
        GoodnessPreference first = dao.getAll().get(0);
        first.setName("Stored here");
        dao.deleteAll();
        dao.insertAll(Arrays.asList(first));
        GoodnessPreferenceActivity prefs = launch(intent);  // 304: the stored table is shown as it is
        RecyclerView list = laidOut(prefs, R.id.preference_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    // ---- J13 edit profile

    @Test
    public void j13_invalidEmailOrEmptyNameBlocksSaveValidFormSaves() throws Exception {
        feed();
        clickDialog(AlertDialog.BUTTON_POSITIVE);        // "update your geolocation" → the editor
        EditProfileActivity edit = follow(EditProfileActivity.class);
        TextView save = edit.findViewById(R.id.profile_edit_save_textview);
        ((EditText) edit.findViewById(R.id.input_first_name)).setText("Ana");
        ((EditText) edit.findViewById(R.id.input_last_name)).setText("Lee");
        ((Spinner) edit.findViewById(R.id.profile_edit_gender_spinner)).setSelection(1);
        ((EditText) edit.findViewById(R.id.input_email)).setText("not-an-email");
        settle();
        assertFalse(save.isClickable());
        ((EditText) edit.findViewById(R.id.input_email)).setText("ana@lee.co");
        ((EditText) edit.findViewById(R.id.input_first_name)).setText("");
        assertFalse(save.isClickable());
        ((EditText) edit.findViewById(R.id.input_first_name)).setText("Ana");
        assertTrue(save.isClickable());
        edit.onResume();                                   // back from the DOB screen, edits kept
        assertEquals("Lee", ((EditText) edit.findViewById(R.id.input_last_name)).getText().toString());
        save.performClick();
        settle();
        assertEquals("Ana", new UserPreferences(edit).getUser().getFirstName());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(64, shadowOf(edit).getResultCode());
        assertTrue(edit.isFinishing());
    }

    // ---- J14 deal preferences (at least 7)

    @Test
    public void j14_sevenDealPreferencesSaveToTheProfile() throws Exception {
        feed().findViewById(R.id.menu_settings_view).performClick();
        SettingActivity settings = follow(SettingActivity.class);
        settings.findViewById(R.id.setting_preferences_view).performClick();
        DealPrefActivity deals = follow(DealPrefActivity.class);
        ListView list = deals.findViewById(R.id.deal_pref_listview);
        TextView save = deals.findViewById(R.id.pref_save_textview);
        assertTrue(list.getAdapter().getCount() >= 7);
        for (int i = 0; i < 6; i++) shadowOf(list).performItemClick(i);
        assertFalse(save.isClickable());
        assertEquals(deals.getString(R.string.add_atleast_x_preferences, 1), save.getText().toString());
        shadowOf(list).performItemClick(6);
        assertTrue(save.isClickable());
        save.performClick();
        settle();
        assertEquals(7, new UserPreferences(deals).getUser().getPreferences(deals).split("\\|").length);
        assertTrue(deals.isFinishing());
    }

    // ---- J15 deal filter

    @Test
    public void j15_filterReturnsTheChosenListToTheDeals() throws Exception {
        feed().findViewById(R.id.menu_deals_view).performClick();
        FlashDealActivity deals = follow(FlashDealActivity.class);
        deals.findViewById(R.id.deal_filter_button).performClick();
        Intent filter = shadowOf(deals).getNextStartedActivityForResult().intent;
        DealFilterActivity screen = launch(filter);
        assertTrue(((ListView) screen.findViewById(R.id.filter_pref_listview)).getAdapter().getCount() > 0);
        screen.findViewById(R.id.filter_save_textview).performClick();
        assertEquals(258, shadowOf(screen).getResultCode());
        assertNotNull(shadowOf(screen).getResultIntent().getStringArrayListExtra("USER_FILTER_LIST"));
    }

    // ---- J16 help and learnings

    @Test
    public void j16_helpShowsCategoriesStoredInTheDatabase() throws Exception {
        NavigationView nav = feed().findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.setting_learn_to_norreza, 0);
        HelpActivity help = follow(HelpActivity.class);
        LinearLayout tips = help.findViewById(R.id.tips_linear_layout);
        assertTrue(tips.getChildCount() >= 2);
        assertFalse(new LearningDao(OpenHelperManager.getHelper(context(), DatabaseHelper.class)).getAll().isEmpty());
    }

    // ---- J17 settings, profile and Facebook

    @Test
    public void j17_profileFromSettingsShowsTheUser() throws Exception {
        feed().findViewById(R.id.menu_settings_view).performClick();
        follow(SettingActivity.class).findViewById(R.id.setting_profile_view).performClick();
        ProfileActivity profile = follow(ProfileActivity.class);
        assertEquals(new UserPreferences(profile).getUser().getPhone(),
                ((TextView) profile.findViewById(R.id.profile_phone)).getText().toString());
        profile.findViewById(R.id.profile_edit_button).performClick();
        assertStarted(EditProfileActivity.class);
    }

    @Test
    public void j17_facebookLoginSendsTheNameAndCloses() throws Exception {
        fromLauncher(GoodnessStoriesActivity.class);
        FacebookActivity facebook = follow(FacebookActivity.class);
        assertFalse(PreferenceUtility.getString(context(), "fb_date", "").isEmpty());
        Profile.setCurrentProfile(new Profile("Ana", "Lee"));
        facebook.findViewById(R.id.facebook_connect_button).performClick();
        settle();
        assertNotNull(AccessToken.getCurrentAccessToken());
        assertEquals("Ana", new UserPreferences(facebook).getUser().getFirstName());
        assertTrue(facebook.isFinishing());
        Profile.setCurrentProfile(null);
    }

    @Test
    public void j17_facebookUpdateWithTheServerDownShowsAnErrorAndStays() throws Exception {
        fromLauncher(GoodnessStoriesActivity.class);
        FacebookActivity facebook = follow(FacebookActivity.class);
        Profile.setCurrentProfile(new Profile("Ana", "Lee"));
        NorrezaServer.stop();
        try {
            facebook.findViewById(R.id.facebook_connect_button).performClick();
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && facebook.getString(R.string.error_generic)
                    .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
            assertFalse(facebook.isFinishing());
        } finally {
            Profile.setCurrentProfile(null);
            startServer();
        }
    }

    @Test
    public void j17_skippedFacebookPromptIsNotShownAgainThatDay() throws Exception {
        fromLauncher(GoodnessStoriesActivity.class);
        FacebookActivity facebook = follow(FacebookActivity.class);
        facebook.findViewById(R.id.facebook_skip_button).performClick();
        assertTrue(facebook.isFinishing());
        while (nextStarted() != null) { }
        launch(new Intent(context(), GoodnessStoriesActivity.class));
        for (Intent next = nextStarted(); next != null; next = nextStarted()) {
            assertFalse(String.valueOf(next.getComponent()).contains("FacebookActivity"));
        }
    }

    // ---- J8 legacy home, J9 no-content page (built and declared; started directly)

    @Test
    public void j8_legacyHomeShowsCountsAndOpensTheDeals() throws Exception {
        signIn(String.valueOf(phone++));
        HomeActivity home = launch(new Intent(context(), HomeActivity.class));
        TextView ads = home.findViewById(R.id.home_notification_ad_textview);
        assertEquals(String.valueOf(new UserPreferences(home).getHomeResponse().result.adsCount), ads.getText().toString());
        assertEquals("Total prize money \u20b90.00", text(home, R.id.home_total_prize_textview));
        while (nextStarted() != null) { }
        home.findViewById(R.id.home_deals_image).performClick();
        assertStarted(FlashDealActivity.class);
    }

    @Test
    public void j9_noContentPageShowsTheAsset() {
        MyContentActivity page = launch(new Intent(context(), MyContentActivity.class));
        assertEquals("file:///android_asset/not_found.gif",
                shadowOf((WebView) page.findViewById(R.id.no_content_webview)).getLastLoadedUrl());
    }
}
