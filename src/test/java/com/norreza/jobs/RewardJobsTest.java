package com.norreza.jobs;

import static com.norreza.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.norreza.R;
import androidx.recyclerview.widget.RecyclerView;

import com.norreza.ui.activities.GoodnessStoriesActivity;
import com.norreza.ui.activities.HistoryActivity;
import com.norreza.ui.activities.LeaderboardActivity;
import com.norreza.ui.activities.PostClaimActivity;
import com.norreza.ui.activities.WinActivity;
import com.norreza.ui.activities.WinBankTransferActivity;
import com.norreza.ui.activities.WinChequeActivity;
import com.norreza.ui.activities.WinHistoryActivity;
import com.norreza.ui.activities.WinOnlineActivity;
import com.norreza.ui.activities.WinnerDetailsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue 11: rewards tabs, leaderboards, winners, winnings history and claims, reached as the app reaches them. */
@RunWith(RobolectricTestRunner.class)
public class RewardJobsTest {

    /**
     * The server is started once for the whole class, not per test. The successful claim signs in
     * as 9800000001, which no other test uses.
     */
    @BeforeClass
    public static void server() throws Exception {
        startServer();
    }

    /** Signs in, starts the launcher, opens the feed it routes to and taps its Prized tab. */
    private static HistoryActivity rewards(String phone) throws Exception {
        signIn(phone);
        launchApp();
        // The launcher goes to the feed, and its Prized menu item opens the rewards screen.
        return open(launch(started(GoodnessStoriesActivity.class)), R.id.menu_prized_view, HistoryActivity.class);
    }

