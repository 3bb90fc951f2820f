package com.norreza.jobs;

import static com.norreza.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.norreza.R;
import com.norreza.api.ApiFactory;
import com.norreza.server.NorrezaServer;
import com.norreza.ui.activities.QuizletActivity;
import com.norreza.ui.activities.GoodnessStoriesActivity;
import com.norreza.campaign.UserPreferences;
import com.github.mikephil.charting.charts.BarChart;
import com.norreza.ui.activities.CampaignActivity;
import com.norreza.ui.activities.ChancesSummaryActivity;
import com.norreza.ui.activities.SurveyActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 9: watching ads and their actions, the chances summary, the survey and the quiz. */
@RunWith(RobolectricTestRunner.class)
public class CampaignJobsTest {

    /**
     * One server serves the whole class. Tests that stop it start it again in a finally block, so
     * the tests after them still reach it.
     */
    @BeforeClass
    public static void server() throws Exception {
        startServer();
    }

    @org.junit.Before
    public void facebook() {
        // On a phone the SDK's init provider sets it up at process start.
        // Its context of an earlier test's application is dropped first.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.facebook.FacebookSdk.class, "applicationContext", null);
        com.facebook.FacebookSdk.sdkInitialize(context());
    }

    /** Signs in, starts the launcher, opens the feed it routes to and taps its Ads tab. */
    private static CampaignActivity ads(String phone, String... seen) throws Exception {
        signIn(phone);
        // The server serves the day's ads in seed order; views of the first ones move a user on.
        for (String ad : seen) ApiFactory.getAuthService(context()).registerAdView(ad).execute();
        launchApp();
        // The launcher routes a signed-in user to the stories feed, and started() picks that
        // intent out of those started so far.
        launch(started(GoodnessStoriesActivity.class)).findViewById(R.id.menu_ad_view).performClick();
        return follow(CampaignActivity.class);
    }

