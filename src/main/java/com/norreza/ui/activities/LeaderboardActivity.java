/*
 * Shows one leaderboard, picked by the LEADERBOARD_TYPE extra, together with the user's rank from
 * EXTRA_RANK. initViews reads both extras and sets the titles, then loadData calls the matching
 * UserProvider method. The reply arrives on onLeaderboardResponse or onLeaderboardError, and both
 * switch to the UI thread and hide the loading bar. A response is rendered as one
 * LeaderboardRowView per entry, while an error shows an alert.
 */
package com.norreza.ui.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.crashlytics.android.Crashlytics;
import com.norreza.R;
import com.norreza.data.entities.Leaderboard;
import com.norreza.data.providers.UserProvider;
import com.norreza.data.responses.LeaderboardResponse;
import com.norreza.ui.components.LeaderboardRowView;
import com.norreza.ui.components.SKTextView;
import com.norreza.utils.StringUtility;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.List;

public class LeaderboardActivity extends BaseActivity {
    private Toolbar toolbar;
    private LinearLayout detailsContainer;
    private SKTextView chancesTitle;
    private int leaderboardType;
    private String title;
    private boolean chancesShown;
    private SmoothProgressBar loadingBar;

    @Override
    public void loadData() {
        fetchLeaderboard(leaderboardType);
    }

    /**
     * Type codes are 1 daily, 2 monthly and 3 weekly. Any other value, including the 0 that getInt
     * returns when the extra is missing, starts no request and hides the progress bar it just
     * showed. With no network, nothing is requested and no progress is shown.
     */
    private void fetchLeaderboard(int leaderboardType) {
        if (isNetworkAvailable()) {
            showProgress(loadingBar);
            if (1 == leaderboardType) {
                Crashlytics.log(Log.DEBUG, "LeaderboardActivity", "Calling getDailyLeaderboard service");
                UserProvider.getDailyLeaderboard(this);
            } else if (2 == leaderboardType) {
                Crashlytics.log(Log.DEBUG, "LeaderboardActivity", "Calling getMonthlyLeaderBoard service");
                UserProvider.getMonthlyLeaderboard(this);
            } else if (3 == leaderboardType) {
                Crashlytics.log(Log.DEBUG, "LeaderboardActivity", "Calling getWeeklyLeaderBoard service");
                UserProvider.getWeeklyLeaderboard(this);
            } else {
                hideProgress(loadingBar);
            }
        }
    }

    private void renderEntries(List<Leaderboard> ranking) {
        // Clears earlier rows first, so each response replaces the list; a null or empty ranking
        // leaves it blank.
        detailsContainer.removeAllViews();
        if (ranking !=null && !ranking.isEmpty()) {

            for (Leaderboard leaderboard : ranking) {
                LeaderboardRowView leaderboardLayout = new LeaderboardRowView(this);
                leaderboardLayout.setDataForView(leaderboard);
                // The chances header appears at the first entry with a non-empty chances value.
                // chancesShown is never reset, so the header stays visible across later renders.
                if (!chancesShown && !StringUtility.isNullOrEmptyString(leaderboard.getChances())) {
                    chancesTitle.setVisibility(View.VISIBLE);
                    chancesShown = true;
                }
                detailsContainer.addView(leaderboardLayout);
            }
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        SKTextView rankTextView = findViewById(R.id.rank_value_textview);
        SKTextView rankTitle = findViewById(R.id.rank_type_textview);
        RelativeLayout rankLayout = findViewById(R.id.rank_layout);
        chancesTitle = findViewById(R.id.chances_title);
        detailsContainer = findViewById(R.id.leaderboard_details_container);
        Bundle bundle = getIntent().getExtras();
        leaderboardType = bundle.getInt("LEADERBOARD_TYPE");
        String rankString = bundle.getString("EXTRA_RANK");

        // A rank of -1 hides the rank row, though its text is still set below.
        if ("-1".equalsIgnoreCase(rankString))
            rankLayout.setVisibility(View.GONE);

        rankTextView.setText(rankString);
        // The title goes into a field because initToolbar reads it next. For a type outside 1 to 3
        // the title stays null.
        if (1 == leaderboardType) {
            title = getString(R.string.Daily_Leaderboard);
            rankTitle.setText(getString(R.string.daily_rank));
        } else if (2 == leaderboardType) {
            title = getString(R.string.Monthly_Leaderboard);
            rankTitle.setText(getString(R.string.monthly_rank));
        } else if (3 == leaderboardType) {
            title = getString(R.string.Weekly_Leaderboard);
            rankTitle.setText(getString(R.string.weekly_rank));
        }
        initToolbar();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_leaderboard;
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        loadingBar = findViewById(R.id.loading_bar);
        setupToolbar(toolbar, title);
    }

    public void onLeaderboardResponse(final LeaderboardResponse response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress(loadingBar);
                List<Leaderboard> ranking = response.getResult();
                renderEntries(ranking);
            }
        });
    }

    public void onLeaderboardError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress(loadingBar);
                showAlert(getString(R.string.Leaderboard_Error));
            }
        });
    }
}
