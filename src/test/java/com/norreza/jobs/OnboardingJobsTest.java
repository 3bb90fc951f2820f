package com.norreza.jobs;

import static com.norreza.AppTestSupport.context;
import static com.norreza.AppTestSupport.launch;
import static com.norreza.AppTestSupport.launchApp;
import static com.norreza.AppTestSupport.link;
import static com.norreza.AppTestSupport.nextStarted;
import static com.norreza.AppTestSupport.started;
import static com.norreza.AppTestSupport.settle;
import static com.norreza.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.norreza.AppTestSupport;
import com.norreza.R;
import com.norreza.campaign.UserPreferences;
import com.norreza.data.entities.User;
import com.norreza.ui.activities.DealPrefActivity;
import com.norreza.ui.activities.DobActivity;
import com.norreza.ui.activities.GoodnessPreferenceActivity;
import com.norreza.ui.activities.GoodnessStoriesActivity;
import com.norreza.ui.activities.LanguageActivity;
import com.norreza.ui.activities.LoginActivity;
import com.norreza.ui.activities.TermsConditionsActivity;
import com.norreza.ui.activities.TutorialActivity;
import com.norreza.ui.dialogs.TermsDialog;
import com.norreza.utils.AppEnums;
import com.norreza.utils.AppUtils;
import com.norreza.utils.PreferenceUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;

