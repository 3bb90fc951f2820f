package com.norreza.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.norreza.AppTestSupport;
import com.norreza.utils.PreferenceUtility;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher routes a stored verified user to the goodness preferences until those are saved
 * (the first run and the route to the goodness stories are in the job tests).
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        AppTestSupport.startServer();
    }

    /** The app caches its preferences in a static, which outlives each test's Application. */
    @Before
    public void clearCachedPreferences() {
        PreferenceUtility.getPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    /**
     * Stores a verified user (is_verified 1) with no date of birth required and goodness
     * preferences not yet saved, which is the state the launcher routes from.
     */
    private static void storeVerifiedUser() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("NORREZA", 0).edit().putString("userlogin",
                "{\"id\":\"1\",\"phone\":\"9800000001\",\"first_name\":\"Asha\",\"last_name\":\"Rao\","
                        + "\"is_verified\":1,\"auth_token\":\"t1\",\"created_at\":\"1700000000\"}").commit();
        PreferenceUtility.putBoolean(context, "DOB_REQUIRED", false);
        PreferenceUtility.putBoolean(context, "GOODNESS_PREF_SAVED", false);
        PreferenceUtility.putString(context, "KEY_T_AND_C_VERSION", "2");
    }

    @Test
    public void verifiedUserWithoutPreferencesOpensThem() {
        storeVerifiedUser();
        AppTestSupport.launchApp();
        Intent next = AppTestSupport.nextStarted();
        assertEquals(GoodnessPreferenceActivity.class.getName(), next.getComponent().getClassName());
        // Creating and resuming the started activity with that intent fails the test if the screen
        // cannot open from it.
        Robolectric.buildActivity(GoodnessPreferenceActivity.class, next).setup();
    }
}
