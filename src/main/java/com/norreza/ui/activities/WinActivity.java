/*
 * Shows a prize win and lets the user choose how to claim it. bindViews reads the win details from
 * the launching intent's extras, fills in the fee texts and reveals the claim views named in the
 * fee-type extra. populateViews then sets the prize, date, container size, retry message and
 * payment status from those fields, so it depends on bindViews having run first. Click listeners
 * are attached in onResume. Each claim tap disables its view, logs an Answers event, opens the
 * matching claim screen with the win details and closes this one.
 */
package com.norreza.ui.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.norreza.R;
import com.norreza.NorrezaApplication;
import com.norreza.data.types.DrawStatus;
import com.norreza.data.types.DrawTypes;
import com.norreza.data.types.PaymentType;
import com.norreza.ui.components.SKTextView;
import com.norreza.ui.dialogs.TermsDialog;
import com.norreza.utils.DateUtils;
import com.norreza.utils.ErrorMessages;
import com.norreza.utils.FontUtils;
import com.norreza.utils.PaymentUtility;
import com.norreza.utils.StringUtility;

import java.util.ArrayList;

public class WinActivity extends BaseActivity {
    private LinearLayout smallContainer;
    private LinearLayout bigContainer;
    private SKTextView dateText;
    private SKTextView priceText;
    private SKTextView termConditionText;
    private LinearLayout pocketsClaimView;
    private LinearLayout paytmClaimView;
    private LinearLayout bankTransferClaimView;
    private LinearLayout chequeClaimView;
    private SKTextView pocketsFeeText;
    private SKTextView paytmFeeText;
    private SKTextView bankTransferFeeText;
    private SKTextView congratulationText;
    private SKTextView youHaveWonText;

