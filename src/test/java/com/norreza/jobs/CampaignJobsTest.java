package com.norreza.jobs;

import static com.norreza.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import com.norreza.R;
import com.github.mikephil.charting.charts.BarChart;
import com.norreza.ui.activities.CampaignActivity;
import com.norreza.ui.activities.ChancesSummaryActivity;
import com.norreza.ui.activities.SurveyActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 9: watching ads and their actions, the chances summary, the survey and the quiz. */
@RunWith(RobolectricTestRunner.class)
public class CampaignJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        // Retrofit delivers answers on the main looper only when it sees Android's VM, as on a phone.
        System.setProperty("java.vm.name", "Dalvik");
        startServer();
    }

    /** Signs in, starts the launcher, opens the feed it routes to and taps its Ads tab. */
    private static CampaignActivity ads(String phone) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(context().getSystemService(TelephonyManager.class)).setImei("356938035643809");
        signIn(phone);
        launchApp();
        Intent home = nextStarted();
        while (home != null && !home.getComponent().getClassName().endsWith("GoodnessStoriesActivity")) home = nextStarted();
        launch(home).findViewById(R.id.menu_ad_view).performClick();
        Intent intent = nextStarted();
        assertEquals(CampaignActivity.class.getName(), intent.getComponent().getClassName());
        return launch(intent);
    }

    /**
     * Lets time pass on the app's clock until the condition holds: Picasso batches its answers on
     * a delayed message and the ad's options appear on a timer.
     */
    private static void until(java.util.function.BooleanSupplier condition) {
        await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    private static <T extends android.app.Activity> T follow(Class<T> type) {
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(intent);
    }

    // ---- J24 watch an ad, choose an action; J26 survey

    @Test
    public void j24_j26_adViewOpensTheSurveyWhoseAnswerShowsTheVotes() throws Exception {
        CampaignActivity campaign = ads("9800000001");
        View optOut = campaign.findViewById(R.id.optOut_container);
        until(() -> optOut.getVisibility() == View.VISIBLE && optOut.isClickable());
        optOut.performClick();
        settle();
        SurveyActivity survey = follow(SurveyActivity.class);
        ListView options = survey.findViewById(R.id.answer_container);
        shadowOf(options).performItemClick(1);
        settle();
        assertEquals(View.VISIBLE, survey.findViewById(R.id.chart_container).getVisibility());
        BarChart chart = survey.findViewById(R.id.my_chart_view);
        assertEquals(options.getCount(), chart.getBarData().getDataSets().get(0).getValues().size());
        survey.findViewById(R.id.continue_chances).performClick();
        follow(ChancesSummaryActivity.class);
    }
}
