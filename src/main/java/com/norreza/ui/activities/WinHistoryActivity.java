/*
 * Shows a paged list of win summaries under a total-winnings line. Each resume asks
 * WinHistoryRequester for page 1, and scrolling near the end asks for later pages through an
 * EndlessScrollListener. Responses arrive in onWinningsLoaded, which posts to the UI thread,
 * stores totalCount and the total amount, and appends rows to the winnings list that the adapter
 * shares. pendingReset marks a scroll-triggered request in flight. While it is set the list keeps
 * its rows and the loading footer shows, and each callback, success or error, clears it.
 */
package com.norreza.ui.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norreza.R;
import com.norreza.data.entities.UserWinSummary;
import com.norreza.data.providers.WinHistoryRequester;
import com.norreza.data.responses.UserWinResponse;
import com.norreza.ui.adapters.WinSummaryAdapter;
import com.norreza.ui.components.SKTextView;
import com.norreza.utils.StringUtility;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

public class WinHistoryActivity extends BaseActivity {
    /**
     * Backing list shared by reference with the adapter. Rows are added and cleared in place, and
     * the adapter sees them after notifyDataSetChanged.
     */
    List<UserWinSummary> winnings;
    private WinSummaryAdapter adapter;
    ConstraintLayout mainConstraint;
    LinearLayoutManager layoutManager;
    private Toolbar toolbar;
    private SKTextView totalWinningsText;
    private SKTextView footerText;
    private SmoothProgressBar loadingBar;
    private String totalAmountWon;
    /**
     * Set from each response's total. onLoadMore sends a request only while the page number it
     * gets is at most this value.
     */
    private int totalCount;
    /**
     * True from a scroll-triggered request until its response or error is handled. When it is
     * false, onWinningsLoaded treats the response as a fresh first page and replaces the rows.
     */
    private boolean pendingReset;
    private RecyclerView winningsList;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_winnings;
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        winningsList = (RecyclerView) findViewById(R.id.win_history_details_container);
        mainConstraint = (ConstraintLayout) findViewById(R.id.main_constraint);
        totalWinningsText = (SKTextView) findViewById(R.id.total_winnings);
        footerText = (SKTextView) findViewById(R.id.winner_details_footer);

        winnings = new ArrayList<>();
        adapter = new WinSummaryAdapter(this, winnings);
        layoutManager = new LinearLayoutManager(this);
        winningsList.setLayoutManager(layoutManager);
        winningsList.setItemAnimator(new DefaultItemAnimator());
        winningsList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        winningsList.setAdapter(adapter);
        // initToolbar also finds loadingBar, which onResume passes to showProgress.
        initToolbar();
    }

    @Override
    public void initListeners() {
        EndlessScrollListener scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                if (page <= totalCount) {
                    // The footer is shown and the flag is set before the request goes out, so that
                    // the response is appended rather than replacing the list.
                    disableList();
                    pendingReset = true;
                    WinHistoryRequester.requestWinHistory(WinHistoryActivity.this, String.valueOf(page));
                }
            }
        };
        // Adds the scroll listener to RecyclerView
        winningsList.addOnScrollListener(scrollListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showProgress(loadingBar);
        // Runs on every resume; page 1 replaces the rows already held (onWinningsLoaded).
        WinHistoryRequester.requestWinHistory(this, "1");
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        loadingBar = (SmoothProgressBar) findViewById(R.id.loading_bar);
        setupToolbar(toolbar, getString(R.string.my_winnings));
    }

    public void onWinningsLoaded(final UserWinResponse response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The total arrives as a string and is parsed here, so a non-numeric value throws
                // NumberFormatException on the UI thread.
                totalCount = Integer.parseInt(response.getResult().getTotal());
                totalAmountWon = response.getResult().getTotalAmountWon();
                // A first-page load (not scroll-triggered) replaces the rows and restarts paging.
                if (!pendingReset) {
                    winnings.clear();
                    // Swapping in a new listener instance drops the old one's paging state, so
                    // scrolling restarts from the new first page.
                    winningsList.clearOnScrollListeners();
                    initListeners();
                }
                showWinnings(response.getResult().getWins());
                hideProgress(loadingBar);
                if (pendingReset) {
                    enableList();
                }
                // The flag is cleared only after the enableList check above, which still needs to
                // see it.
                pendingReset = false;
            }
        });
    }

    /**
     * Null summaries leave the list, the header and the visibility untouched. Otherwise rows are
     * appended and the header is redrawn from totalAmountWon. The content area is hidden when the
     * list ends up empty, for example a first page with no wins.
     */
    private void showWinnings(List<UserWinSummary> summaries) {
        if (summaries != null) {
            winnings.addAll(summaries);
            String prizeAmount = com.norreza.utils.StringUtility.getPrizeWithFormat(WinHistoryActivity.this, totalAmountWon);
            totalWinningsText.setText(getString(R.string.my_total_winnings, prizeAmount));
            if (!winnings.isEmpty()) {
                adapter.notifyDataSetChanged();
                mainConstraint.setVisibility(View.VISIBLE);
            } else {
                mainConstraint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A failed scroll load re-enables the list and hides the footer. Clearing the flag makes the
     * next response count as a first page.
     */
    public void onLoadError() {
        if (pendingReset) {
            enableList();
        }
        pendingReset = false;
        hideProgress(loadingBar);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showGenericError();
            }
        });

    }

    private void showGenericError() {
        showError(getString(R.string.error_generic));
    }

    /**
     * Same cleanup as onLoadError, but the win-history message is shown instead of the generic
     * one.
     */
    public void onHistoryLoadError() {
        if (pendingReset) {
            enableList();
        }
        pendingReset = false;
        hideProgress(loadingBar);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showHistoryError();
            }
        });
    }

    private void showHistoryError() {
        showError(getString(R.string.error_win_history));
    }

    /**
     * Only clickability and the loading footer change. Scrolling itself is not blocked.
     */
    private void disableList() {
        winningsList.setClickable(false);
        footerText.setVisibility(View.VISIBLE);
    }

    private void enableList() {
        winningsList.setClickable(true);
        footerText.setVisibility(View.GONE);
    }
}
