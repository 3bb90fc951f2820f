package com.norreza.jobs;

import static com.norreza.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.norreza.R;
import com.norreza.ui.activities.HistoryActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 11: rewards tabs, leaderboards, winners, winnings history and claims, reached as the app reaches them. */
@RunWith(RobolectricTestRunner.class)
public class RewardJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        // Retrofit delivers answers on the main looper only when it sees Android's VM, as on a phone.
        System.setProperty("java.vm.name", "Dalvik");
        startServer();
    }

    /** Signs in, starts the launcher, opens the feed it routes to and taps its Prized tab. */
    private static HistoryActivity rewards(String phone) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(context().getSystemService(TelephonyManager.class)).setImei("356938035643809");
        signIn(phone);
        launchApp();
        Intent home = nextStarted();
        while (home != null && !home.getComponent().getClassName().endsWith("GoodnessStoriesActivity")) home = nextStarted();
        launch(home).findViewById(R.id.menu_prized_view).performClick();
        Intent intent = nextStarted();
        assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
        return launch(intent);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // ---- J33 rewards tabs

    @Test
    public void j33_prizedTabShowsStatusPoolAndResults() throws Exception {
        HistoryActivity history = rewards("9800000001");
        TabLayout tabs = history.findViewById(R.id.rewardtabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("12", text(history, R.id.history_daily_chances_textview));
        history.findViewById(R.id.daily_rank_layout).performClick();
        Intent board = nextStarted();
        assertEquals(1, board.getIntExtra("LEADERBOARD_TYPE", 0));
    }
}