/** Issue 6: first run, login and onboarding (jobs J2-J6, J10-J12), started from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobsTest {

    /**
     * A phone has an IMEI that the app may read once READ_PHONE_STATE is granted, and its installed
     * app is signed; Robolectric's device has neither.
     */
    @Before
    public void setUp() throws Exception {
        Application app = (Application) context();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("356938035643809");
        // Robolectric's package has no signature; one is set so the app's code that reads its own
        // signature finds one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("30820122a003020102")};
        // Also run before each test, because the cached preferences may hold values from another
        // test class.
        clearCachedPreferences();
        // Unlike the home tests, the server is started again before every test here.
        AppTestSupport.startServer();
        // Background tasks (the advertising-id lookup) finish within the test that starts them, so
        // none answers into the next test's looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The app caches its preferences in a static, which outlives each test's Application. */
    @After
    public void clearCachedPreferences() {
        // commit rather than apply, so the clear is written before the next test starts.
        PreferenceUtility.getPreferences(context()).edit().clear().commit();
    }

    // ---- J2 splash routing

    @Test
    public void j2_firstStartGoesToTutorialLaterStartsToLogin() {
        launchApp();
        assertStarted(TutorialActivity.class, nextStarted());
        // The first launch records the tutorial as shown, so the second goes straight to login.
        launchApp();
        assertStarted(LoginActivity.class, nextStarted());
    }

    @Test
    public void j2_j6_withoutNetworkSplashShowsExitDialogAndRoutesNowhere() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network stands for being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = launchApp();
        assertEquals(context().getString(R.string.no_network_connection), latestAlertMessage());
        // While offline, the splash shows its dialog and starts no screen.
        assertNull(nextStarted());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the dismissal and finish that the click posted run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    // ---- J3 first-run tutorial

    @Test
    public void j3_nextMovesThePagerAndStartEndsInLogin() {
        launchApp();
        TutorialActivity tutorial = launch(nextStarted());
        ViewPager pager = tutorial.findViewById(R.id.tutorial_container);
        // On pages 0 to 2 the button moves the pager one page on; on the last page the same button
        // ends the tutorial.
        for (int page = 0; page < 3; page++) {
            clickOnPage(tutorial, page, R.id.tutorial_start_button);
            assertEquals(page + 1, pager.getCurrentItem());
        }
        clickOnPage(tutorial, 3, R.id.tutorial_start_button);
        assertStarted(LoginActivity.class, nextStarted());
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void j3_crossEndsTheTutorialFromAnyPage() {
        launchApp();
        TutorialActivity tutorial = launch(nextStarted());
        clickOnPage(tutorial, 0, R.id.tutorial_cross_button);
        assertStarted(LoginActivity.class, nextStarted());
        assertTrue(tutorial.isFinishing());
    }

    // ---- J4 terms

    @Test
    public void j4_loginShowsTermsAndAcceptStoresTheVersion() {
        LoginActivity login = openLogin();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms instanceof TermsDialog && terms.isShowing());
        terms.findViewById(R.id.term_condition_accept_textview).performClick();
        // Accepting records the terms version "2", which later starts compare against.
        assertEquals("2", PreferenceUtility.getString(login, "KEY_T_AND_C_VERSION", ""));
        assertFalse(terms.isShowing());
    }

    @Test
    public void j4_drawerOpensTheTermsPage() throws Exception {
        GoodnessStoriesActivity home = openStories("9000000204");
        selectDrawerItem(home, R.id.setting_terms);
        TermsConditionsActivity terms = launch(started(TermsConditionsActivity.class));
        WebView page = terms.findViewById(R.id.term_condition_webview);
        assertEquals("file:///android_asset/skrilotc_up.htm", shadowOf(page).getLastLoadedUrl());
    }

    // ---- J5 language

    @Test
    public void j5_hindiIsSavedAndTheCallerGetsResult10() throws Exception {
        GoodnessStoriesActivity home = openStories("9000000205");
        selectDrawerItem(home, R.id.setting_language_view);
        LanguageActivity language = launch(started(LanguageActivity.class));
        language.findViewById(R.id.hindi_choice).performClick();
        View submit = language.findViewById(R.id.language_submit_button);
        assertTrue(submit.isClickable());
        submit.performClick();
        assertEquals("hi_IN", PreferenceUtility.getString(language, "USER_LOCALE", ""));
        assertEquals(10, shadowOf(language).getResultCode());
        assertTrue(language.isFinishing());
    }

    // ---- J6 base behaviours

    @Test
    public void j6_pushBroadcastShowsAlertOnTheForegroundScreen() throws Exception {
        openStories("9000000206");
        Bundle data = new Bundle();
        data.putString("message", "hi");
        // The push arrives as a local broadcast "sns-notification" whose "data" bundle holds the
        // "message" shown.
        LocalBroadcastManager.getInstance(context()).sendBroadcast(new Intent("sns-notification").putExtra("data", data));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("hi", latestAlertMessage());
    }

    @Test
    public void j6_updateAndPreferencePromptsOnStart() throws Exception {
        signIn("9000000208");
        // Terms already accepted and geolocation already given, so neither dialog covers the
        // preferences prompt.
        PreferenceUtility.putString(context(), "KEY_T_AND_C_VERSION", "2");
        PreferenceUtility.putBoolean(context(), "USER_GEOLOCATION", true);
        PreferenceUtility.putBoolean(context(), "SHOULD_SET_PREFERENCES", true);
        launchApp();
        launch(started(GoodnessStoriesActivity.class));
        AlertDialog preferences = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context().getString(R.string.update_preferences), latestAlertMessage());
        preferences.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        started(DealPrefActivity.class);
        // The flag is cleared once the prompt is answered, so it is not shown again.
        assertFalse(PreferenceUtility.getBoolean(context(), "SHOULD_SET_PREFERENCES", true));
        String soft = AppUtils.getUpdateMessage(context(), AppEnums.UpdateType.SOFT_UPDATE);
        // The soft update dialog is not the latest one, so all shown dialogs are searched; its
        // negative button puts the update off.
        for (Dialog update : ShadowDialog.getShownDialogs()) {
            if (update instanceof AlertDialog && soft.equals(shadowOf((AlertDialog) update).getMessage().toString())) {
                ((AlertDialog) update).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Putting the update off still records when the version was checked.
        assertTrue(PreferenceUtility.getLong(context(), "LAST_VERSION_CHECK_TIME", 0L) > 0L);
    }

    @Test
    public void j6_sessionRejectedByServerLogsOutToLogin() throws Exception {
        // Signing in again elsewhere ends the first session on the server.
        User user = signIn("9000000207");
        signIn("9000000207");
        // The first session's user is restored locally, so the app calls the server with a session
        // it has ended.
        new UserPreferences(context()).saveUser(user);
        launchApp();
        launch(assertStarted(GoodnessStoriesActivity.class, nextStarted()));
        Intent login = started(LoginActivity.class);
        // Only these two flags are checked; any others may also be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                login.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // The rejected session also removes the stored user.
        assertNull(new UserPreferences(context()).getUser());
    }

    // ---- J10 phone login with verification

    @Test
    public void j10_loginVerifiesThePhoneAndOpensDob() {
        LoginActivity login = fillLoginForm("9876500010");
        login.findViewById(R.id.login_submit_button).performClick();
        awaitStarted();
        Intent dob = assertStarted(DobActivity.class, nextStarted());
        assertEquals("LOGIN_ACTIVITY", dob.getStringExtra("PARENT_ACTIVITY"));
        User user = new UserPreferences(login).getUser();
        // The 10-digit number is stored with the +91 prefix.
        assertEquals("+919876500010", user.getPhone());
        // the country the start-up configuration names for +91: rupees, by the app's rule
        assertEquals("INR", com.norreza.utils.StringUtility.getCurrencyCode(login));
        assertEquals(1, user.isVerified());
        assertEquals("Pune", user.getCity());
        assertEquals("0", PreferenceUtility.getString(login, "GENDER", ""));
        assertTrue(PreferenceUtility.getBoolean(login, "SINCH_VERIFICATION", false));
    }

    @Test
    public void j10_userVerifiedBeforeLogsInAgainAndOpensDob() throws Exception {
        signIn("+919876500019");
        // Clears the NORREZA preferences file; the server still has the earlier sign-in as
        // verified.
        context().getSharedPreferences("NORREZA", Context.MODE_PRIVATE).edit().clear().commit();
        LoginActivity login = fillLoginForm("9876500019");
        login.findViewById(R.id.login_submit_button).performClick();
        awaitStarted();
        assertStarted(DobActivity.class, nextStarted());
    }

    @Test
    public void j10_userVerifiedBySmsButNotByServerResumesAtVerify() throws Exception {
        // The user is registered on the server directly through the API rather than through the
        // form.
        User user = com.norreza.api.ApiFactory.getUniqueDeviceService(context()).loginWithPhone("+919876500014", "1",
                "device-1", "token", "arn", "18.5", "73.8", "jws", "Asia/Kolkata", false, "0", "Pune", "Maharashtra")
                .execute().body().result.user;
        new UserPreferences(context()).saveUser(user);
        // Marks the SMS check as passed on this device, so login offers only the server
        // verification.
        PreferenceUtility.putBoolean(context(), "SINCH_VERIFICATION", true);
        LoginActivity login = openLogin();
        View verify = login.findViewById(R.id.login_submit_button);
        // The button is usable at once with an empty form, since the user is already stored.
        assertTrue(verify.isClickable());
        verify.performClick();
        awaitStarted();
        assertStarted(DobActivity.class, nextStarted());
        assertEquals(1, new UserPreferences(login).getUser().isVerified());
    }

    @Test
    public void j10_submitStaysOffUntilEveryInputHolds() {
        LoginActivity login = openLogin();
        View submit = login.findViewById(R.id.login_submit_button);
        EditText phone = login.findViewById(R.id.login_phone_number_edittext);
        phone.setText("9876500011");
        login.findViewById(R.id.imei_consent_checkbox).performClick();
        login.onLocationSelected("STATE", "Maharashtra");
        login.onLocationSelected("CITY", "Pune");
        // State, city, consent and a valid number are not enough without a gender.
        assertFalse(submit.isClickable());
        login.findViewById(R.id.male_choice).performClick();
        assertTrue(submit.isClickable());
        // A number of five digits is not accepted.
        phone.setText("98765");
        assertFalse(submit.isClickable());
        phone.setText("");
        assertFalse(submit.isClickable());
        phone.setText("9876500011");
        login.findViewById(R.id.imei_consent_checkbox).performClick();
        assertFalse(submit.isClickable());
        login.findViewById(R.id.imei_consent_checkbox).performClick();
        assertTrue(submit.isClickable());
        // Changing the state voids the chosen city, so submit turns off again.
        login.onLocationSelected("STATE", "Goa");
        assertFalse(submit.isClickable());
        submit.performClick();
        // A click on the disabled button signs no one in.
        assertNull(new UserPreferences(login).getUser());
    }

    @Test
    public void j10_deniedPhonePermissionStopsBeforeLogin() {
        LoginActivity login = fillLoginForm("9876500012");
        // Denied after the form is filled, so the permission check alone stops the login.
        shadowOf((Application) context()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        login.findViewById(R.id.login_submit_button).performClick();
        AppTestSupport.await(() -> shadowOf(login).getLastRequestedPermission() != null);
        // -1 is PackageManager.PERMISSION_DENIED, the answer of a user who refuses.
        login.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{-1});
        assertEquals(login.getString(R.string.phone_permission_denied), latestAlertMessage());
        assertNull(new UserPreferences(login).getUser());
    }

    // ---- J11 referral code at sign-up

    @Test
    public void j11_referralLinkCodeIsAppliedAfterVerification() throws Exception {
        String code = signIn("9000000211").getReferralCode();
        // Logged out so the referral link opens for a signed-out user.
        new UserPreferences(context()).logout(null, "test");
        launch(link("https://com.norreza.app.link/?referral=" + code));
        // Drops the screens the link started, so the next checks see only what login starts.
        shadowOf((Application) context()).clearNextStartedActivities();
        LoginActivity login = fillLoginForm("9876500013");
        login.findViewById(R.id.login_submit_button).performClick();
        awaitStarted();
        assertStarted(DobActivity.class, nextStarted());
        // The server's profile, not the local copy, shows the code was applied.
        User user = com.norreza.api.ApiFactory.getAuthAndDeviceService(context()).getProfile().execute().body().result.user;
        assertEquals(code, user.getReferralCodeUsed());
    }

    // ---- J12 date of birth and the 18+ gate

    @Test
    public void j12_adultDobIsSentAndUserGoesToPreferences() throws Exception {
        DobActivity dob = openDob("9000000212");
        // Months are 0-based as in Calendar, so 0 is January.
        pickDate(dob, 2000, 0, 1);
        assertEquals("01 January 2000", ((TextView) dob.findViewById(R.id.dob_text)).getText().toString());
        dob.findViewById(R.id.dob_submit_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertStarted(GoodnessPreferenceActivity.class, nextStarted());
        Calendar jan1 = Calendar.getInstance();
        // clear() zeroes the time fields, so the millis are those of local midnight and match the
        // stored value exactly.
        jan1.clear();
        jan1.set(2000, 0, 1);
        assertEquals(String.valueOf(jan1.getTimeInMillis()), new UserPreferences(dob).getUser().getOfficialDob());
        assertFalse(PreferenceUtility.getBoolean(dob, "DOB_REQUIRED", true));
    }

    @Test
    public void j12_underEighteenIsRefusedAndFutureDatesIgnored() throws Exception {
        DobActivity dob = openDob("9000000213");
        Calendar now = Calendar.getInstance();
        // A date next year is ignored and the field stays empty.
        pickDate(dob, now.get(Calendar.YEAR) + 1, 0, 1);
        assertEquals("", ((TextView) dob.findViewById(R.id.dob_text)).getText().toString());
        // Ten years old is under the age limit.
        pickDate(dob, now.get(Calendar.YEAR) - 10, 0, 1);
        dob.findViewById(R.id.dob_submit_button).performClick();
        settle();
        assertEquals(dob.getString(R.string.age_eligibility_error), latestAlertMessage());
        assertNull(nextStarted());
        // A refused date leaves the stored value null or empty.
        assertTrue(new UserPreferences(dob).getUser().getOfficialDob() == null
                || new UserPreferences(dob).getUser().getOfficialDob().isEmpty());
    }

    // ---- steps

    private static Intent assertStarted(Class<?> screen, Intent intent) {
        // A missing intent compares as null, so the failure names the expected screen instead of
        // throwing.
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    private static CharSequence latestAlertMessage() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /** The login steps run on background threads and the server; waits for the next screen. */
    private static void awaitStarted() {
        AppTestSupport.await(() -> shadowOf((Application) context()).peekNextStartedActivity() != null);
    }

    private static void clickOnPage(FragmentActivity activity, int page, int button) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Each tutorial fragment carries its page number in the "page" argument; fragments
            // without arguments are skipped.
            if (fragment.getArguments() != null && fragment.getArguments().getInt("page") == page) {
                fragment.getView().findViewById(button).performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("page " + page + " not shown");
    }

    /** Second start: the launcher routes to login, which shows the phone form. */
    private static LoginActivity openLogin() {
        // Marks the tutorial as seen so the launcher goes to login.
        PreferenceUtility.putBoolean(context(), "TUTORIAL_SHOWN", true);
        launchApp();
        return launch(assertStarted(LoginActivity.class, nextStarted()));
    }

    /** An app installed from the Play Store, its phone form filled. */
    private static LoginActivity fillLoginForm(String phone) {
        Application app = (Application) context();
        // Set before login opens, so the screen sees the Play Store as installer when it starts.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        LoginActivity login = openLogin();
        // The terms dialog shown by login must be accepted before the form can be used.
        ShadowDialog.getLatestDialog().findViewById(R.id.term_condition_accept_textview).performClick();
        ((EditText) login.findViewById(R.id.login_phone_number_edittext)).setText(phone);
        login.findViewById(R.id.male_choice).performClick();
        login.findViewById(R.id.imei_consent_checkbox).performClick();
        pick(login, R.id.state_text, "STATE", "Maharashtra");
        pick(login, R.id.city_text, "CITY", "Pune");
        assertTrue(login.findViewById(R.id.login_submit_button).isClickable());
        return login;
    }

    /** Taps a row of the state or city picker, whose lists the app reads from district.json. */
    private static void pick(LoginActivity login, int field, String tag, String name) {
        login.findViewById(field).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The picker is a fragment found by the tag "STATE" or "CITY", and its view is the list
        // itself.
        RecyclerView list = (RecyclerView) login.getSupportFragmentManager().findFragmentByTag(tag).getView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        // The list is laid out 20000 tall so every row exists and can be found by its text; get(0)
        // throws if the name is not there.
        list.layout(0, 0, 1080, 20000);
        java.util.ArrayList<View> rows = new java.util.ArrayList<>();
        list.findViewsWithText(rows, name, View.FIND_VIEWS_WITH_TEXT);
        ((View) list.findContainingItemView(rows.get(0))).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static GoodnessStoriesActivity openStories(String phone) throws Exception {
        signIn(phone);
        launchApp();
        return launch(assertStarted(GoodnessStoriesActivity.class, nextStarted()));
    }

    private static void selectDrawerItem(Activity activity, int item) {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(item, 0);
    }

    /** A verified user whose date of birth is still required: the launcher leads through login. */
    private static DobActivity openDob(String phone) throws Exception {
        signIn(phone);
        // With the date of birth still required, the launcher leads through login to the date
        // screen.
        PreferenceUtility.putBoolean(context(), "DOB_REQUIRED", true);
        // With preferences not saved, a valid date leads on to preference setup.
        PreferenceUtility.putBoolean(context(), "GOODNESS_PREF_SAVED", false);
        launchApp();
        launch(assertStarted(LoginActivity.class, nextStarted()));
        return launch(assertStarted(DobActivity.class, nextStarted()));
    }

    private static void pickDate(DobActivity dob, int year, int month, int day) {
        dob.findViewById(R.id.dob_text).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The listener is called directly, as if the date had been chosen in the picker, and the
        // picker is then dismissed.
        shadowOf(picker).getOnDateSetListenerCallback().onDateSet(picker.getDatePicker(), year, month, day);
        picker.dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
