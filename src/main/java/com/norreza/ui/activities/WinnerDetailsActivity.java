/*
 * Shows the winners of one reward in a ListView, fetched in pages of 50 as the user scrolls.
 * initListeners reads the reward type, the date and a summary from the intent, and builds a header
 * from the winner count and the formatted prize and date. It then installs the scroll listener
 * that drives loading. Requests go through ClaimService, and onWinnersLoaded or onWinnersError
 * report back on the UI thread. The loading flag, nextPage and totalCount together keep one
 * request in flight and stop paging once every winner is listed.
 */
package com.norreza.ui.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.norreza.R;
import com.norreza.data.entities.WinnerDetails;
import com.norreza.data.providers.ClaimService;
import com.norreza.data.requests.WinnerDetailsRequest;
import com.norreza.data.responses.WinnerDetailsResponse;
import com.norreza.data.responses.WinnerSummaryResponse;
import com.norreza.ui.adapters.WinnerDetailsAdapter;
import com.norreza.ui.components.SKTextView;
import com.norreza.utils.AppLogger;
import com.norreza.utils.DateUtils;
import com.norreza.utils.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WinnerDetailsActivity extends BaseActivity {
    /**
     * Reward type codes split into two header styles. A type in neither set leaves the header text
     * as laid out.
     */
    private static String[] luckyRewardTypes = {"1", "6", "2"};
    private static String[] leaderboardRewardTypes = {"3", "5", "4"};
    private static Set<String> luckyTypes = new HashSet<>(Arrays.asList(luckyRewardTypes));
    private static Set<String> leaderboardTypes = new HashSet<>(Arrays.asList(leaderboardRewardTypes));
    WinnerDetailsAdapter adapter;
    List<WinnerDetails> winners;
    /**
     * True while a page request is in flight, so repeated scroll events do not send duplicates.
     */
    boolean loading;
    /**
     * Page number the next request asks for, starting at 1.
     */
    int nextPage = 1;
    private SKTextView luckyWinnersText;
    private SKTextView amountDateText;
    private SKTextView footerText;
    private Toolbar toolbar;
    private ListView winnersList;
    private String rewardType;
    private String rewardDate;
    private String prizeAmount;
    /**
     * Total winners reported by the server. It stays -1 until the first response.
     */
    private int totalCount = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_winner_details;
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        luckyWinnersText = (SKTextView) findViewById(R.id.lucky_winners);
        amountDateText = (SKTextView) findViewById(R.id.amount_date);
        footerText = (SKTextView) findViewById(R.id.winner_details_footer);
        winnersList = (ListView) findViewById(R.id.winner_details_container);
        initToolbar();
    }

    @Override
    public void initListeners() {
        Bundle params = getIntent().getExtras();
        // The extras must hold the summary, the reward type and the reward date. A missing
        // summary, or a non-numeric count or date, throws here or below.
        WinnerSummaryResponse.Summary windList = (WinnerSummaryResponse.Summary) params.getSerializable("EXTRA_WINNER_LIST");
        rewardType = params.getString("EXTRA_REWARD_TYPE");
        rewardDate = params.getString("EXTRA_REWARD_DATE");
        prizeAmount = windList.getPrizeAmount();
        int winnersCount = Integer.parseInt(windList.getCount());
        // Example: a lucky type with count 3 shows "3" directly followed by the Lucky_Winners
        // text. A leaderboard type passes the count as a format argument instead. A count of 0
        // also turns the header background white.
        if (luckyTypes.contains(rewardType)) {
            if (winnersCount == 0) {
                luckyWinnersText.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                luckyWinnersText.setText(getString(R.string.No_Lucky_Winner));
            } else if (winnersCount == 1) {
                luckyWinnersText.setText(getString(R.string.Lucky_Winner));
            } else {
                luckyWinnersText.setText(winnersCount + getString(R.string.Lucky_Winners));
            }
        } else if (leaderboardTypes.contains(rewardType)) {
            if (winnersCount == 0) {
                luckyWinnersText.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                luckyWinnersText.setText(getString(R.string.No_Leaderboard_Winner));
            } else if (winnersCount == 1) {
                luckyWinnersText.setText(getString(R.string.Leaderboard_Winner));
            } else {
                luckyWinnersText.setText(getString(R.string.Count_Leaderboard_Winners,winnersCount));
            }
        }
        // rewardDate arrives as a numeric timestamp string. If formatting returns an empty string,
        // the raw value is kept for the header.
        String formattedDate = DateUtils.formatTimestampWithPattern(Long.parseLong(rewardDate), "dd MMM yyyy");
        AppLogger.log("DATE", "formattedDate " + formattedDate);
        if (!"".equalsIgnoreCase(formattedDate)) {
            rewardDate = formattedDate;
        }
        String prizeAfterConversion = StringUtility.getPrizeWithFormatWithoutPoint(WinnerDetailsActivity.this, prizeAmount);
        // Prize label, amount, the " | " separator and date text are joined with single spaces.
        String amountAndDate = String.format("%s %s %s %s",getString(R.string.prize),prizeAfterConversion," | ", getString(R.string.date, rewardDate));

        amountDateText.setText(amountAndDate);

        winners = new ArrayList<WinnerDetails>();

        // Loads the next page when the end of the list is visible, until all winners are shown
        winnersList.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Belongs to this listener instance. Once set, no more requests are made from it.
            boolean endReached = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int lastItem = firstVisibleItem + visibleItemCount;

                // Acts only when the last visible row is the last row in the list. With no rows, 0
                // + 0 equals 0, so the first scroll callback asks for page 1.
                if (lastItem == totalItemCount) {
                    if (!endReached) {
                        // With totalCount -1 before any response, paging goes on. For example, with
                        // 120 winners, pages of 50 give 50, 100, 120 rows, and the end is marked
                        // once row 120 is visible.
                        if (totalCount >= 0 && lastItem == totalCount) {
                            endReached = true;
                        } else {
                            if (!loading) {
                                loading = true;
                                requestWinners(buildRequest(rewardType, rewardDate, prizeAmount));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * When offline, no request is sent and the footer stays hidden.
     */
    private void requestWinners(WinnerDetailsRequest request) {
        if (isOnline()) {
            showLoadingFooter();
            Crashlytics.log(Log.DEBUG, "History Activity", "Calling win dets service");
            ClaimService.getWinnerDetails(WinnerDetailsActivity.this, request);
        }
    }

    private WinnerDetailsRequest buildRequest(String rewardType, String date, String prizeAmount) {
        // Page size is fixed at 50. nextPage goes up when the request is built and back down on
        // error, so a failed page is retried.
        WinnerDetailsRequest request = new WinnerDetailsRequest(rewardType, prizeAmount, "50", String.valueOf(nextPage));
        nextPage++;
        return request;
    }

    public void onWinnersLoaded(final WinnerDetailsResponse response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoadingFooter();
                // totalCount is set before rows are added, so the next scroll event compares
                // against the real total.
                totalCount = Integer.parseInt(response.getResult().getTotal());
                showWinners(response.getResult().getDetails());
                loading = false;
            }
        });
    }

    public void onWinnersError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoadingFooter();
                nextPage--;
                // Clearing loading lets the next end-of-list scroll send a request again.
                loading = false;
                showError(getString(R.string.error_generic));
            }
        });
    }

    /**
     * The adapter is created on the first page and bound to the winners list. Later pages add to
     * that same list and only notify. details must not be null, because addAll would throw.
     */
    private void showWinners(List<WinnerDetails> details) {
        winners.addAll(details);

        if (adapter == null) {
            adapter = new WinnerDetailsAdapter(this, winners);
            winnersList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar, getString(R.string.Congratulations));
    }

    /**
     * Shows the footer as a loading sign and turns off clickability until hideLoadingFooter runs.
     */
    private void showLoadingFooter() {
        winnersList.setClickable(false);
        footerText.setVisibility(View.VISIBLE);
    }

    private void hideLoadingFooter() {
        winnersList.setClickable(true);
        footerText.setVisibility(View.GONE);
    }
}
