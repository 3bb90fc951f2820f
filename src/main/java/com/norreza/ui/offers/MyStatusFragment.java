/*
 * Shows the user's status tab, with won draws, chance counts and leaderboard ranks, inside a
 * HistoryActivity host. Each onResume sends two requests, ClaimService.getUserWins and
 * UserProvider.getHistory, and passes this fragment to both. The loaded and failure methods hide
 * the shared loading bar and then either fill the views or show an error message. The rank
 * strings, payment types and withholding tax kept in fields are later read by click handlers that
 * start LeaderboardActivity or WinActivity.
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

import com.crashlytics.android.Crashlytics;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norreza.R;
import com.norreza.NorrezaApplication;
import com.norreza.data.types.DrawStatus;
import com.norreza.data.types.PaymentType;
import com.norreza.data.providers.ClaimService;
import com.norreza.data.providers.UserProvider;
import com.norreza.data.responses.HistoryResponse;
import com.norreza.data.responses.WinsResponse;
import com.norreza.interfaces.RewardState;
import com.norreza.ui.activities.BaseActivity;
import com.norreza.ui.activities.HistoryActivity;
import com.norreza.ui.activities.LeaderboardActivity;
import com.norreza.ui.activities.WinActivity;
import com.norreza.ui.components.SKTextView;
import com.norreza.ui.components.WinDrawView;
import com.norreza.utils.StringUtility;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

public class MyStatusFragment extends Fragment implements RewardState {

    /**
     * One progress bar is shared by both requests, so whichever response arrives first hides it.
     */
    SmoothProgressBar loadingBar;
    private RelativeLayout dailyChancesLayout;
    private SKTextView dailyChancesText;
    private RelativeLayout weeklyChancesLayout;
    private RelativeLayout monthlyChancesLayout;
    private SKTextView weeklyChancesText;
    private SKTextView monthlyChancesText;
    /**
     * Set by casting getActivity() in bindViews, so hosting this fragment in any other activity
     * throws ClassCastException when the view is created.
     */
    private HistoryActivity historyActivity;
    private LinearLayout totalWinContainer;
    private SKTextView winYourTotalView;
    private LinearLayout statusView;
    private SKTextView dailyRankText;
    private SKTextView weeklyRankText;
    private SKTextView monthlyRankText;
    private RelativeLayout dailyRankLayout;
    private RelativeLayout weeklyRankLayout;
    private RelativeLayout monthlyRankLayout;
    private SKTextView leaderStatusText;
    private TabLayout tabLayout;
    /**
     * The rank strings are copied from the history response in displayRanks and forwarded as
     * extras by the leaderboard click handlers; they stay null until a history response has been
     * displayed.
     */
    private String dailyRank;
    private String weeklyRank;
    private String monthlyRank;
    private String totalDailyRanks;
    private String totalWeeklyRanks;
    private SKTextView dailyRankTitle;
    private SKTextView weeklyRankTitle;
    private SKTextView monthlyRankTitle;
    /**
     * Comes from the latest wins response and is passed on to WinActivity together with
     * paymentTypes.
     */
    private String withholdingTax;
    /**
     * Rebuilt by applyFees on every wins load, so it holds the payment types of the most recent
     * response only.
     */
    ArrayList<String> paymentTypes = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reward_mystatus, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Runs on every onResume, after both requests are sent. Setting a click listener on a View
     * also makes it clickable again, which re-enables any rank layout that an open handler
     * disabled before starting the leaderboard.
     */
    private void bindClickListeners() {
        monthlyRankLayout.setOnClickListener(view -> openMonthlyLeaderboard(view));
        dailyRankLayout.setOnClickListener(view -> openDailyLeaderboard(view));
        weeklyRankLayout.setOnClickListener(view -> openWeeklyLeaderboard(view));
    }

    private void openMonthlyLeaderboard(View view) {
        // Disabling the layout stops a second tap from starting another leaderboard until the
        // listeners are rebound on the next resume. The monthly board is type 2 and, unlike the
        // daily and weekly boards, sends no total-count extra.
        monthlyRankLayout.setClickable(false);
        Intent intent = new Intent(historyActivity, LeaderboardActivity.class);
        intent.putExtra("LEADERBOARD_TYPE", 2);
        intent.putExtra("EXTRA_RANK", monthlyRank);
        startActivityForResult(intent, 256);
    }

    private void openDailyLeaderboard(View view) {
        // Daily is leaderboard type 1, with its total count sent under the key "0". All three
        // boards use request code 256.
        dailyRankLayout.setClickable(false);
        Intent intent = new Intent(historyActivity, LeaderboardActivity.class);
        intent.putExtra("LEADERBOARD_TYPE", 1);
        intent.putExtra("EXTRA_RANK", dailyRank);
        intent.putExtra("0", totalDailyRanks);
        startActivityForResult(intent, 256);
    }

    private void openWeeklyLeaderboard(View view) {
        // Weekly is leaderboard type 3, with totalWeeklyRanks under the same "0" key that the
        // daily board uses.
        weeklyRankLayout.setClickable(false);
        Intent intent = new Intent(historyActivity, LeaderboardActivity.class);
        intent.putExtra("LEADERBOARD_TYPE", 3);
        intent.putExtra("EXTRA_RANK", weeklyRank);
        intent.putExtra("0", totalWeeklyRanks);
        startActivityForResult(intent, 256);
    }

    private void bindViews(View view) {
        // Every later call to showLoading, hideLoading and showMessage goes through this
        // reference, so it is set before any request can be made.
        historyActivity = (HistoryActivity) getActivity();

        loadingBar = (SmoothProgressBar) view.findViewById(R.id.loading_bar);
        statusView = (LinearLayout) view.findViewById(R.id.status_view);
        winYourTotalView = (SKTextView) view.findViewById(R.id.win_your_total_view);
        totalWinContainer = (LinearLayout) view.findViewById(R.id.history_total_win_container);

        dailyChancesLayout = (RelativeLayout) view.findViewById(R.id.daily_chances_layout);
        dailyChancesText = (SKTextView) view.findViewById(R.id.history_daily_chances_textview);
        weeklyChancesLayout = (RelativeLayout) view.findViewById(R.id.weekly_chances_layout);
        weeklyChancesText = (SKTextView) view.findViewById(R.id.history_weekly_chances_textview);
        monthlyChancesLayout = (RelativeLayout) view.findViewById(R.id.monthly_chances_layout);
        monthlyChancesText = (SKTextView) view.findViewById(R.id.history_monthly_chances_textview);
        leaderStatusText = (SKTextView) view.findViewById(R.id.current_leader_status_text);
        dailyRankLayout = (RelativeLayout) view.findViewById(R.id.daily_rank_layout);
        dailyRankText = (SKTextView) view.findViewById(R.id.daily_rank);
        dailyRankTitle = (SKTextView) view.findViewById(R.id.daily_rank_title);
        weeklyRankLayout = (RelativeLayout) view.findViewById(R.id.weekly_rank_layout);
        weeklyRankText = (SKTextView) view.findViewById(R.id.weekly_rank);
        weeklyRankTitle = (SKTextView) view.findViewById(R.id.weekly_rank_title);
        monthlyRankLayout = (RelativeLayout) view.findViewById(R.id.monthly_rank_layout);
        monthlyRankText = (SKTextView) view.findViewById(R.id.monthly_rank);
        monthlyRankTitle = (SKTextView) view.findViewById(R.id.monthly_rank_title);
    }

    /**
     * Public so the host can reload the wins as well. The request is sent only while the fragment
     * is attached, but the loading bar is shown before that check.
     */
    public void loadWins() {
        historyActivity.showLoading(loadingBar);
        Crashlytics.log(Log.DEBUG, "MyStatusFragment", "Calling getUserWins service");
        if (isAdded())
            ClaimService.getUserWins(this);
    }

    /**
     * The bar is hidden before the isAdded guard because getString needs an attached fragment and
     * hiding the bar doesn't. This failure and the history failure show the same message.
     */
    public void onWinsFailure() {
        historyActivity.hideLoading(loadingBar);
        if (isAdded())
            historyActivity.showMessage(getString(R.string.error_prizes));
    }

    public void onHistoryFailure() {
        historyActivity.hideLoading(loadingBar);
        if (isAdded())
            historyActivity.showMessage(getString(R.string.error_prizes));
    }

    private void loadHistory() {
        historyActivity.showLoading(loadingBar);
        Crashlytics.log(Log.DEBUG, "MyStatusFragment", "Calling getUserHistory service");
        if (isAdded())
            UserProvider.getHistory(this);
    }

    /**
     * Only a successful wins response makes statusView visible; a history response never changes
     * it.
     */
    public void onWinsLoaded(WinsResponse response) {
        historyActivity.hideLoading(loadingBar);
        statusView.setVisibility(View.VISIBLE);
        displayWins(response);
    }

    public void onHistoryLoaded(HistoryResponse response) {
        historyActivity.hideLoading(loadingBar);
        displayHistory(response);
    }

    /**
     * The history response reaches its views only while the fragment is attached, because the rank
     * titles need getString.
     */
    private void displayHistory(HistoryResponse response) {
        if (isAdded()) {
            displayChances(response);
            displayRanks(response);
        }
    }

    /**
     * Each rank has three states. A null or empty rank hides its layout. "-1" shows the layout
     * with a leaderboard title and hides the number. Any other value is shown as the number. For
     * example, a daily rank of "-1" shows the daily leaderboard title with no number, while "12"
     * shows 12.
     */
    private void displayRanks(HistoryResponse response) {
        dailyRank = response.result.dailyRank;
        monthlyRank = response.result.monthlyRank;
        weeklyRank = response.result.weeklyRank;
        totalDailyRanks = response.result.totalDailyRanks;
        totalWeeklyRanks = response.result.totalWeeklyRanks;

        boolean isDailyRankPresent = false;
        boolean isWeeklyRankPresent = false;
        boolean isMonthlyRankPresent = false;

        if (!(StringUtility.isNullOrEmptyString(dailyRank))) {
            isDailyRankPresent = true;
            if ("-1".equalsIgnoreCase(dailyRank)) {
                dailyRankLayout.setVisibility(View.VISIBLE);
                dailyRankTitle.setText(getString(R.string.Daily_Newline_Leaderboard));
                dailyRankText.setVisibility(View.GONE);
            } else {
                dailyRankLayout.setVisibility(View.VISIBLE);
                dailyRankText.setVisibility(View.VISIBLE);
                dailyRankText.setText(dailyRank);
            }
        } else {
            dailyRankLayout.setVisibility(View.GONE);
        }

        if (!(StringUtility.isNullOrEmptyString(monthlyRank))) {
            isMonthlyRankPresent = true;
            if ("-1".equalsIgnoreCase(monthlyRank)) {
                monthlyRankLayout.setVisibility(View.VISIBLE);
                monthlyRankTitle.setText(getString(R.string.Monthly_Newline_Leaderboard));
                monthlyRankText.setVisibility(View.GONE);
            } else {
                monthlyRankLayout.setVisibility(View.VISIBLE);
                monthlyRankText.setVisibility(View.VISIBLE);
                monthlyRankText.setText(monthlyRank);
            }
        } else {
            monthlyRankLayout.setVisibility(View.GONE);
        }

        if (!(StringUtility.isNullOrEmptyString(weeklyRank))) {
            isWeeklyRankPresent = true;
            if ("-1".equalsIgnoreCase(weeklyRank)) {
                weeklyRankLayout.setVisibility(View.VISIBLE);
                weeklyRankTitle.setText(getString(R.string.Weekly_Newline_Leaderboard));
                weeklyRankText.setVisibility(View.GONE);
            } else {
                weeklyRankLayout.setVisibility(View.VISIBLE);
                weeklyRankText.setVisibility(View.VISIBLE);
                weeklyRankText.setText(weeklyRank);
            }
        } else {
            weeklyRankLayout.setVisibility(View.GONE);
        }

        // The leader status header is hidden only when all three ranks are null or empty, which is
        // also exactly when all three rank layouts are hidden.
        if (!isDailyRankPresent && !isMonthlyRankPresent && !isWeeklyRankPresent) {
            leaderStatusText.setVisibility(View.GONE);
        } else {
            leaderStatusText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A null or empty chance count hides its row. The daily count is just set as text, while the
     * monthly and weekly counts are also animated through BaseActivity.animateCounter.
     */
    private void displayChances(HistoryResponse response) {
        if (StringUtility.isNullOrEmptyString(response.result.dailyChances)) {
            dailyChancesLayout.setVisibility(View.GONE);
        } else {
            dailyChancesLayout.setVisibility(View.VISIBLE);
            dailyChancesText.setText(response.result.dailyChances);
        }
        if (StringUtility.isNullOrEmptyString(response.result.monthlyChances)) {
            monthlyChancesLayout.setVisibility(View.GONE);
        } else {
            // Both animateCounter arguments come from Integer.parseInt, so a non-numeric monthly
            // or weekly count from the server throws NumberFormatException here.
            monthlyChancesLayout.setVisibility(View.VISIBLE);
            monthlyChancesText.setText(response.result.monthlyChances);
            ((BaseActivity) getActivity()).animateCounter(monthlyChancesText, Integer.parseInt(monthlyChancesText.getText().toString()), Integer.parseInt(response.result.monthlyChances));
        }
        if (StringUtility.isNullOrEmptyString(response.result.weeklyChances)) {
            weeklyChancesLayout.setVisibility(View.GONE);
        } else {
            weeklyChancesLayout.setVisibility(View.VISIBLE);
            weeklyChancesText.setText(response.result.weeklyChances);
            ((BaseActivity) getActivity()).animateCounter(weeklyChancesText, Integer.parseInt(weeklyChancesText.getText().toString()), Integer.parseInt(response.result.weeklyChances));
        }
    }

    /**
     * Lists the user's wins and stores the transfer fees and withholding tax.
     *
     * @param response the wins response
     */
    private void displayWins(WinsResponse response) {
        // The draws, fees and tax are applied only while the fragment is attached. A wins response
        // that arrives after detach updates none of them.
        if (isAdded()) {
            displayDraws(response.result.getUserTotalWins());
            applyFees(response.result.getTransferFees());
            withholdingTax = response.result.withholdingTax;
        }
    }

    /**
     * The list is cleared first so that repeated loads don't pile up entries. A null or empty fee
     * list leaves paymentTypes empty and doesn't change the fees already stored on
     * NorrezaApplication.
     */
    private void applyFees(List<WinsResponse.FeeJSON> feeJSONList) {
        paymentTypes.clear();
        if (feeJSONList != null && !feeJSONList.isEmpty()) {
            for (WinsResponse.FeeJSON feeJSON : feeJSONList) {
                // Every payment type is added to the list, including ones that match none of the
                // three branches below. A null paymentType would throw at the equalsIgnoreCase
                // call.
                paymentTypes.add(feeJSON.paymentType);
                if (feeJSON.paymentType.equalsIgnoreCase(PaymentType.TYPE_PAYTM.getValue())) {
                    // Fees are kept in static setters on the application class and parsed with
                    // Double.valueOf. If a type appears twice, the last fee is the one stored,
                    // while the list keeps both entries.
                    NorrezaApplication.setPaytmFee(Double.valueOf(feeJSON.fee));
                } else if (feeJSON.paymentType.equalsIgnoreCase(PaymentType.TYPE_BANK_TRANSFER.getValue())) {
                    NorrezaApplication.setBankTransferFee(Double.valueOf(feeJSON.fee));
                } else if (feeJSON.paymentType.equalsIgnoreCase(PaymentType.TYPE_POCKETS.getValue())) {
                    NorrezaApplication.setPocketsFee(Double.valueOf(feeJSON.fee));
                }
            }
        }
    }

    private void displayDraws(final List<WinsResponse.DrawJSON> draws) {
        // The views are removed first because this runs on every resume and would otherwise add a
        // second copy of each draw.
        totalWinContainer.removeAllViews();
        if (draws != null && !draws.isEmpty()) {
            // The analytics event is logged only when at least one draw is shown.
            FirebaseAnalytics.getInstance(getContext()).logEvent("present_offer", Bundle.EMPTY);
            winYourTotalView.setVisibility(View.VISIBLE);
            addDrawViews(draws);
        } else {
            winYourTotalView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one WinDrawView per draw in response order, unclickable by default.
     */
    private void addDrawViews(List<WinsResponse.DrawJSON> draws) {
        for (WinsResponse.DrawJSON draw : draws) {
            WinDrawView winDrawView = new WinDrawView(getContext());
            winDrawView.setDataForView(draw);
            winDrawView.setClickable(false);
            DrawStatus drawStatus = DrawStatus.fromValue(draw.status);
            // Only unclaimed, processing and retry draws get a listener, which also makes them
            // clickable again. Any other status stays inert. The status captured in the lambda
            // belongs to that draw.
            if (DrawStatus.UNCLAIMED == drawStatus ||
                    DrawStatus.PROCESSING == drawStatus ||
                    DrawStatus.RETRY == drawStatus) {
                winDrawView.setOnClickListener(view -> onDrawClicked(drawStatus, view));
            }
            totalWinContainer.addView(winDrawView);
        }
    }

    /**
     * A processing draw only shows a notice and stays clickable. An unclaimed or retry draw is
     * disabled before WinActivity starts, so a double tap can't open it twice. The view is rebuilt
     * clickable on the next reload.
     */
    private void onDrawClicked(DrawStatus drawStatus, View view) {
        if (view instanceof WinDrawView) {
            WinDrawView winDrawView = (WinDrawView) view;
            if (DrawStatus.PROCESSING == drawStatus) {
                showProcessingAlert();
            } else {
                winDrawView.setClickable(false);
                openWinDetails(winDrawView);
            }
        }
    }

    private void showProcessingAlert() {
        if (isAdded()) {
            historyActivity.showMessage(getString(R.string.processing_alert));
        }
    }

    private void openWinDetails(WinDrawView winDrawView) {
        // Reads the draw stored in the view by setDataForView and sends its fields as extras.
        // Withholding tax and payment types come from the latest wins response.
        WinsResponse.DrawJSON drawJSON = winDrawView.getDrawJSON();

        Intent intent = new Intent(getContext(), WinActivity.class);
        intent.putExtra("WIN_DATE", drawJSON.createdAt);
        intent.putExtra("WIN_PRIZE", drawJSON.prizeAmount);
        intent.putExtra("WIN_TYPE", drawJSON.drawType);
        intent.putExtra("WIN_STATUS", drawJSON.status);
        intent.putExtra("RETRY_ERROR_CODE", drawJSON.errorCode);
        intent.putExtra("RETRY_ERROR_MSG", drawJSON.errorMsg);
        intent.putExtra("WIN_ID", drawJSON.id);
        intent.putExtra("WITHHOLDING_TAX", withholdingTax);

        // The key contains spaces, unlike the other extras, so the receiving activity has to use
        // this exact string.
        intent.putStringArrayListExtra("WIN FEE TYPE", paymentTypes);

        ((BaseActivity) getActivity()).launchActivityForResult(intent, 257);
    }

    /**
     * Both requests are sent again on every resume, so coming back from WinActivity or a
     * leaderboard refreshes wins, chances and ranks. Rebinding the listeners then re-enables the
     * rank layouts.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadWins();
        loadHistory();
        bindClickListeners();
    }

    /**
     * Looks up the host's tab layout and gives the custom view of the first tab a fixed id. This
     * expects tab 0 to exist and to have a custom view, or the call chain throws
     * NullPointerException.
     */
    @Override
    public void setTabId(HistoryActivity activity) {
        tabLayout = (TabLayout) activity.findViewById(R.id.rewardtabs);
        tabLayout.getTabAt(0).getCustomView().setId(R.id.tab_my_status);
    }

    @Override
    public String getTabName(Context context) {
        return context.getString(R.string.status);
    }

    /**
     * Returns a new instance rather than this one, so the fragment placed in the tab is a separate
     * object.
     */
    @Override
    public Fragment getTabFragment() {
        return new MyStatusFragment();
    }
}
