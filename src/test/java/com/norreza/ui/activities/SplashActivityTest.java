package com.norreza.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.norreza.server.NorrezaServer;
import com.norreza.utils.PreferenceUtility;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher routes as the app does elsewhere: a first run to the tutorial, a stored verified
 * user to the goodness stories, or to the goodness preferences until those are saved.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        NorrezaServer.start();
    }

    /** The app caches its preferences in a static, which outlives each test's Application. */
    @Before
    public void clearCachedPreferences() {
        PreferenceUtility.getPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    /** Idles the main looper until the screen starts its next one (the config call is answered). */
    private static Intent nextScreen(Activity from) {
        Intent next = null;
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (next == null && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(next);
        return next;
    }

    private static Intent launch() {
        return nextScreen(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    private static void storeVerifiedUser(boolean preferencesSaved) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("NORREZA", 0).edit().putString("userlogin",
                "{\"id\":\"1\",\"phone\":\"9800000001\",\"first_name\":\"Asha\",\"last_name\":\"Rao\","
                        + "\"is_verified\":1,\"auth_token\":\"t1\",\"created_at\":\"1700000000\"}").commit();
        PreferenceUtility.putBoolean(context, "DOB_REQUIRED", false);
        PreferenceUtility.putBoolean(context, "GOODNESS_PREF_SAVED", preferencesSaved);
        PreferenceUtility.putString(context, "KEY_T_AND_C_VERSION", "2");
    }

    @Test
    public void firstRunOpensTheTutorial() {
        Intent next = launch();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(TutorialActivity.class, next).setup();
    }

    @Test
    public void verifiedUserOpensTheGoodnessStories() {
        storeVerifiedUser(true);
        Intent next = launch();
        assertEquals(GoodnessStoriesActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(GoodnessStoriesActivity.class, next).setup();
    }

    @Test
    public void verifiedUserWithoutPreferencesOpensThem() {
        storeVerifiedUser(false);
        Intent next = launch();
        assertEquals(GoodnessPreferenceActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(GoodnessPreferenceActivity.class, next).setup();
    }
}