    /**
     * These values are copied from the intent extras in bindViews; any extra that is missing
     * leaves its field null.
     */
    private String winDate;
    private String winPrize;
    private String winType;
    private String winId;
    /**
     * Set by determinePaymentStatus and sent to the claim screens as PAYMENT_STATUS.
     */
    private String paymentStatus;
    private String winStatus;
    private String retryErrorMessage;
    private String retryErrorCode;
    private SKTextView errorMessageText;
    private String withholdingTax;
    /**
     * Replaced by the "WIN FEE TYPE" extra when extras exist; Bundle.getStringArrayList returns
     * null if that key is absent, and showClaimOptions accepts null.
     */
    private ArrayList<String> winFeeTypes = new ArrayList<>();
    private Toolbar toolbar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_win;
    }

    @Override
    public void populateViews() {
        priceText.setText(StringUtility.getPrizeWithFormat(this, winPrize));

        setDrawTypeText();

        updateContainers();

        setupRetryMessage();

        determinePaymentStatus();

    }

    private void setupRetryMessage() {
        // On RETRY the error text comes from ErrorMessages, using the code and message extras, and
        // the winner title set in setupToolbar is replaced by the retry title.
        DrawStatus drawStatus = DrawStatus.fromValue(winStatus);
        if (DrawStatus.RETRY == drawStatus) {
            errorMessageText.setVisibility(View.VISIBLE);
            String errorMessage = ErrorMessages.getErrorMessage(this, retryErrorCode, retryErrorMessage);
            errorMessageText.setText(errorMessage);
            setToolbarTitle(toolbar, getString(R.string.retry_title));
        } else {
            errorMessageText.setVisibility(View.GONE);
        }
    }

    private void updateContainers() {

        // PaymentUtility.isLargePrize decides which of the two containers is shown; exactly one of
        // them ends up visible.
        if (PaymentUtility.isLargePrize(winPrize)) {
            smallContainer.setVisibility(View.GONE);
            bigContainer.setVisibility(View.VISIBLE);
        } else {
            smallContainer.setVisibility(View.VISIBLE);
            bigContainer.setVisibility(View.GONE);
        }
    }

    private void setDrawTypeText() {

        // Daily, weekly and their leaderboard variants show the full date, while the monthly ones
        // show month and year. winDate must be a decimal long string, because Long.parseLong
        // throws otherwise. The non-leaderboard types put their period word into you_have_won.
        switch (DrawTypes.fromValue(winType)) {
            case DRAW_TYPE_DAILY:
                dateText.setText(DateUtils.formatDateLong(Long.parseLong(winDate)));
                youHaveWonText.setText(getString(R.string.you_have_won, "DAILY"));
                break;
            case DRAW_TYPE_MONTHLY:
                dateText.setText(DateUtils.formatMonthYear(Long.parseLong(winDate)));
                youHaveWonText.setText(getString(R.string.you_have_won, "MONTHLY"));
                break;
            case DRAW_TYPE_LEADERBOARD_DAILY:
                dateText.setText(DateUtils.formatDateLong(Long.parseLong(winDate)));
                youHaveWonText.setText(R.string.you_have_won_leader_daily);
                break;
            case DRAW_TYPE_LEADERBOARD_MONTHLY:
                dateText.setText(DateUtils.formatMonthYear(Long.parseLong(winDate)));
                youHaveWonText.setText(R.string.you_have_won_leader_monthly);
                break;
            case DRAW_TYPE_WEEKLY:
                dateText.setText(DateUtils.formatDateLong(Long.parseLong(winDate)));
                youHaveWonText.setText(getString(R.string.you_have_won, "WEEKLY"));
                break;
            case DRAW_TYPE_LEADERBOARD_WEEKLY:
                dateText.setText(DateUtils.formatDateLong(Long.parseLong(winDate)));
                youHaveWonText.setText(R.string.you_have_won_leader_weekly);
                break;
            default:
                // For an unmatched draw type the date and heading texts stay unset and an
                // exception is reported to Crashlytics.
                Crashlytics.logException(new Exception("Draw type not found"));

        }

    }

    @Override
    public void bindViews(Bundle savedInstanceState) {
        congratulationText = findViewById(R.id.win_congratulation_textview);
        dateText = findViewById(R.id.win_date_textview);
        priceText = findViewById(R.id.win_price_textview);
        smallContainer = findViewById(R.id.win_small_container_view);
        bigContainer = findViewById(R.id.win_big_container_view);
        pocketsClaimView = findViewById(R.id.win_claim_pockets_view);
        paytmClaimView = findViewById(R.id.win_claim_paytm_view);
        bankTransferClaimView = findViewById(R.id.win_claim_bankTransfer_view);
        chequeClaimView = findViewById(R.id.win_receive_cheque_view);
        errorMessageText = findViewById(R.id.result_error_message);
        // The toolbar is set up here so that setupRetryMessage in populateViews can later replace
        // its title.
        setupToolbar();

        termConditionText = findViewById(R.id.win_monthly_term_condition_textview);
        youHaveWonText = findViewById(R.id.you_have_won);
        final String htmlString = getResources().getString(R.string.other_term_condition);
        final Spanned styledText;
        // The Html.fromHtml form with a mode flag exists from Android N onward; older versions use
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            styledText = Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY);
        } else {
            styledText = Html.fromHtml(htmlString);
        }
        termConditionText.setText(styledText, TextView.BufferType.SPANNABLE);

        pocketsFeeText = findViewById(R.id.transfer_fee_pockets_text);
        // Each claim method shows its own fee.
        pocketsFeeText.setText(getString(R.string.transfer_free_of, Double.valueOf(NorrezaApplication.getPocketsTransferFee())));
        
        paytmFeeText = findViewById(R.id.transfer_fee_paytm_text);
        bankTransferFeeText = findViewById(R.id.transfer_fee_banktransfer_text);
        bankTransferFeeText.setText(getString(R.string.transfer_free_of, Double.valueOf(NorrezaApplication.getBankTransferFee())));
        // All three fees are passed as Double into the same transfer_free_of format string.
        paytmFeeText.setText(getString(R.string.transfer_free_of, Double.valueOf(NorrezaApplication.getTransferFee())));


        Bundle extras = getIntent().getExtras();
        // Without extras every win field stays null, except winFeeTypes, which keeps its empty
        // list.
        if (extras != null) {
            winDate = extras.getString("WIN_DATE");
            winPrize = extras.getString("WIN_PRIZE");
            winType = extras.getString("WIN_TYPE");
            winId = extras.getString("WIN_ID");
            winStatus = extras.getString("WIN_STATUS");
            retryErrorMessage = extras.getString("RETRY_ERROR_MSG");
            retryErrorCode = extras.getString("RETRY_ERROR_CODE");
            withholdingTax = extras.getString("WITHHOLDING_TAX");
            winFeeTypes = extras.getStringArrayList("WIN FEE TYPE");

        }
        // Runs after the extras are read so that the fee types come from the intent.
        showClaimOptions(winFeeTypes);

        FontUtils.applyOpenSansSemibold(this, congratulationText);
    }

    /**
     * Any status other than UNCLAIMED, including RETRY, is passed on unchanged as the payment
     * status.
     */
    private void determinePaymentStatus(){

        // an unclaimed win starts the payment flow from its initial state
        DrawStatus drawStatus = DrawStatus.fromValue(winStatus);
        if (DrawStatus.UNCLAIMED == drawStatus)
            paymentStatus = "initial";
        else
            paymentStatus = winStatus;
    }

    /**
     * Only reveals views and never hides them. Paytm, bank transfer and Pockets become visible
     * when their type is listed, unrecognised types are skipped, and a null list reveals nothing.
     * The cheque view is not touched here.
     */
    private void showClaimOptions(ArrayList<String> claimOptions){

        if(claimOptions!=null){
            PaymentType paymentType;

            for(String option: claimOptions){

                paymentType = PaymentType.fromValue(option);
                if(paymentType==PaymentType.TYPE_PAYTM){
                    paytmClaimView.setVisibility(View.VISIBLE);
                }
                else if(paymentType==PaymentType.TYPE_BANK_TRANSFER){
                    bankTransferClaimView.setVisibility(View.VISIBLE);
                }
                else if(paymentType==PaymentType.TYPE_POCKETS){
                    pocketsClaimView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void setupToolbar(){
        toolbar = findViewById(R.id.toolbar);
        setToolbarTitle(toolbar, getString(R.string.you_are_winner));
    }

    @Override
    protected void onResume() {
        // Listeners are attached on every resume, replacing the ones set before.
        super.onResume();
        setClickListeners();
    }

    private void setClickListeners(){
        termConditionText.setOnClickListener((v) -> showTermsDialog(v));
        paytmClaimView.setOnClickListener((v) -> claimByPaytm(v));
        bankTransferClaimView.setOnClickListener((v) -> claimByBankTransfer(v));
        chequeClaimView.setOnClickListener((v) -> claimByCheque(v));
    }

    private void showTermsDialog(final View v){
        TermsDialog termsDialog = new TermsDialog(this);
        termsDialog.show();
    }

    private void claimByPaytm(final View view){
        // The view is disabled before launching, so a second tap cannot open the claim screen
        // again before this activity closes.
        paytmClaimView.setClickable(false);
        Answers.getInstance().logCustom(new CustomEvent("CLAIM BY PAYTM"));
        this.openOnlineActivity(PaymentType.TYPE_PAYTM.getValue());
    }

    private void claimByBankTransfer(final View view){
        bankTransferClaimView.setClickable(false);
        Answers.getInstance().logCustom(new CustomEvent("CLAIM BY BANK TRANSFER"));
        this.openBankTransferActivity();
    }

    private void claimByCheque(final View view){
        chequeClaimView.setClickable(false);
        Answers.getInstance().logCustom(new CustomEvent("CLAIM BY CHEQUE"));
        this.openChequeActivity();
    }

    private void openChequeActivity(){
        // The cheque and bank transfer screens both receive WITHHOLDING_TAX, while
        // openOnlineActivity sends no tax extra.
        Intent openChequeIntent=new Intent(this,WinChequeActivity.class);
        openChequeIntent.putExtra("PAYMENT_TYPE",PaymentType.TYPE_CHEQUE.getValue());
        openChequeIntent.putExtra("WIN_ID",winId);
        openChequeIntent.putExtra("PAYMENT_STATUS",paymentStatus);
        openChequeIntent.putExtra("WIN_PRIZE",winPrize);
        openChequeIntent.putExtra("WITHHOLDING_TAX",withholdingTax);
        startActivity(openChequeIntent);
        closeActivity();
    }

    /**
     * Used for Paytm; the caller supplies the payment type value that is forwarded as
     * PAYMENT_TYPE.
     */
    private void openOnlineActivity(String paymentType){
        Intent openOnlineIntent=new Intent(this,WinOnlineActivity.class);
        openOnlineIntent.putExtra("PAYMENT_TYPE",paymentType);
        openOnlineIntent.putExtra("PAYMENT_STATUS",paymentStatus);
        openOnlineIntent.putExtra("WIN_ID",winId);
        openOnlineIntent.putExtra("WIN_PRIZE",winPrize);
        startActivity(openOnlineIntent);
        closeActivity();
    }

    private void openBankTransferActivity(){
        Intent openBankTransferIntent=new Intent(this,WinBankTransferActivity.class);
        openBankTransferIntent.putExtra("PAYMENT_TYPE",PaymentType.TYPE_BANK_TRANSFER.getValue());
        openBankTransferIntent.putExtra("WIN_ID",winId);
        openBankTransferIntent.putExtra("WIN_PRIZE",winPrize);
        openBankTransferIntent.putExtra("PAYMENT_STATUS",paymentStatus);
        openBankTransferIntent.putExtra("WITHHOLDING_TAX",withholdingTax);
        startActivity(openBankTransferIntent);
        closeActivity();
    }
}
