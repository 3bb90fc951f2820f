/*
 * Runs the results tab of the history screen. onCreateView binds every view and then, if the
 * network check passes, shows the progress bar and asks ClaimService for the winner summary,
 * passing this fragment, and WinHistoryRequester for the user's win history. When the summary
 * arrives, each entry is routed by draw type into one of three draw or three leaderboard
 * containers as clickable RecentDrawView rows, and each row opens WinnerDetailsActivity. The
 * win-history result comes back on another thread, moves to the UI thread, and shows or hides the
 * total-winnings banner. The RewardState methods let the host activity label the tab and get a
 * fresh instance.
 */
package com.norreza.ui.offers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.amazonaws.mobile.util.ThreadUtils;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.tabs.TabLayout;
import com.norreza.R;
import com.norreza.data.providers.ClaimService;
import com.norreza.data.providers.WinHistoryRequester;
import com.norreza.data.responses.UserWinResponse;
import com.norreza.data.responses.WinnerSummaryResponse;
import com.norreza.data.types.DrawTypes;
import com.norreza.interfaces.RewardState;
import com.norreza.ui.activities.BaseActivity;
import com.norreza.ui.activities.HistoryActivity;
import com.norreza.ui.activities.WinHistoryActivity;
import com.norreza.ui.activities.WinnerDetailsActivity;
import com.norreza.ui.components.RecentDrawView;
import com.norreza.ui.components.SKTextView;
import com.norreza.utils.DateUtils;
import com.norreza.utils.StringUtility;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class RewardResultFragment extends Fragment implements RewardState {
    private SKTextView dailyDrawTitle;
    private SKTextView monthlyDrawTitle;
    private SKTextView weeklyDrawTitle;
    private LinearLayout dailyDrawContainer;
    private LinearLayout monthlyDrawContainer;
    private LinearLayout weeklyDrawContainer;
    private SKTextView dailyLeaderboardTitle;
    private SKTextView monthlyLeaderboardTitle;
    private SKTextView weeklyLeaderboardTitle;
    private LinearLayout dailyLeaderboardContainer;
    private LinearLayout weeklyLeaderboardContainer;
    private LinearLayout monthlyLeaderboardContainer;
    private HistoryActivity historyActivity;
    private SmoothProgressBar loadingBar;
    private LinearLayout resultsView;
    private RelativeLayout winHistorySection;
    private LinearLayout winHistoryContainer;
    private SKTextView winHistoryAmount;
    private TabLayout rewardTabs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be bound before setUpListeners runs, because loading the summary uses
        // historyActivity and loadingBar, and the click listener is set on winHistorySection.
        View view = inflater.inflate(R.layout.fragment_reward_result, container, false);
        bindViews(view);
        setUpListeners();
        return view;
    }

    /**
     * Besides wiring the win-history click, this starts both network requests, so it runs once for
     * each view creation.
     */
    private void setUpListeners() {
        loadWinnerSummary();
        winHistorySection.setOnClickListener(this::onWinHistoryClicked);
    }

    private void onWinHistoryClicked(View view) {
        historyActivity.navigateTo(WinHistoryActivity.class);
    }

    private void bindViews(View view) {
        // The cast assumes the host is a HistoryActivity, and every callback below reaches the
        // activity through this field.
        historyActivity = (HistoryActivity) getActivity();
        loadingBar = view.findViewById(R.id.loading_bar);
        resultsView = view.findViewById(R.id.results_view);
        dailyDrawTitle = view.findViewById(R.id.daily_draw_title);
        monthlyDrawTitle = view.findViewById(R.id.monthly_draw_title);
        weeklyDrawTitle = view.findViewById(R.id.weekly_draw_title);
        dailyDrawContainer = view.findViewById(R.id.history_recent_daily_draw_container);
        weeklyDrawContainer = view.findViewById(R.id.history_recent_weekly_draw_container);
        monthlyDrawContainer = view.findViewById(R.id.history_recent_monthly_draw_container);
        dailyLeaderboardTitle = view.findViewById(R.id.daily_leaderboard_title);
        monthlyLeaderboardTitle = view.findViewById(R.id.monthly_leaderboard_title);
        weeklyLeaderboardTitle = view.findViewById(R.id.weekly_leaderboard_title);
        dailyLeaderboardContainer = view.findViewById(R.id.history_recent_daily_leaderboard);
        weeklyLeaderboardContainer = view.findViewById(R.id.history_recent_weekly_leaderboard);
        monthlyLeaderboardContainer = view.findViewById(R.id.history_recent_monthly_leaderboard);
        winHistoryContainer = view.findViewById(R.id.win_history_container);
        winHistorySection = view.findViewById(R.id.win_history_section);
        winHistoryAmount = view.findViewById(R.id.win_history_amount);
    }

    private void loadWinnerSummary() {
        // With no connection, neither request is sent, the progress bar never appears, and the
        // results view keeps its layout visibility.
        if (((BaseActivity) getActivity()).checkNetworkConnection()) {
            historyActivity.showProgressBar(loadingBar);
            Crashlytics.log(Log.DEBUG, "RewardResultFragment", "Calling winner summary service");
            ClaimService.loadWinnerSummary(this);
            // The win-history request is sent to the activity rather than to this fragment, with
            // the page argument "1".
            WinHistoryRequester.requestWinHistory(getActivity(), "1");
        }
    }

    /**
     * getResources throws once the fragment is detached, so the banner text is set only while it
     * is added, after the prize string has been formatted.
     */
    public void showTotalWinnings(String amountDue) {
        String rupees = StringUtility.getPrizeWithFormat(getContext(), amountDue);
        if (isAdded()) {
            winHistoryAmount.setText(String.format("%s%s", getResources().getString(R.string.total_winnings_text), rupees));
        }
    }

    public void onWinnerSummaryLoaded(WinnerSummaryResponse result) {
        // The progress bar is hidden and the results made visible before any rows are added, so
        // sections whose draw type is missing from the response stay at their layout visibility.
        historyActivity.hideProgressBar(loadingBar);
        resultsView.setVisibility(View.VISIBLE);
        showWinnerSummaries(result);
    }

    public void onUserWinResult(UserWinResponse winResponse) {
        // The result may arrive off the main thread, and views may only be touched on the UI
        // thread, so the work is posted there.
        ThreadUtils.runOnUiThread(() -> handleUserWin(winResponse));
    }

    private void handleUserWin(UserWinResponse winResponse) {
        showWinnings(winResponse.getResult().getTotalAmountWon());
    }

    private void showWinnings(final String amountWon) {
        // The amount string is parsed as a double and truncated, so "0.75" becomes 0 and hides the
        // banner, while "12.5" becomes 12 and shows it.
        if (Double.valueOf(amountWon).intValue() > 0) {
            showTotalWinnings(amountWon);
            winHistoryContainer.setVisibility(View.VISIBLE);
        } else {
            winHistoryContainer.setVisibility(View.GONE);
        }

    }

    private void showWinnerSummaries(WinnerSummaryResponse result) {
        for (WinnerSummaryResponse.WinnerSummary summary : result.getResult()) {
            DrawTypes drawType = DrawTypes.fromValue(summary.getDrawtype());
            // Draw-type lookup still runs for each entry, but no views are changed once the
            // fragment is detached, because string and context lookups would fail.
            if (!isAdded()) continue;
            switch (drawType) {
                case DRAW_TYPE_DAILY:
                    showDailyDraw(summary);
                    break;
                case DRAW_TYPE_WEEKLY:
                    showWeeklyDraw(summary);
                    break;
                case DRAW_TYPE_MONTHLY:
                    showMonthlyDraw(summary);
                    break;
                case DRAW_TYPE_LEADERBOARD_DAILY:
                    showDailyLeaderboard(summary);
                    break;
                case DRAW_TYPE_LEADERBOARD_WEEKLY:
                    showWeeklyLeaderboard(summary);
                    break;
                case DRAW_TYPE_LEADERBOARD_MONTHLY:
                    showMonthlyLeaderboard(summary);
                    break;
                default:
                    Crashlytics.logException(new Exception("No draw type found for " + drawType));
                    break;
            }
        }
    }

    private void showMonthlyLeaderboard(WinnerSummaryResponse.WinnerSummary item) {
        // Clearing first means a refresh, or a second summary of the same type in one response,
        // replaces the rows instead of appending to them.
        monthlyLeaderboardContainer.removeAllViews();
        monthlyLeaderboardTitle.setVisibility(View.VISIBLE);
        addMonthlyLeaderboardEntries(item);
    }

    private void showWeeklyLeaderboard(WinnerSummaryResponse.WinnerSummary item) {
        weeklyLeaderboardContainer.removeAllViews();
        weeklyLeaderboardTitle.setVisibility(View.VISIBLE);
        addWeeklyLeaderboardEntries(item);
    }

    private void showDailyLeaderboard(WinnerSummaryResponse.WinnerSummary item) {
        dailyLeaderboardContainer.removeAllViews();
        dailyLeaderboardTitle.setVisibility(View.VISIBLE);
        addDailyLeaderboardEntries(item);
    }

    private void showDailyDraw(WinnerSummaryResponse.WinnerSummary item) {
        dailyDrawContainer.removeAllViews();
        dailyDrawTitle.setVisibility(View.VISIBLE);
        addDailyDrawEntries(item);
    }

    private void showWeeklyDraw(WinnerSummaryResponse.WinnerSummary item) {
        weeklyDrawContainer.removeAllViews();
        weeklyDrawTitle.setVisibility(View.VISIBLE);
        addWeeklyDrawEntries(item);
    }

    private void showMonthlyDraw(WinnerSummaryResponse.WinnerSummary item) {
        monthlyDrawContainer.removeAllViews();
        monthlyDrawTitle.setVisibility(View.VISIBLE);
        addMonthlyDrawEntries(item);
    }

    private void addMonthlyLeaderboardEntries(WinnerSummaryResponse.WinnerSummary item) {
        for (WinnerSummaryResponse.Summary summary : item.getSummary()) {
            // The last argument is passed through unchanged as the reward-type extra for the
            // details screen, with a fixed code for each section.
            RecentDrawView summaryView = createSummaryView(summary, item.getDate(), "4");
            monthlyLeaderboardContainer.addView(summaryView);
        }
    }

    private void addWeeklyLeaderboardEntries(WinnerSummaryResponse.WinnerSummary item) {
        for (WinnerSummaryResponse.Summary summary : item.getSummary()) {
            RecentDrawView summaryView = createSummaryView(summary, item.getDate(), "5");
            weeklyLeaderboardContainer.addView(summaryView);
        }
    }

    private void addDailyLeaderboardEntries(WinnerSummaryResponse.WinnerSummary item) {
        for (WinnerSummaryResponse.Summary summary : item.getSummary()) {
            RecentDrawView summaryView = createSummaryView(summary, item.getDate(), "3");
            dailyLeaderboardContainer.addView(summaryView);
        }
    }

    private void addMonthlyDrawEntries(WinnerSummaryResponse.WinnerSummary item) {
        for (WinnerSummaryResponse.Summary summary : item.getSummary()) {
            // The draw sections use createDrawSummaryView, which builds the same kind of row and
            // click behaviour as the leaderboard sections.
            View summaryView = createDrawSummaryView(summary, item.getDate(), "2");
            monthlyDrawContainer.addView(summaryView);
        }
    }

    private void addWeeklyDrawEntries(WinnerSummaryResponse.WinnerSummary item) {
        for (WinnerSummaryResponse.Summary summary : item.getSummary()) {
            View summaryView = createDrawSummaryView(summary, item.getDate(), "6");
            weeklyDrawContainer.addView(summaryView);
        }
    }

    private void addDailyDrawEntries(WinnerSummaryResponse.WinnerSummary item) {
        for (WinnerSummaryResponse.Summary summary : item.getSummary()) {
            View summaryView = createDrawSummaryView(summary, item.getDate(), "1");
            dailyDrawContainer.addView(summaryView);
        }
    }

    private RecentDrawView createSummaryView(WinnerSummaryResponse.Summary summary, String date, String rewardType) {
        // The date is a numeric timestamp string, so a non-numeric value makes Long.parseLong
        // throw. Only the display copy is formatted as day, short month and year, and the raw
        // string goes to the click handler.
        String endDate = DateUtils.formatTimestampWithPattern(Long.parseLong(date), "dd MMM yyyy");
        RecentDrawView recentDrawItem = new RecentDrawView(getContext());
        recentDrawItem.bindSummary(summary, endDate);
        recentDrawItem.setOnClickListener(v -> onSummaryClicked(summary, rewardType, date, v));
        return recentDrawItem;
    }

    /**
     * The summary itself is put in the intent as an extra, so it must be Serializable or
     * Parcelable. The activity launches the intent with request code 256.
     */
    private void onSummaryClicked(WinnerSummaryResponse.Summary summary, String rewardType, String date, View v) {
        Intent intent = new Intent(historyActivity, WinnerDetailsActivity.class);
        intent.putExtra("EXTRA_WINNER_LIST", summary);
        intent.putExtra("EXTRA_REWARD_TYPE", rewardType);
        intent.putExtra("EXTRA_REWARD_DATE", date);
        historyActivity.launchIntentForResult(intent, 256);
    }

    private View createDrawSummaryView(final WinnerSummaryResponse.Summary summary, final String date, final String rewardType) {
        // Parses and formats the date the same way as createSummaryView, and its listener sends
        // the same three extras with request code 256.
        String endDate = DateUtils.formatTimestampWithPattern(Long.parseLong(date), "dd MMM yyyy");
        RecentDrawView recentDrawItem = new RecentDrawView(getContext());
        recentDrawItem.bindSummary(summary, endDate);
        recentDrawItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(historyActivity, WinnerDetailsActivity.class);
                intent.putExtra("EXTRA_WINNER_LIST", summary);
                intent.putExtra("EXTRA_REWARD_TYPE", rewardType);
                intent.putExtra("EXTRA_REWARD_DATE", date);
                historyActivity.launchIntentForResult(intent, 256);
            }
        });
        return recentDrawItem;
    }

    public void showGenericError() {
        // The progress bar is hidden even when detached so it never keeps spinning, but the dialog
        // needs getString, which needs the fragment to be added.
        historyActivity.hideProgressBar(loadingBar);
        if (isAdded())
            historyActivity.showMessageDialog(getString(R.string.error_generic));

    }

    public void showPrizesError() {
        historyActivity.hideProgressBar(loadingBar);
        if (isAdded())
            historyActivity.showMessageDialog(getString(R.string.error_prizes));

    }

    /**
     * Does the same as hideWinHistory: both hide the whole win-history container, not just the
     * amount.
     */
    public void hideWinnings() {
        winHistoryContainer.setVisibility(View.GONE);
    }

    public void hideWinHistory() {
        winHistoryContainer.setVisibility(View.GONE);
    }

    @Override
    public void setTabId(HistoryActivity activity) {
        rewardTabs = activity.findViewById(R.id.rewardtabs);
        // Gives the third tab's custom view a fixed id. This assumes the tab layout already has at
        // least three tabs, each with a custom view.
        rewardTabs.getTabAt(2).getCustomView().setId(R.id.tab_results);
    }

    @Override
    public String getTabName(Context context) {
        return context.getString(R.string.results);
    }

    @Override
    public Fragment getTabFragment() {
        // Returns a new instance on each call rather than this one, so the host gets a fresh
        // fragment with no bound views.
        return new RewardResultFragment();
    }
}