    /**
     * Lets time pass on the app's clock until the condition holds: Picasso batches its answers on
     * a delayed message and the ad's options appear on a timer.
     */
    private static void until(java.util.function.BooleanSupplier condition) {
        await(() -> {
            // Each check first moves the main looper's clock on by 200 ms, so delayed messages and
            // timers get their turn.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    // ---- J24 watch an ad, choose an action; J26 survey

    @Test
    public void j24_j26_adViewOpensTheSurveyWhoseAnswerShowsTheVotes() throws Exception {
        // Each test signs in with its own phone number because the server moves each user through
        // the day's ads. A shared number would start the test at a later ad.
        CampaignActivity campaign = ads("9800000001");
        View optOut = campaign.findViewById(R.id.optOut_container);
        until(() -> optOut.getVisibility() == View.VISIBLE && optOut.isClickable());
        optOut.performClick();
        settle();
        SurveyActivity survey = follow(SurveyActivity.class);
        assertEquals("Which flavour do you like best?", text(survey, R.id.question_view));
        assertEquals(View.VISIBLE, survey.findViewById(R.id.option_header).getVisibility());
        ListView options = survey.findViewById(R.id.answer_container);
        shadowOf(options).performItemClick(1);
        settle();
        assertEquals(View.VISIBLE, survey.findViewById(R.id.chart_container).getVisibility());
        BarChart chart = survey.findViewById(R.id.my_chart_view);
        // The chart has one bar for each answer option.
        assertEquals(options.getCount(), chart.getBarData().getDataSets().get(0).getValues().size());
        survey.findViewById(R.id.continue_chances).performClick();
        follow(ChancesSummaryActivity.class);
    }

    /** Watches the quiz ad (the second of the day) and opens its quiz from the ad view. */
    private static QuizletActivity quiz(String phone) throws Exception {
        // Seeing ad 101 first makes the quiz ad the one served.
        CampaignActivity campaign = ads(phone, "101");
        View optOut = campaign.findViewById(R.id.optOut_container);
        until(() -> optOut.getVisibility() == View.VISIBLE && optOut.isClickable());
        optOut.performClick();
        settle();
        QuizletActivity quiz = follow(QuizletActivity.class);
        // A tap within a second of the device clock's start counts as a double tap.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return quiz;
    }

    // ---- J24 opt-in action; J25 chances summary

    @Test
    public void j24_j25_savedCouponShowsTheChancesAndGoesToTheNextAd() throws Exception {
        // With ads 101 and 102 seen, the third ad of the day is served.
        CampaignActivity campaign = ads("9800000021", "101", "102");
        View optIn = campaign.findViewById(R.id.optIn_container);
        until(() -> optIn.getVisibility() == View.VISIBLE && optIn.isClickable());
        optIn.performClick();
        settle();
        ChancesSummaryActivity summary = follow(ChancesSummaryActivity.class);
        // 2 + 3 chances for the first two ads, 3 for the coupon; the count rises to the new total
        until(() -> "8".equals(text(summary, R.id.daily_chances)));
        // The new total is also saved in the preferences, not only shown.
        assertEquals("8", new UserPreferences(context()).getDailyChances());
        summary.findViewById(R.id.campaign_next_container).performClick();
        // Next goes back to the ads screen for the following ad.
        assertEquals(CampaignActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // ---- J27 quiz

    @Test
    public void j27_wrongAnswerSaysSoAndContinuesToTheSummary() throws Exception {
        QuizletActivity quiz = quiz("9800000031");
        // Answer 0 is the one the server marks wrong.
        shadowOf((ListView) quiz.findViewById(R.id.answer_container)).performItemClick(0);
        settle();
        assertEquals(quiz.getString(R.string.quiz_incorrect_answer), text(quiz, R.id.result_message));
        quiz.findViewById(R.id.continue_chances).performClick();
        assertEquals(ChancesSummaryActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The quiz closes itself once it hands over to the summary.
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void j27_timeUpFollowsTheAdsTimeoutAndSubmitsNoAnswer() throws Exception {
        QuizletActivity quiz = quiz("9800000032");
        // the ad gives 20 s, one of them spent in quiz()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        // 20 s less the 1 s in quiz() and the 11 s here leaves 8 on the timer.
        assertEquals("8", text(quiz, R.id.toolbar_timer));
        // Nine more seconds make 21 in all, past the ad's 20, so time runs out with no answer
        // given.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(9));
        settle();
        assertEquals(quiz.getString(R.string.survey_time_up), text(quiz, R.id.result_message));
    }

    @Test
    public void j27_unreachableServerGivesUpAfterThreeSubmits() throws Exception {
        QuizletActivity quiz = quiz("9800000033");
        // The server is stopped before the answer is tapped, so every submit fails and the retries
        // play out on the looper's clock.
        NorrezaServer.stop();
        try {
            shadowOf((ListView) quiz.findViewById(R.id.answer_container)).performItemClick(1);
            until(() -> quiz.getString(R.string.survey_network_issue).equals(text(quiz, R.id.result_message)));
        } finally {
            // The server is restarted even when the wait fails, so the rest of the class still has
            // one.
            startServer();
        }
    }

    /**
     * Lists the ad ids from 101 up to, but not including, the given one. For example, before(105)
     * is 101, 102, 103 and 104, and before(101) is empty.
     */
    private static String[] before(int ad) {
        String[] seen = new String[ad - 101];
        for (int i = 0; i < seen.length; i++) seen[i] = String.valueOf(101 + i);
        return seen;
    }

    /** Opens the Ads tab once the ads before the given one are seen, and takes its opt-in action. */
    private static CampaignActivity optIn(String phone, int ad) throws Exception {
        CampaignActivity campaign = ads(phone, before(ad));
        View optIn = campaign.findViewById(R.id.optIn_container);
        View thumbnail = campaign.findViewById(R.id.campaign_small_image);
        // The options are in once the ad's thumbnail takes the place of the full-screen media.
        until(() -> optIn.getVisibility() == View.VISIBLE && thumbnail.getVisibility() == View.VISIBLE);
        optIn.performClick();
        settle();
        return campaign;
    }

    @Test
    public void j24_whatsAppShareAndEventReminder() throws Exception {
        android.content.pm.PackageInfo whatsApp = new android.content.pm.PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // With WhatsApp installed, the share of ad 109 goes to that package instead of a chooser.
        shadowOf(context().getPackageManager()).installPackage(whatsApp);
        optIn("9800000041", 109);
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I pay my friends with ChatPay"));
        assertEquals(ChancesSummaryActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The opt-in of ad 110 sets a reminder, which shows up as an alarm scheduled with the
        // AlarmManager.
        optIn("9800000042", 110);
        assertEquals(ChancesSummaryActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNotNull(shadowOf(context().getSystemService(android.app.AlarmManager.class)).getNextScheduledAlarm());
    }

    @Test
    public void j24_downloadAppWarnsThenOpensTheDownload() throws Exception {
        // Opting in to ad 106 shows a warning first. The download only starts once the warning is
        // accepted.
        optIn("9800000061", 106);
        android.app.AlertDialog warning = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        warning.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's click is handled in a posted message, so the looper is run before the
        // started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent download = nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString().endsWith("/apps/playzone.apk"));
        assertEquals(ChancesSummaryActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The video ad's player, once the ad is in; Robolectric's VideoView plays nothing, so the test calls its callbacks as the device would. */
    private static org.robolectric.shadows.ShadowVideoView video(CampaignActivity campaign) {
        org.robolectric.shadows.ShadowVideoView video = shadowOf((android.widget.VideoView) campaign.findViewById(R.id.video_view));
        // The player's listeners are only set once the video ad has loaded.
        until(() -> video.getOnPreparedListener() != null);
        return video;
    }

    @Test
    public void j24_callMeBackAfterTheVideoIsConfirmedFirst() throws Exception {
        CampaignActivity campaign = ads("9800000071", before(105));
        org.robolectric.shadows.ShadowVideoView video = video(campaign);
        // The player is reported ready and then finished, which is what lets the ad's options
        // appear.
        video.getOnPreparedListener().onPrepared(null);
        video.getOnCompletionListener().onCompletion(null);
        View optIn = campaign.findViewById(R.id.optIn_container);
        until(() -> optIn.getVisibility() == View.VISIBLE && optIn.isClickable());
        optIn.performClick();
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation names the advertiser's brand, and the call back is only sent once it is
        // accepted.
        assertEquals(campaign.getString(R.string.call_back_brand_name, "SafeLife"), shadowOf(confirm).getMessage().toString());
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        ChancesSummaryActivity summary = follow(ChancesSummaryActivity.class);
        // 2 + 3 + 3 + 2 chances for the ads before, 4 for the call back
        until(() -> "14".equals(text(summary, R.id.daily_chances)));
    }

    @Test
    public void j24_videoThatFailsAfterARetryIsReplaced() throws Exception {
        CampaignActivity campaign = ads("9800000072", before(105));
        org.robolectric.shadows.ShadowVideoView video = video(campaign);
        // The first playback error offers a retry dialog.
        video.getOnErrorListener().onError(null, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, android.media.MediaPlayer.MEDIA_ERROR_IO);
        android.app.AlertDialog retry = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(campaign.getString(R.string.video_connection_error), shadowOf(retry).getMessage().toString());
        retry.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // A second error after the retry gives the ad up and sends the user back to the feed.
        video.getOnErrorListener().onError(null, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, android.media.MediaPlayer.MEDIA_ERROR_IO);
        settle();
        until(() -> shadowOf(campaign).peekNextStartedActivity() != null);
        Intent feed = nextStarted();
        assertEquals(GoodnessStoriesActivity.class.getName(), feed.getComponent().getClassName());
        // The replaced ad is done for the day: the next one is served.
        assertEquals("106", ApiFactory.getAuthService(context()).getRandomAd().execute().body().result.adInfo.getId());
    }

    @Test
    public void j24_facebookShareAfterTheVastAdIsRecorded() throws Exception {
        optIn("9800000073", 107);
        assertEquals(ChancesSummaryActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The shared post brought the ad's 3 chances on top of the 2 + 3 + 3 + 2 + 4 + 5 before.
        assertEquals("22", ApiFactory.getAuthService(context()).registerAdView("107").execute().body().result.dailyChances);
    }

    @Test
    public void j24_driveTrafficOpensTheAdvertisersSite() throws Exception {
        // The site URL is built from the test server's base URL so that the full string can be
        // compared.
        String site = NorrezaServer.start().getBaseUrl() + "learnit";
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        browser.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        browser.activityInfo.applicationInfo.packageName = "com.example.browser";
        // A browser is registered for exactly this URL, so the app's view intent resolves and is
        // aimed at that browser's package.
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(site)), browser);
        optIn("9800000074", 108);
        Intent visit = nextStarted();
        assertEquals(site, visit.getDataString());
        assertEquals("com.example.browser", visit.getPackage());
        assertEquals(ChancesSummaryActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void j28_adOfANewerMediaTypeAsksForTheUpdate() throws Exception {
        // With ads 101 to 110 seen, ad 111 is served, and its media type calls for an update.
        CampaignActivity campaign = ads("9800000075", before(111));
        until(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog update = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(campaign.getString(R.string.new_campaign_update), shadowOf(update).getMessage().toString());
        // Declining the update sends the user back to the feed and closes the ads screen.
        update.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The feed behind may have asked for the Facebook login meanwhile.
        Intent feed = started(GoodnessStoriesActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, feed.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(campaign.isFinishing());
    }

    @Test
    public void j24_noAdLeftOrNoServerGoesBackToTheFeed() throws Exception {
        signIn("9800000051");
        for (String ad : before(111)) ApiFactory.getAuthService(context()).registerAdView(ad).execute();
        launchApp();
        launch(started(GoodnessStoriesActivity.class)).findViewById(R.id.menu_ad_view).performClick();
        // The ads intent is kept so that it can be launched again, once with the server up and
        // once with it down.
        Intent ads = nextStarted();
        // The last ad is watched elsewhere meanwhile, so the server has none left.
        ApiFactory.getAuthService(context()).registerAdView("111").execute();
        // First the server has no ad left for this user, then it cannot be reached. Both cases
        // must end on the feed.
        for (boolean serverUp : new boolean[]{true, false}) {
            if (!serverUp) NorrezaServer.stop();
            try {
                launch(ads);
                Intent feed = nextStarted();
                assertEquals(GoodnessStoriesActivity.class.getName(), feed.getComponent().getClassName());
                assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, feed.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } finally {
                // This runs after each pass, so the second pass's stopped server is started again
                // before the next test.
                startServer();
            }
        }
    }
}
