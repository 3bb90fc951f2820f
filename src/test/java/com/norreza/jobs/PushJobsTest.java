package com.norreza.jobs;

import static com.norreza.AppTestSupport.await;
import static com.norreza.AppTestSupport.context;
import static com.norreza.AppTestSupport.launch;
import static com.norreza.AppTestSupport.nextStarted;
import static com.norreza.AppTestSupport.settle;
import static com.norreza.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.amazonaws.mobile.AWSMobileClient;
import com.norreza.AppTestSupport;
import com.norreza.NorrezaApplication;
import com.norreza.R;
import com.norreza.api.ApiFactory;
import com.norreza.campaign.UserPreferences;
import com.norreza.data.entities.Event;
import com.norreza.server.NorrezaServer;
import com.norreza.utils.PreferenceUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** J41-J46: push messages, the notification screen, alarms and the manifest's receivers. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    @Before
    public void start() throws Exception {
        AppTestSupport.startServer();
        // Each test is a fresh process: nothing of the app is in front, no push client yet.
        NorrezaApplication.markStopped();
        // Clearing the default client first means the next call starts from no client instead of
        // one left over from an earlier test.
        AWSMobileClient.setDefaultMobileClient(null);
        AWSMobileClient.initializeMobileClientIfNecessary(context());
    }

    /**
     * Starts the launcher as Android does (it creates the notification channels), leaves it as the
     * user does, and hands back the screen it routed to.
     */
    private static Intent openApp() throws Exception {
        // The launcher is looked up from the manifest, so the test follows whichever activity the
        // manifest marks as the launcher.
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName()), launcher).setup();
        settle();
        // Pausing and stopping the launcher puts the app in the background, which the
        // background-push tests depend on.
        splash.pause().stop();
        return nextStarted();
    }

    /** Hands the intent to the service the manifest declares for its action, as FCM does. */
    private static void deliver(Intent intent) throws Exception {
        // The service is found by the MESSAGING_EVENT action, and get(0) throws if the manifest
        // declares none. New tokens go through this same service.
        String name = context().getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context().getPackageName()), 0)
                .get(0).serviceInfo.name;
        intent.setComponent(new ComponentName(context(), name));
        Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().startCommand(0, 1);
    }

    private static void push(String... keysAndValues) throws Exception {
        // Every push carries a "from" extra of "sns", and each pair after it becomes one more
        // string extra.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sns");
        // Arguments are read two at a time, so an odd count throws on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        deliver(intent);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Waits for the notification with this text and returns it. */
    private static Notification posted(String message) {
        // The result sits in a one-element array because the lambda can only capture effectively
        // final locals. If several notifications match, the last one wins.
        Notification[] found = {null};
        await(() -> {
            for (Notification n : shadowOf(notifications()).getAllNotifications()) {
                if (message.equals(text(n, Notification.EXTRA_TEXT))) found[0] = n;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The screen the notification's tap opens, as Android starts it. */
    private static Intent tap(Notification notification) throws Exception {
        // The intent is sent as a tap would send it, then settle() runs, then nextStarted() reads
        // what it started.
        notification.contentIntent.send();
        settle();
        return nextStarted();
    }

    private static String text(Notification n, String key) {
        // String.valueOf turns a missing extra into the text "null" rather than null, so the
        // equals checks never throw.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    // J41 push message

    @Test
    public void backgroundPushIsANotificationThatOpensItsScreen() throws Exception {
        openApp();
        // The image URL points at the test server, so the big picture asserted below comes from
        // media it serves.
        push("notification_type", "7", "message", "New coupons", "title", "Offers",
                "notification_image_url", NorrezaServer.start().getBaseUrl() + "media/juice.png");
        Notification n = posted("New coupons");
        // The channel id is the notification_type value itself.
        assertEquals("7", n.getChannelId());
        assertNotNull(notifications().getNotificationChannel("7"));
        assertEquals("New coupons", text(n, Notification.EXTRA_TEXT));
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        Intent screen = tap(n);
        assertEquals("com.norreza.ui.activities.CouponSaveActivity", screen.getComponent().getClassName());
        assertEquals("7", screen.getStringExtra("PUSH_TYPE"));
    }

    @Test
    public void foregroundPushIsAnAlertOnTheScreenInFront() throws Exception {
        signIn("9811100001");
        Activity front = launch(openApp());
        // The app is signed in and its screen is in front, so this push must become a dialog on
        // that screen with no notification posted.
        push("notification_type", "3", "message", "Two more chances today", "alert_type", "10");
        await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && d.isShowing()
                && "Two more chances today".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
        assertFalse(front.isFinishing());
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void everyPushTypeOpensItsScreenOnItsChannel() throws Exception {
        openApp();
        // The preference is set before the loop, with type 4 expected to open
        // GoodnessStoriesActivity.
        PreferenceUtility.putBoolean(context(), "GOODNESS_PREF_SAVED", true);
        // Type 3 and the unlisted type 42 both land on SplashActivity. Each message is "m" plus
        // its index, so posted() finds this push's notification among the earlier ones still
        // shown.
        String[][] types = {{"1", "NotificationActivity"}, {"3", "SplashActivity"}, {"4", "GoodnessStoriesActivity"},
                {"5", "FlashDealActivity"}, {"6", "EventSaveActivity"}, {"7", "CouponSaveActivity"},
                {"8", "InviteFriendActivity"}, {"9", "HistoryActivity"}, {"10", "SettingActivity"},
                {"42", "SplashActivity"}};
        for (int i = 0; i < types.length; i++) {
            push("notification_type", types[i][0], "message", "m" + i, "event_id", "5");
            Notification n = posted("m" + i);
            assertNotNull(types[i][0], notifications().getNotificationChannel(n.getChannelId()));
            Intent screen = tap(n);
            assertEquals("com.norreza.ui.activities." + types[i][1], screen.getComponent().getClassName());
        }
        // Type 2 opens a VIEW link whose "id" query parameter is the app's package, "com.norreza".
        push("notification_type", "2", "message", "Update");
        Intent store = tap(posted("Update"));
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.norreza", store.getData().getQueryParameter("id"));
    }

    @Test
    public void newTokenReachesTheServerWhenTheAppStarts() throws Exception {
        signIn("9811100002");
        // The token arrives before the app starts. The test waits until it is stored, then checks
        // that the launch sends both it and the stored endpoint ARN to the server.
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-42"));
        UserPreferences preferences = new UserPreferences(context());
        await(() -> "fcm-42".equals(preferences.getDeviceToken()));
        launch(openApp());
        com.norreza.data.entities.User atServer = ApiFactory.getAuthService(context()).getProfile().execute().body().result.user;
        assertEquals("fcm-42", atServer.getDeviceToken());
        assertEquals(preferences.getEndpointArn(), atServer.getEndpointArn());
    }

    // J42 notification screen

    @Test
    public void notificationScreenShowsTheMessageAndGoesOnToTheStart() throws Exception {
        openApp();
        push("message", "Draw results are out", "alert_type", "10");
        Activity screen = launch(tap(posted("Draw results are out")));
        assertEquals("Draw results are out", ((TextView) screen.findViewById(R.id.dialog_alert_text)).getText().toString());
        assertEquals(screen.getString(R.string.notification_broadcast),
                ((TextView) screen.findViewById(R.id.dialog_alert_title)).getText().toString());
        screen.findViewById(R.id.accept_button).performClick();
        assertEquals("com.norreza.ui.activities.SplashActivity", nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    // J43 daily alarm and event reminders

    @Test
    public void dailyAlarmPingsAtMostEveryTwentyHours() throws Exception {
        signIn("9811100003");
        openApp();
        // The next scheduled alarm here is the daily one set up by openApp. Its first firing must
        // ping the server and post the new-version notification.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        settle();
        long first = NorrezaServer.start().lastPing("9811100003");
        assertTrue(first > 0);
        posted(context().getString(R.string.new_version_available));

        // Fired again right away, the alarm must not ping, so the last ping time stays equal to
        // the first.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        settle();
        assertEquals(first, NorrezaServer.start().lastPing("9811100003"));

        // Backdating the last ping 21 hours, past the twenty in the test's name, makes the third
        // firing ping again.
        PreferenceUtility.putLong(context(), "LAST_PING_TIME", System.currentTimeMillis() - Duration.ofHours(21).toMillis());
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        settle();
        assertTrue(NorrezaServer.start().lastPing("9811100003") > first);
    }

    @Test
    public void savedEventRemindsAtItsAlarm() throws Exception {
        openApp();
        signIn("9811100004");
        Event event = ApiFactory.getAuthService(context()).saveEvent("110").execute().body().result.event;
        event.setEventReminderAlarm(context());
        ShadowAlarmManager.ScheduledAlarm reminder = null;
        // Other alarms, such as the daily one, are also scheduled. Only a PendingIntent alarm
        // whose intent's alarmType is EVENT_REMINDER counts, and the last match wins.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            if (a.operation != null && "EVENT_REMINDER".equals(shadowOf(a.operation).getSavedIntent().getStringExtra("alarmType"))) {
                reminder = a;
            }
        }
        assertNotNull(reminder);
        alarms().fireAlarm(reminder);
        Notification n = posted("CityFest starts soon at the city grounds");
        assertEquals("CityFest live", text(n, Notification.EXTRA_TITLE));
    }

    // J44 share-target tracking

    @Test
    public void chosenShareTargetIsLogged() throws Exception {
        signIn("9811100005");
        Activity invite = launch(new Intent(context(), com.norreza.ui.activities.InviteFriendActivity.class));
        invite.findViewById(R.id.invite_via_url).performClick();
        settle();
        Intent chooser = nextStarted();
        // This is the sender Android fires with the component the user picked, so sending it
        // directly stands in for the user's choice.
        IntentSender tracker = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        tracker.sendIntent(context(), 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker")), null, null);
        settle();
        // Only the package of the chosen component, "com.whatsapp", is logged as the medium.
        assertTrue(logged("FirebaseAnalytics", "INVITE Bundle[{medium=com.whatsapp}]"));
    }

    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.equals(message)) return true;
        return false;
    }

    // J45 install referrer

    @Test
    public void installReferrerReachesBranch() {
        context().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(context().getPackageName()).putExtra("referrer", "utm_source=friend"));
        settle();
        long count = ShadowLog.getLogsForTag("Branch").stream()
                .filter(item -> item.msg.equals("install referrer utm_source=friend")).count();
        // Exactly two matching log lines are expected, no more and no fewer.
        assertEquals(2, count);
    }

    // J46 connectivity receiver

    @Test
    public void connectivityChangeIsLogged() {
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertTrue(logged("", "==NetworkReceiver=="));
    }
}
