/*
 * Shows the prize pool for daily, weekly and monthly lucky draws and leaderboards on one tab of
 * HistoryActivity. onCreateView inflates the layout, bindViews caches every view in a field, and
 * initialize starts the network request and wires the info taps. fetchPrizePool shows a loading
 * bar and hands the fragment itself to ClaimService.getPrizePool. The public methods
 * onPrizePoolLoaded, showPrizesError and showGenericError each begin by hiding that bar. On
 * success, bindPrizes fills or hides each prize row from the response. The RewardState methods let
 * the host build the tab: its label, a fresh fragment instance and a view id on the tab's custom
 * view.
 */
package com.norreza.ui.offers;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.tabs.TabLayout;
import com.norreza.R;
import com.norreza.data.providers.ClaimService;
import com.norreza.data.responses.PrizePoolResponse;
import com.norreza.interfaces.RewardState;
import com.norreza.ui.activities.BaseActivity;
import com.norreza.ui.activities.HistoryActivity;
import com.norreza.ui.components.SKTextView;
import com.norreza.utils.FontUtils;
import com.norreza.utils.StringUtility;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class RewardPoolFragment extends Fragment implements RewardState {

    /**
     * Host activity, cast in bindViews. It shows and hides the loading bar and shows messages for
     * every path in this fragment, so a host of any other type fails the cast with a
     * ClassCastException.
     */
    private HistoryActivity historyActivity;
    /**
     * Prize content; made visible only by showPrizePool after a successful load while the fragment
     * is added.
     */
    private LinearLayout poolView;
    private SmoothProgressBar loadingBar;
    /**
     * Each lucky-draw container is hidden only when all three of its rank rows are hidden.
     */
    private LinearLayout dailyLuckyDrawContainer;
    private LinearLayout monthlyLuckyDrawContainer;
    private LinearLayout weeklyLuckyDrawContainer;
    /**
     * Each leaderboard container holds one prize row and is hidden directly when that prize is
     * absent.
     */
    private LinearLayout dailyLeaderboardContainer;
    private LinearLayout monthlyLeaderboardContainer;
    private LinearLayout weeklyLeaderboardContainer;

    private ImageView dailyLeaderboardInfo;
    private ImageView weeklyLeaderboardInfo;
    private ImageView monthlyLeaderboardInfo;

    /**
     * Rank 1 to 3 prize rows per period, plus one leaderboard row per period; each gets "count,
     * amount" text or is set to GONE.
     */
    private SKTextView dailyWin1;
    private SKTextView dailyWin2;
    private SKTextView dailyWin3;
    private SKTextView dailyLeaderboardWin;
    private SKTextView weeklyWin1;
    private SKTextView weeklyWin2;
    private SKTextView weeklyWin3;
    private SKTextView weeklyLeaderboardWin;
    private SKTextView monthlyWin1;
    private SKTextView monthlyWin2;
    private SKTextView monthlyWin3;
    private SKTextView monthlyLeaderboardWin;
    /**
     * Hidden only when all three leaderboard containers are hidden.
     */
    private SKTextView leaderboardHeader;

    /**
     * Assigned only in setTabId, from the host activity's layout rather than this fragment's view.
     */
    private TabLayout tabLayout;

    /**
     * Tappable rows that show the period's reward info message, as the matching leaderboard info
     * icons do.
     */
    private LinearLayout dailyInfo;
    private LinearLayout weeklyInfo;
    private LinearLayout monthlyInfo;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them;
     * getTabFragment also uses it.
     */
    public RewardPoolFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_reward_pool, container, false);

        // bindViews must run before initialize, because fetchPrizePool and setClickListeners read
        // the fields it fills.
        bindViews(view);
        initialize();

        return view;
    }

    private void bindViews(View view) {
        // getActivity is used here because the view is being created, when the fragment is
        // attached to its host.
        historyActivity = (HistoryActivity) getActivity();
        poolView = (LinearLayout) view.findViewById(R.id.pool_view);
        loadingBar = (SmoothProgressBar) view.findViewById(R.id.loading_bar);
        dailyLuckyDrawContainer = (LinearLayout) view.findViewById(R.id.daily_lucky_draw_container);
        monthlyLuckyDrawContainer = (LinearLayout) view.findViewById(R.id.monthly_lucky_draw_container);
        weeklyLuckyDrawContainer = (LinearLayout) view.findViewById(R.id.weekly_lucky_draw_container);
        dailyWin1 = (SKTextView) view.findViewById(R.id.history_daily_win_1_textview);
        dailyWin2 = (SKTextView) view.findViewById(R.id.history_daily_win_2_textview);
        dailyWin3 = (SKTextView) view.findViewById(R.id.history_daily_win_3_textview);
        weeklyWin1 = (SKTextView) view.findViewById(R.id.history_weekly_win_1_textview);
        weeklyWin2 = (SKTextView) view.findViewById(R.id.history_weekly_win_2_textview);
        weeklyWin3 = (SKTextView) view.findViewById(R.id.history_weekly_win_3_textview);
        monthlyWin1 = (SKTextView) view.findViewById(R.id.history_monthly_win_1_textview);
        monthlyWin2 = (SKTextView) view.findViewById(R.id.history_monthly_win_2_textview);
        monthlyWin3 = (SKTextView) view.findViewById(R.id.history_monthly_win_3_textview);
        dailyLeaderboardContainer = (LinearLayout) view.findViewById(R.id.daily_leaderboard_container);
        monthlyLeaderboardContainer = (LinearLayout) view.findViewById(R.id.monthly_leaderboard_container);
        weeklyLeaderboardContainer = (LinearLayout) view.findViewById(R.id.weekly_leaderboard_container);
        dailyLeaderboardWin = (SKTextView) view.findViewById(R.id.daily_leaderboard_win_textview);
        weeklyLeaderboardContainer = (LinearLayout) view.findViewById(R.id.weekly_leaderboard_container);
        weeklyLeaderboardWin = (SKTextView) view.findViewById(R.id.weekly_leaderboard_win_textview);
        monthlyLeaderboardWin = (SKTextView) view.findViewById(R.id.monthly_leaderboard_win_textview);
        leaderboardHeader = (SKTextView) view.findViewById(R.id.leaderboardHeader);

        dailyInfo = (LinearLayout) view.findViewById(R.id.daily_info);
        weeklyInfo = (LinearLayout) view.findViewById(R.id.weekly_info);
        monthlyInfo = (LinearLayout) view.findViewById(R.id.monthly_info);

        dailyLeaderboardInfo = (ImageView) view.findViewById(R.id.daily_leaderboard_info);
        weeklyLeaderboardInfo = (ImageView) view.findViewById(R.id.weekly_leaderboard_info);
        monthlyLeaderboardInfo = (ImageView) view.findViewById(R.id.monthly_leaderboard_info);
    }

    /**
     * Hides the loading bar even after the fragment is detached, but shows the message only while
     * it is added, because getString needs an attached context.
     */
    public void showGenericError() {
        historyActivity.hideLoading(loadingBar);
        if (isAdded()) {
            historyActivity.showMessage(getString(R.string.error_generic));
        }
    }

    /**
     * The request is started before the listeners are set, so the info taps work while prizes are
     * still loading.
     */
    private void initialize() {
        fetchPrizePool();
        setClickListeners();
    }

    /**
     * Same pattern as showGenericError with a prize-specific message: the bar is always hidden,
     * and the text is shown only while the fragment is added.
     */
    public void showPrizesError() {
        historyActivity.hideLoading(loadingBar);
        if (isAdded()) {
            historyActivity.showMessage(getString(R.string.error_prizes));
        }
    }

    /**
     * When no network is available, nothing happens: no loading bar, no request and no message, so
     * the pool view keeps its layout visibility.
     */
    private void fetchPrizePool() {
        if (((BaseActivity) getActivity()).isNetworkAvailable()) {
            historyActivity.showLoading(loadingBar);
            // Debug breadcrumb in the Crashlytics log, recorded just before the request starts.
            Crashlytics.log(Log.DEBUG, "RewardPoolFragment", "Calling prize pool service");
            ClaimService.getPrizePool(this);
        }
    }

    /**
     * The bar is hidden before the isAdded check in showPrizePool, so it is cleared even when the
     * fragment has gone and the prizes are dropped.
     */
    public void onPrizePoolLoaded(PrizePoolResponse prizePoolResponse) {
        historyActivity.hideLoading(loadingBar);
        showPrizePool(prizePoolResponse);
    }

    private void showPrizePool(PrizePoolResponse prizePoolResponse) {
        // bindPrizes calls getContext and getString, which need the fragment to be attached, so a
        // response that arrives after detach is ignored.
        if (isAdded()) {
            poolView.setVisibility(View.VISIBLE);
            bindPrizes(prizePoolResponse);
        }
    }

    /**
     * Applies one rule to nine lucky-draw slots (three ranks for each of three periods) and three
     * leaderboard slots. The Num string is the count. If it is null, empty or exactly "0", the row
     * or container is set to GONE. Otherwise the matching Amount is formatted, win_prize_text is
     * filled with count then amount, the currency symbol is styled inside that text, and the prize
     * font is applied. Only GONE is ever set here, never VISIBLE. A value such as "00" is not
     * equal to "0", so it is still displayed.
     */
    private void bindPrizes(PrizePoolResponse prizePoolResponse) {
        // Looked up once and reused for every row, so all rows style the same symbol.
        String currencySymbol = StringUtility.getUserCurrencySymbol(getContext());
        String dailyPrize1 = prizePoolResponse.result.dailyPrize1Num;
        String dailyPrize2 = prizePoolResponse.result.dailyPrize2Num;
        String dailyPrize3 = prizePoolResponse.result.dailyPrize3Num;
        String monthlyPrize1 = prizePoolResponse.result.monthlyPrize1Num;
        String monthlyPrize2 = prizePoolResponse.result.monthlyPrize2Num;
        String monthlyPrize3 = prizePoolResponse.result.monthlyPrize3Num;
        String weeklyPrize1 = prizePoolResponse.result.weeklyPrize1Num;
        String weeklyPrize2 = prizePoolResponse.result.weeklyPrize2Num;
        String weeklyPrize3 = prizePoolResponse.result.weeklyPrize3Num;
        // Per-slot flags that record which rows were hidden, used after each period's three checks
        // to decide whether to hide the whole container.
        boolean dailyPrize1Hidden = false;
        boolean dailyPrize2Hidden = false;
        boolean dailyPrize3Hidden = false;
        boolean monthlyPrize1Hidden = false;
        boolean monthlyPrize2Hidden = false;
        boolean monthlyPrize3Hidden = false;
        boolean weeklyPrize1Hidden = false;
        boolean weeklyPrize2Hidden = false;
        boolean weeklyPrize3Hidden = false;

        // Example: dailyPrize1 "0" hides the row and sets the flag, while "2" shows it with the
        // formatted dailyPrize1Amount.
        if (StringUtility.isNullOrEmptyString(dailyPrize1) || "0".equalsIgnoreCase(dailyPrize1)) {
            dailyWin1.setVisibility(View.GONE);
            dailyPrize1Hidden = true;
        } else {
            String dailyPrizeAmount1 = StringUtility.getPrizeWithFormatWithoutPoint(getContext(),
                    prizePoolResponse.result.dailyPrize1Amount);
            dailyWin1.setText(getString(R.string.win_prize_text, dailyPrize1, dailyPrizeAmount1));
            // The text is read back from the view after setText, so the symbol is located within
            // the final formatted string. This is why setText has to come first.
            FontUtils.styleCurrencySymbol(getContext(), dailyWin1, dailyWin1.getText().toString(), currencySymbol);
            // Font is applied after the currency styling, and this order is the same for every
            // row.
            FontUtils.applyPrizeFont(getContext(), dailyWin1);
        }

        if (StringUtility.isNullOrEmptyString(dailyPrize2) || "0".equalsIgnoreCase(dailyPrize2)) {
            dailyWin2.setVisibility(View.GONE);
            dailyPrize2Hidden = true;
        } else {
            String dailyPrizeAmount2 = StringUtility.getPrizeWithFormatWithoutPoint(getContext(),
                    prizePoolResponse.result.dailyPrize2Amount);
            dailyWin2.setText(getString(R.string.win_prize_text, dailyPrize2, dailyPrizeAmount2));
            FontUtils.styleCurrencySymbol(getContext(), dailyWin2, dailyWin2.getText().toString(), currencySymbol);
            FontUtils.applyPrizeFont(getContext(), dailyWin2);
        }

        if (StringUtility.isNullOrEmptyString(dailyPrize3) || "0".equalsIgnoreCase(dailyPrize3)) {
            dailyWin3.setVisibility(View.GONE);
            dailyPrize3Hidden = true;
        } else {
            String dailyPrizeAmount3 = StringUtility.getPrizeWithFormatWithoutPoint(getContext(),
                    prizePoolResponse.result.dailyPrize3Amount);
            dailyWin3.setText(getString(R.string.win_prize_text, dailyPrize3, dailyPrizeAmount3));
            FontUtils.styleCurrencySymbol(getContext(), dailyWin3, dailyWin3.getText().toString(), currencySymbol);
            FontUtils.applyPrizeFont(getContext(), dailyWin3);
        }

        // Example: daily values "0", null and "" hide all three rows, so the container goes too;
        // if dailyPrize2 were "5", the container would stay with one row showing.
        if (dailyPrize1Hidden && dailyPrize2Hidden && dailyPrize3Hidden) {
            dailyLuckyDrawContainer.setVisibility(View.GONE);
        }

        if (StringUtility.isNullOrEmptyString(monthlyPrize1) || "0".equalsIgnoreCase(monthlyPrize1)) {
            monthlyWin1.setVisibility(View.GONE);
            monthlyPrize1Hidden = true;
        } else {
            String monthlyPrizeAmount1 = StringUtility.getPrizeWithFormatWithoutPoint(getContext(),
                    prizePoolResponse.result.monthlyPrize1Amount);
            // The format argument is read straight from the response field, which is the same
            // string as monthlyPrize1 checked above.
            monthlyWin1.setText(getString(R.string.win_prize_text, prizePoolResponse.result.monthlyPrize1Num, monthlyPrizeAmount1));
            FontUtils.styleCurrencySymbol(getContext(), monthlyWin1, monthlyWin1.getText().toString(), currencySymbol);
            FontUtils.applyPrizeFont(getContext(), monthlyWin1);
        }

        if (StringUtility.isNullOrEmptyString(monthlyPrize2) || "0".equalsIgnoreCase(monthlyPrize2)) {
            monthlyWin2.setVisibility(View.GONE);
            monthlyPrize2Hidden = true;
        } else {
            String monthlyPrizeAmount2 = StringUtility.getPrizeWithFormatWithoutPoint(getContext(),
                    prizePoolResponse.result.monthlyPrize2Amount);
            monthlyWin2.setText(getString(R.string.win_prize_text, prizePoolResponse.result.monthlyPrize2Num, monthlyPrizeAmount2));
            FontUtils.styleCurrencySymbol(getContext(), monthlyWin2, monthlyWin2.getText().toString(), currencySymbol);
            FontUtils.applyPrizeFont(getContext(), monthlyWin2);
        }

        if (StringUtility.isNullOrEmptyString(monthlyPrize3) || "0".equalsIgnoreCase(monthlyPrize3)) {
            monthlyWin3.setVisibility(View.GONE);
            monthlyPrize3Hidden = true;
        } else {
            String monthlyPrizeAmount3 = StringUtility.getPrizeWithFormatWithoutPoint(getContext(),
                    prizePoolResponse.result.monthlyPrize3Amount);
            monthlyWin3.setText(getString(R.string.win_prize_text, prizePoolResponse.result.monthlyPrize3Num, monthlyPrizeAmount3));
            FontUtils.styleCurrencySymbol(getContext(), monthlyWin3, monthlyWin3.getText().toString(), currencySymbol);
            FontUtils.applyPrizeFont(getContext(), monthlyWin3);
        }

        // Monthly container is hidden only if ranks 1, 2 and 3 were all hidden above.
        if (monthlyPrize1Hidden && monthlyPrize2Hidden && monthlyPrize3Hidden) {
            monthlyLuckyDrawContainer.setVisibility(View.GONE);
        }

        if (StringUtility.isNullOrEmptyString(weeklyPrize1) || "0".equalsIgnoreCase(weeklyPrize1)) {
            weeklyWin1.setVisibility(View.GONE);
            weeklyPrize1Hidden = true;
        } else {
            String weeklyPrizeAmount1 = StringUtility.getPrizeWithFormatWithoutPoint(getContext(),
                    prizePoolResponse.result.weeklyPrize1Amount);
            weeklyWin1.setText(getString(R.string.win_prize_text, prizePoolResponse.result.weeklyPrize1Num, weeklyPrizeAmount1));
            FontUtils.styleCurrencySymbol(getContext(), weeklyWin1, weeklyWin1.getText().toString(), currencySymbol);
            FontUtils.applyPrizeFont(getContext(), weeklyWin1);
        }

        if (StringUtility.isNullOrEmptyString(weeklyPrize2) || "0".equalsIgnoreCase(weeklyPrize2)) {
            weeklyWin2.setVisibility(View.GONE);
            weeklyPrize2Hidden = true;
        } else {
            String weeklyPrizeAmount2 = StringUtility.getPrizeWithFormatWithoutPoint(getContext(),
                    prizePoolResponse.result.weeklyPrize2Amount);
            weeklyWin2.setText(getString(R.string.win_prize_text, prizePoolResponse.result.weeklyPrize2Num, weeklyPrizeAmount2));
            FontUtils.styleCurrencySymbol(getContext(), weeklyWin2, weeklyWin2.getText().toString(), currencySymbol);
            FontUtils.applyPrizeFont(getContext(), weeklyWin2);
        }

        if (StringUtility.isNullOrEmptyString(weeklyPrize3) || "0".equalsIgnoreCase(weeklyPrize3)) {
            weeklyWin3.setVisibility(View.GONE);
            weeklyPrize3Hidden = true;
        } else {
            String weeklyPrizeAmount3 = StringUtility.getPrizeWithFormatWithoutPoint(getContext(),
                    prizePoolResponse.result.weeklyPrize3Amount);
            weeklyWin3.setText(getString(R.string.win_prize_text, prizePoolResponse.result.weeklyPrize3Num, weeklyPrizeAmount3));
            FontUtils.styleCurrencySymbol(getContext(), weeklyWin3, weeklyWin3.getText().toString(), currencySymbol);
            FontUtils.applyPrizeFont(getContext(), weeklyWin3);
        }

        // Weekly container follows the same all-three rule as daily and monthly.
        if (weeklyPrize1Hidden && weeklyPrize2Hidden && weeklyPrize3Hidden) {
            weeklyLuckyDrawContainer.setVisibility(View.GONE);
        }

        // Leaderboards have one row per period, so each flag records whether that period's whole
        // container was hidden.
        boolean dailyLeaderboardHidden = false;
        boolean monthlyLeaderboardHidden = false;
        boolean weeklyLeaderboardHidden = false;

        String dailyLeaderboard = prizePoolResponse.result.dailyLeaderboardPrizeNum;
        // Same null, empty or "0" test as the lucky-draw rows, but here it hides the container
        // rather than the text view.
        if (StringUtility.isNullOrEmptyString(dailyLeaderboard) || "0".equalsIgnoreCase(dailyLeaderboard)) {
            dailyLeaderboardContainer.setVisibility(View.GONE);
            dailyLeaderboardHidden = true;
        } else {
            String dailyLeaderboardAmount = StringUtility.getPrizeWithFormatWithoutPoint(getContext(),
                    prizePoolResponse.result.dailyLeaderboardPrizeAmount);
            dailyLeaderboardWin.setText(getString(R.string.win_prize_text, dailyLeaderboard, dailyLeaderboardAmount));
            FontUtils.styleCurrencySymbol(getContext(), dailyLeaderboardWin, dailyLeaderboardWin.getText().toString(), currencySymbol);
            FontUtils.applyPrizeFont(getContext(), dailyLeaderboardWin);
        }

        String monthlyLeaderboard = prizePoolResponse.result.monthlyLeaderboardPrizeNum;
        if (StringUtility.isNullOrEmptyString(monthlyLeaderboard) || "0".equalsIgnoreCase(monthlyLeaderboard)) {
            monthlyLeaderboardContainer.setVisibility(View.GONE);
            monthlyLeaderboardHidden = true;
        } else {
            String monthlyLeaderboardAmount = StringUtility.getPrizeWithFormatWithoutPoint(getContext(),
                    prizePoolResponse.result.monthlyLeaderboardPrizeAmount);
            monthlyLeaderboardWin.setText(getString(R.string.win_prize_text, monthlyLeaderboard, monthlyLeaderboardAmount));
            FontUtils.styleCurrencySymbol(getContext(), monthlyLeaderboardWin, monthlyLeaderboardWin.getText().toString(), currencySymbol);
            FontUtils.applyPrizeFont(getContext(), monthlyLeaderboardWin);
        }

        String weeklyLeaderboard = prizePoolResponse.result.weeklyLeaderboardPrizeNum;
        if (StringUtility.isNullOrEmptyString(weeklyLeaderboard) || "0".equalsIgnoreCase(weeklyLeaderboard)) {
            weeklyLeaderboardContainer.setVisibility(View.GONE);
            weeklyLeaderboardHidden = true;
        } else {
            String weeklyLeaderboardAmount = StringUtility.getPrizeWithFormatWithoutPoint(getContext(),
                    prizePoolResponse.result.weeklyLeaderboardPrizeAmount);
            weeklyLeaderboardWin.setText(getString(R.string.win_prize_text, weeklyLeaderboard, weeklyLeaderboardAmount));
            FontUtils.styleCurrencySymbol(getContext(), weeklyLeaderboardWin, weeklyLeaderboardWin.getText().toString(), currencySymbol);
            FontUtils.applyPrizeFont(getContext(), weeklyLeaderboardWin);
        }

        // Example: daily "0", weekly "3" and monthly null leave weeklyLeaderboardHidden false, so
        // the header stays visible.
        if (dailyLeaderboardHidden && weeklyLeaderboardHidden && monthlyLeaderboardHidden) {
            leaderboardHeader.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTabId(HistoryActivity historyActivity) {
        // set the id of pool tab
        tabLayout = (TabLayout) historyActivity.findViewById(R.id.rewardtabs);
        // Requires the host's TabLayout to have a tab at position 1 with a custom view. Otherwise
        // getTabAt or getCustomView returns null and this line throws. The assigned id lets that
        // tab view be found as R.id.tab_pool.
        tabLayout.getTabAt(1).getCustomView().setId(R.id.tab_pool);
    }

    @Override
    public String getTabName(Context context) {
        // Uses the supplied context rather than the fragment's, so the label can be read from an
        // instance that is not attached.
        return context.getString(R.string.pool);
    }

    @Override
    public Fragment getTabFragment() {
        // Returns a new, unattached instance rather than this one, so each call gives a fragment
        // whose views are bound only when it is shown.
        return new RewardPoolFragment();
    }

    /**
     * Six listeners cover the three period rows and the three leaderboard icons; a row and its
     * period's icon lead to the same message.
     */
    private void setClickListeners() {
        dailyInfo.setOnClickListener(v -> {
            onDailyInfoClick(v);
        });

        weeklyInfo.setOnClickListener(v -> {
            onWeeklyInfoClick(v);
        });

        monthlyInfo.setOnClickListener(v -> {
            onMonthlyInfoClick(v);
        });

        dailyLeaderboardInfo.setOnClickListener(v -> {
            onDailyLeaderboardInfoClick(v);
        });

        weeklyLeaderboardInfo.setOnClickListener(v -> {
            onWeeklyLeaderboardInfoClick(v);
        });

        monthlyLeaderboardInfo.setOnClickListener(v -> {
            onMonthlyLeaderboardInfoClick(v);
        });
    }

    /**
     * The clicked view is ignored, and a fixed id is passed, so the message depends only on which
     * listener fired.
     */
    private void onDailyInfoClick(View view) {
        showRewardInfo(R.id.daily_info);
    }

    private void onWeeklyInfoClick(View view) {
        showRewardInfo(R.id.weekly_info);
    }

    private void onMonthlyInfoClick(View view) {
        showRewardInfo(R.id.monthly_info);
    }

    private void onDailyLeaderboardInfoClick(View view) {
        showRewardInfo(R.id.daily_leaderboard_info);
    }

    private void onWeeklyLeaderboardInfoClick(View view) {
        showRewardInfo(R.id.weekly_leaderboard_info);
    }

    private void onMonthlyLeaderboardInfoClick(View view) {
        showRewardInfo(R.id.monthly_leaderboard_info);
    }

    /**
     * Maps each of the six info ids to its period's message, with a row id and its leaderboard
     * icon id sharing a case. Unlike the error methods, it has no isAdded check.
     */
    private void showRewardInfo(@IdRes int infoId) {
        switch (infoId) {
            case R.id.daily_info:
            case R.id.daily_leaderboard_info:
                historyActivity.showMessage(getString(R.string.daily_reward_info));
                break;
            case R.id.weekly_info:
            case R.id.weekly_leaderboard_info:
                historyActivity.showMessage(getString(R.string.weekly_reward_info));
                break;
            case R.id.monthly_info:
            case R.id.monthly_leaderboard_info:
                historyActivity.showMessage(getString(R.string.monthly_reward_info));
                break;
            default:
                // Reached only for an id other than the six above; it logs an error to Crashlytics
                // and shows no message.
                Crashlytics.log(Log.ERROR, "RewardPoolFragment", "Invalid reward info ");
        }
    }

}