    /** Taps a view of the rewards screen and launches the screen it starts. */
    private static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        return launch(started(type));
    }

    /** The screen of that type the app started last, passing over others it started meanwhile. */
    /** Opens the user's first win from the status tab, as a tap on its row does. */
    private static WinActivity firstWin(String phone) throws Exception {
        ViewGroup wins = rewards(phone).findViewById(R.id.history_total_win_container);
        // Index 0 is the user's first win row.
        wins.getChildAt(0).performClick();
        return launch(started(WinActivity.class));
    }

    private static String name(Intent intent) {
        // Intents without a component give null, so the comparison in noneStarted never throws.
        return intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    /** Asserts that none of the screens started since the last look is of the type. */
    private static void noneStarted(Class<?> type) {
        // This reads started screens until none are left, so it also empties what later checks
        // will see.
        for (Intent i = nextStarted(); i != null; i = nextStarted()) assertNotEquals(type.getName(), name(i));
    }

    private static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    // ---- J33 rewards tabs

    @Test
    public void j33_prizedTabShowsStatusPoolAndResults() throws Exception {
        HistoryActivity history = rewards("9800000002");
        TabLayout tabs = history.findViewById(R.id.rewardtabs);
        assertEquals("Status", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tabTitle)).getText().toString());
        assertEquals("Results", ((TextView) tabs.getTabAt(2).getCustomView().findViewById(R.id.tabTitle)).getText().toString());
        // The count must be a positive whole number without a leading zero.
        assertTrue(text(history, R.id.history_daily_chances_textview).matches("[1-9][0-9]*"));
        assertEquals(2, ((ViewGroup) history.findViewById(R.id.history_recent_daily_draw_container)).getChildCount());
        assertNotEquals("", text(history, R.id.history_daily_win_1_textview));
        history.findViewById(R.id.daily_rank_layout).performClick();
        // The default of 0 makes a missing extra fail, and a daily leaderboard is type 1.
        assertEquals(1, started(LeaderboardActivity.class).getIntExtra("LEADERBOARD_TYPE", 0));
    }

    // ---- J34 leaderboards

    @Test
    public void j34_weeklyRankOpensWeeklyLeaderboard() throws Exception {
        HistoryActivity history = rewards("9800000002");
        String rank = text(history, R.id.weekly_rank);
        LeaderboardActivity board = open(history, R.id.weekly_rank_layout, LeaderboardActivity.class);
        assertEquals(rank, text(board, R.id.rank_value_textview));
        // The number ranked comes as a string under the extra "0". The list shows at most 10 rows:
        // 25 ranked gives 10 rows, 3 ranked gives 3.
        int ranked = Integer.parseInt(board.getIntent().getStringExtra("0"));
        assertTrue(ranked >= 2);
        assertEquals(Math.min(10, ranked), ((ViewGroup) board.findViewById(R.id.leaderboard_details_container)).getChildCount());
    }

    // ---- J35 winners of one draw

    @Test
    public void j35_dailyDrawRowListsItsWinners() throws Exception {
        ViewGroup draws = rewards("9800000002").findViewById(R.id.history_recent_daily_draw_container);
        // Index 1 is the second of the two recent daily draws.
        draws.getChildAt(1).performClick();
        WinnerDetailsActivity winners = launch(started(WinnerDetailsActivity.class));
        assertEquals(2, ((ListView) winners.findViewById(R.id.winner_details_container)).getAdapter().getCount());
    }

    // ---- J36 my winnings history

    @Test
    public void j36_winHistoryListsMyWinsOnceAfterAReturn() throws Exception {
        rewards("9800000002").findViewById(R.id.win_history_section).performClick();
        // A controller is built here instead of using launch(), so the test can take the screen
        // through pause, stop, restart and resume.
        ActivityController<WinHistoryActivity> wins =
                Robolectric.buildActivity(WinHistoryActivity.class, started(WinHistoryActivity.class)).setup();
        settle();
        // the screen's own title only: the bar's default title (the app's name) is not shown
        ViewGroup bar = wins.get().findViewById(R.id.toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView && bar.getChildAt(i).getId() != R.id.toolbar_title) {
                assertEquals(context().getString(R.string.app_name), ((TextView) bar.getChildAt(i)).getText().toString());
                // The default title stays in the bar but is fully transparent, with alpha 0.
                assertEquals(0, android.graphics.Color.alpha(((TextView) bar.getChildAt(i)).getCurrentTextColor()));
            }
        }
        RecyclerView list = wins.get().findViewById(R.id.win_history_details_container);
        assertEquals(3, list.getAdapter().getItemCount());
        // Coming back to the screen must not append rows again: the list stays at 3, not 6.
        wins.pause().stop().restart().resume();
        settle();
        assertEquals(3, list.getAdapter().getItemCount());
    }

    // ---- J37 claiming a prize

    @Test
    public void j37_bankTransferClaimShowsFeeAndFinalAmount() throws Exception {
        WinActivity win = firstWin("9800000001");
        assertEquals("Transfer fee of 10.00", text(win, R.id.transfer_fee_banktransfer_text));
        // the cheque form starts from the user's date of birth as the server holds it
        assertEquals("12 April 1990", text(open(win, R.id.win_receive_cheque_view, WinChequeActivity.class), R.id.win_dob_text));
        WinBankTransferActivity bank = open(win, R.id.win_claim_bankTransfer_view, WinBankTransferActivity.class);
        bank.findViewById(R.id.bank_tnc_agree).performClick();
        type(bank, R.id.input_email, "asha@norreza.test");
        type(bank, R.id.input_ac_num, "123456789012");
        type(bank, R.id.input_confirm_ac_num, "123456789012");
        type(bank, R.id.input_ifsc, "ABCD0123456");
        bank.findViewById(R.id.send_details_btn).performClick();
        settle();
        Intent post = started(PostClaimActivity.class);
        // A delta of 0 makes both amounts exact.
        assertEquals(10.0, post.getDoubleExtra("PAYMENT_FEE", 0), 0);
        assertEquals(900.0, post.getDoubleExtra("FINAL_TRANSFER", 0), 0);
        assertTrue(text(launch(post), R.id.post_claim_final_transfer).contains("900"));
        // Once claimed, the same first row must no longer open the win screen.
        ViewGroup wins = rewards("9800000001").findViewById(R.id.history_total_win_container);
        wins.getChildAt(0).performClick();
        noneStarted(WinActivity.class);
    }

    @Test
    public void j37_bankTransferFormRejectsDifferentAccountsAndBadIfsc() throws Exception {
        WinBankTransferActivity bank = open(firstWin("9800000003"), R.id.win_claim_bankTransfer_view, WinBankTransferActivity.class);
        bank.findViewById(R.id.bank_tnc_agree).performClick();
        type(bank, R.id.input_first_name, "Meena");
        type(bank, R.id.input_last_name, "Iyer");
        type(bank, R.id.input_email, "meena@norreza.test");
        type(bank, R.id.input_ac_num, "123456789012");
        // The confirmation differs only in its last digit.
        type(bank, R.id.input_confirm_ac_num, "123456789013");
        type(bank, R.id.input_ifsc, "ABCD0123456");
        bank.findViewById(R.id.send_details_btn).performClick();
        assertEquals(bank.getString(R.string.bank_accounts_dont_match), text(bank, R.id.error_text));
        type(bank, R.id.input_confirm_ac_num, "123456789012");
        // Only the IFSC differs from the "ABCD0123456" accepted above.
        type(bank, R.id.input_ifsc, "ABCD1234567");
        bank.findViewById(R.id.send_details_btn).performClick();
        assertEquals(bank.getString(R.string.invalid_ifsc), text(bank, R.id.error_text));
        // settle() runs before the check, so a start that happens later is still caught.
        settle();
        noneStarted(PostClaimActivity.class);
    }

    @Test
    public void j37_chequeFormWithoutPanSendsNothing() throws Exception {
        WinChequeActivity cheque = open(firstWin("9800000003"), R.id.win_receive_cheque_view, WinChequeActivity.class);
        type(cheque, R.id.win_first_name_text, "Meena");
        type(cheque, R.id.win_last_name_text, "Iyer");
        type(cheque, R.id.win_state_text, "Tamil Nadu");
        type(cheque, R.id.win_city_text, "Chennai");
        type(cheque, R.id.win_dob_text, "01-01-1990");
        cheque.findViewById(R.id.cheque_send_button).performClick();
        settle();
        noneStarted(PostClaimActivity.class);
        assertFalse(cheque.findViewById(R.id.cheque_send_button).isClickable());
    }

    @Test
    public void j37_paytmFormWithoutNameSendsNothing() throws Exception {
        WinOnlineActivity online = open(firstWin("9800000003"), R.id.win_claim_paytm_view, WinOnlineActivity.class);
        // The first name is emptied, and that alone must block the send.
        type(online, R.id.win_first_name_text, "");
        online.findViewById(R.id.send_details).performClick();
        settle();
        noneStarted(PostClaimActivity.class);
    }
}
