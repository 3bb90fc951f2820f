/*
 * Collects a prize winner's bank account, IFSC, name and email, saves them to the user's profile
 * on the server, then claims the prize and opens PostClaimActivity. The screen starts on a terms
 * panel. Agreeing hides the panel, shows the form, prefills it from the stored user and computes
 * the net amount after the bank transfer fee. A text watcher on each input re-runs the
 * completeness check that toggles the send button. On send, the account and IFSC are validated
 * locally before UserProvider.updateBankProfile is called. The public callbacks each post their
 * work to the UI thread, and onProfileUpdated saves the returned user and then calls
 * ClaimService.claim.
 */
package com.norreza.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.norreza.R;
import com.norreza.NorrezaApplication;
import com.norreza.campaign.UserPreferences;
import com.norreza.data.entities.User;
import com.norreza.data.providers.ClaimService;
import com.norreza.data.providers.UserProvider;
import com.norreza.data.responses.UserResponse;
import com.norreza.ui.components.SKButton;
import com.norreza.ui.components.SKTextView;
import com.norreza.ui.dialogs.TermsDialog;
import com.norreza.utils.PaymentUtility;
import com.norreza.utils.StringUtility;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class WinBankTransferActivity extends BaseActivity {

    /**
     * Read from the PAYMENT_TYPE, PAYMENT_STATUS, WIN_ID and WIN_PRIZE extras. The first three are
     * handed unchanged to ClaimService.claim, and the prize feeds the net-amount calculation and
     * the PostClaimActivity extras.
     */
    private String mPaymentType;
    private String mPaymentStatus;
    private String mWinId;
    private String mWinPrize;
    /**
     * Set only in showFeeAndAmount and later parsed with Double.valueOf in openPostClaim, so it
     * must hold a numeric string by the time a claim succeeds.
     */
    private String mNetAmount;
    /**
     * Set together with mTransferType in showFeeAndAmount and forwarded as the PAYMENT_FEE and
     * PAYMENT_TYPE extras.
     */
    private double mPaymentFee;
    private String mTransferType;

    private SKButton mAgreeButton;
    private SKButton mCancelButton;
    private SKTextView mPrizeAmountText;
    private SKTextView mTransferFeeText;
    private EditText mFirstNameInput;
    private EditText mLastNameInput;
    private EditText mEmailInput;
    private EditText mAccountNumInput;
    private EditText mConfirmAccountNumInput;
    private EditText mIfscInput;

    private SmoothProgressBar mLoadingBar;
    private ScrollView mScrollView;

    private ConstraintLayout mTermsLayout;
    private SKTextView mPrivacyPolicyText;
    private SKTextView mSendDetailsButton;
    private SKTextView errorText;

    /**
     * Blocks a second terms dialog while one is open. It is set after show() and cleared by the
     * dismiss listener.
     */
    private Boolean dialogShowing = false;
    private TermsDialog termsDialog;
    /**
     * Stored user read once at creation and used only for prefilling. submitProfile reads its own
     * fresh copy instead.
     */
    private User mUser;

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        // Extras are optional. Without them the payment fields stay null and are passed as null to
        // the claim call.
        Bundle paymentExtras = getIntent().getExtras();
        if (paymentExtras != null) {
            mPaymentType = paymentExtras.getString("PAYMENT_TYPE");
            mWinId = paymentExtras.getString("WIN_ID");
            mWinPrize = paymentExtras.getString("WIN_PRIZE");
            mPaymentStatus = paymentExtras.getString("PAYMENT_STATUS");
        }
        mScrollView = findViewById(R.id.bank_transfer_scrollView);
        mTermsLayout = findViewById(R.id.tnc);
        mCancelButton = findViewById(R.id.bank_tnc_cancel);
        mAgreeButton = findViewById(R.id.bank_tnc_agree);
        mPrizeAmountText = findViewById(R.id.prize_amount_text);
        mTransferFeeText = findViewById(R.id.transfer_fee_text);
        mFirstNameInput = findViewById(R.id.input_first_name);
        mLastNameInput = findViewById(R.id.input_last_name);
        mEmailInput = findViewById(R.id.input_email);
        mAccountNumInput = findViewById(R.id.input_ac_num);
        mConfirmAccountNumInput = findViewById(R.id.input_confirm_ac_num);
        mIfscInput = findViewById(R.id.input_ifsc);
        mPrivacyPolicyText = findViewById(R.id.privacy_policy_tv);
        mSendDetailsButton = findViewById(R.id.send_details_btn);
        errorText = findViewById(R.id.error_text);

        UserPreferences userSettings = new UserPreferences(this);
        mUser = userSettings.getUser();

        setupToolbar();
        setupListeners();
        // With every input still empty the form is incomplete, so this leaves the send button
        // disabled and grey.
        updateSendButton();
    }

    /**
     * Copies each non-empty stored value into its input and skips null or empty ones. A saved
     * account number fills both the account and confirm fields, so the later match check passes
     * for it. Each setText fires that field's watcher, which re-evaluates the send button.
     */
    private void fillSavedDetails() {

        String savedAc = mUser.getBankAccountNum();
        String savedIfsc = mUser.getBankIfsc();
        String savedFirstName = mUser.getFirstName();
        String savedLastName = mUser.getLastName();
        String savedEmail = mUser.getEmail();

        if (!StringUtility.isNullOrEmptyString(savedAc)) {
            mAccountNumInput.setText(savedAc);
            mConfirmAccountNumInput.setText(savedAc);
        }
        if (!StringUtility.isNullOrEmptyString(savedIfsc)) {
            mIfscInput.setText(savedIfsc);
        }
        if (!StringUtility.isNullOrEmptyString(savedFirstName)) {
            mFirstNameInput.setText(savedFirstName);
        }
        if (!StringUtility.isNullOrEmptyString(savedLastName)) {
            mLastNameInput.setText(savedLastName);
        }
        if (!StringUtility.isNullOrEmptyString(savedEmail)) {
            mEmailInput.setText(savedEmail);
        }
    }

    /**
     * The fee line joins the net_of string, formatted with the application's bank transfer fee,
     * directly to the transfer_fee string with no separator. The net amount comes from
     * PaymentUtility.getNetTransferAmount on the raw prize string. openPostClaim depends on the
     * fee, transfer type and net amount set here.
     */
    private void showFeeAndAmount() {
        String netOf = getString(R.string.net_of,
                NorrezaApplication.getBankTransferFee());
        mTransferFeeText.setText(String.format("%s%s",
                netOf, getString(R.string.transfer_fee)));
        mNetAmount = PaymentUtility.getNetTransferAmount(mWinPrize);
        mPrizeAmountText.setText(String.format("%s %s",
                "Net Amount", StringUtility.getPrizeWithFormat(this, mNetAmount)));
        mTransferType = "BANK TRANSFER";
        mPaymentFee = NorrezaApplication.getBankTransferFee();
    }

    private void setupListeners() {
        bindButtonClicks();
        addTextWatchers();
    }

    private void bindButtonClicks() {
        mAgreeButton.setOnClickListener(this::onAgreeClicked);
        mCancelButton.setOnClickListener(this::onCancelClicked);
    }

    /**
     * Prefilling runs before updateSendButton, so the button's final state reflects the saved
     * values as well as whatever the watchers already computed.
     */
    private void onAgreeClicked(View v) {
        mTermsLayout.setVisibility(View.GONE);
        mScrollView.setVisibility(View.VISIBLE);
        fillSavedDetails();
        showFeeAndAmount();
        updateSendButton();
    }

    /**
     * Leaves without saving anything or contacting the server.
     */
    private void onCancelClicked(View v) {
        WinBankTransferActivity.this.finish();
    }

    /**
     * Each of the six inputs gets a watcher that logs a Crashlytics breadcrumb and re-evaluates
     * the send button after every edit. The send and privacy-policy click handlers are bound here
     * too.
     */
    private void addTextWatchers() {
            mAccountNumInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    Crashlytics.log(Log.INFO, "WinBankTransferActivity", "afterTextChanged senderAcNumInput");
                    updateSendButton();
                }
            });

            mConfirmAccountNumInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    Crashlytics.log(Log.INFO, "WinBankTransferActivity", "afterTextChanged confirm senderAcNumInput");
                    updateSendButton();
                }
            });

            mIfscInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    Crashlytics.log(Log.INFO, "WinBankTransferActivity", "afterTextChanged confirm senderAcNumInput");
                    updateSendButton();
                }
            });

            mFirstNameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    Crashlytics.log(Log.INFO, "WinBankTransferActivity", "afterTextChanged confirm firstName");
                    updateSendButton();
                }
            });

            mLastNameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    Crashlytics.log(Log.INFO, "WinBankTransferActivity", "afterTextChanged confirm lastname");
                    updateSendButton();
                }
            });

            mEmailInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    Crashlytics.log(Log.INFO, "WinBankTransferActivity", "afterTextChanged confirm email");
                    updateSendButton();
                }
            });

        mSendDetailsButton.setOnClickListener(this::onSendClicked);


        mPrivacyPolicyText.setOnClickListener(this::showTermsDialog);
    }

    /**
     * Making the button unclickable before validation stops repeated taps from sending twice.
     * showError, showProfileUpdateError and showClaimError make it clickable again. An incomplete
     * form just greys the button.
     */
    private void onSendClicked(View v) {
        if (isFormComplete()) {
            mSendDetailsButton.setClickable(false);
            validateBankDetails();
        }
        else {
            disableSendButton();
        }
    }

    /**
     * A new TermsDialog is built on every tap but shown only while dialogShowing is false. The
     * dismiss listener is attached on every call, including when the new dialog was not shown.
     */
    private void showTermsDialog(View v) {
        termsDialog = new TermsDialog(this);
        if (! termsDialog.isShowing() && ! dialogShowing) {
            termsDialog.show();
            dialogShowing = true;
        }
        termsDialog.setOnDismissListener(this::onTermsDismissed);
    }

    private void onTermsDismissed(DialogInterface dialog) {
            dialogShowing = false;
    }

    /**
     * Checks run in a fixed order and the first failure decides the message. First the confirm
     * field's account format is checked, then whether the two account fields match, then the IFSC
     * format. For example, two well-formed but different numbers such as 1234 and 1243 give the
     * mismatch message. Only when all three checks pass is the error hidden and the profile
     * submitted, and the return skips showError.
     */
    private void validateBankDetails() {
        String acNum1 = mAccountNumInput.getText().toString();
        String acNum2 = mConfirmAccountNumInput.getText().toString();
        String ifsc = mIfscInput.getText().toString();
        String errorMessage;
        if (! PaymentUtility.isValidAccountNumber(acNum2)) {
            errorMessage = getString(R.string.invalid_bank_account);
        } else if (! PaymentUtility.accountsMatch(acNum1, acNum2)) {
            errorMessage = getString(R.string.bank_accounts_dont_match);
        } else if(! PaymentUtility.isValidIfsc(ifsc)) {
            errorMessage = getString(R.string.invalid_ifsc);
        } else {
            errorText.setVisibility(View.GONE);
            submitProfile();
            return;
        }
        showError(errorMessage);
    }

    /**
     * Restores the clickability that onSendClicked removed, so the user can correct the field and
     * resend.
     */
    public void showError(String errorMessage) {
        mSendDetailsButton.setClickable(true);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(errorMessage);
    }
    /**
     * Writes the raw, untrimmed text of all five inputs onto a fresh user loaded from preferences.
     * The request is sent only when isNetworkAvailable reports a connection. The loading bar shown
     * here is hidden again by the failure callbacks or once a claim succeeds.
     */
    private void submitProfile() {
        UserPreferences userSettings = new UserPreferences(this);
        User user = userSettings.getUser();
        user.setBankAccountNum(mAccountNumInput.getText().toString());
        user.setBankIfsc(mIfscInput.getText().toString());
        user.setFirstName(mFirstNameInput.getText().toString());
        user.setLastName(mLastNameInput.getText().toString());
        user.setEmail(mEmailInput.getText().toString());
        if (isNetworkAvailable()) {
            showLoading(mLoadingBar);
            Crashlytics.log(Log.DEBUG, "WinBankTransferActivity",
                    "Calling uploadUserProfilePost service");
            UserProvider.updateBankProfile(this, user);
        }
    }

    /**
     * True only if all six inputs are non-empty and the email also passes isEmailValid. Account
     * format, account matching and IFSC format are left to validateBankDetails at send time.
     */
    private boolean isFormComplete() {
        return !StringUtility.isNullOrEmptyString(mEmailInput.getText().toString()) &&
                StringUtility.isEmailValid(mEmailInput.getText().toString()) &&
                !StringUtility.isNullOrEmptyString(mFirstNameInput.getText().toString()) &&
                !StringUtility.isNullOrEmptyString(mLastNameInput.getText().toString()) &&
                !StringUtility.isNullOrEmptyString(mAccountNumInput.getText().toString()) &&
                !StringUtility.isNullOrEmptyString(mConfirmAccountNumInput.getText().toString()) &&
                !StringUtility.isNullOrEmptyString(mIfscInput.getText().toString());
    }

    /**
     * Called at creation, after the terms are accepted, and from every input watcher.
     */
    private void updateSendButton() {
        if (isFormComplete()) {
            enableSendButton();
        } else {
            disableSendButton();
        }
    }

    /**
     * Clickability and background colour always change together, so the colour shows whether a tap
     * will be handled.
     */
    private void enableSendButton() {
        mSendDetailsButton.setClickable(true);
        mSendDetailsButton.setBackgroundColor(
                ContextCompat.getColor(this, R.color.app_green_color));
    }

    private void disableSendButton() {
        mSendDetailsButton.setClickable(false);
        mSendDetailsButton.setBackgroundColor(
                ContextCompat.getColor(this, R.color.app_button_grey));
    }

    /**
     * mLoadingBar is bound here, so this has to run before any showLoading or hideLoading call.
     * The same title is also set on the toolbar_title view inside tnc_bar.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        mLoadingBar = findViewById(R.id.loading_bar);
        initToolbar(toolbar, getString(R.string.bank_transfer));

        LinearLayout linearLayout = findViewById(R.id.tnc_bar);
        SKTextView textView = linearLayout.findViewById(R.id.toolbar_title);
        textView.setText(R.string.bank_transfer);
    }

    /**
     * Returns the layout resource of this screen.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_banktransfer_view;
    }

    @Override
    public void onViewReady() {

    }

    /**
     * Public result hook. runOnUiThread moves the view updates onto the main thread whatever
     * thread this is called from.
     */
    public void onProfileUpdateFailed() {

        runOnUiThread(this::showProfileUpdateError);
    }

    /**
     * Hides the loading bar and makes the send button usable again, so the whole send flow can be
     * retried.
     */
    private void showProfileUpdateError() {
        hideLoading(mLoadingBar);
        mSendDetailsButton.setClickable(true);
        showMessage(getString(R.string.error_update_profile));
        enableSendButton();
    }

    public void onProfileUpdated(final UserResponse userResponse) {
        runOnUiThread(() -> saveProfileAndClaim(userResponse));
    }

    /**
     * Replaces the stored user with the one returned by the server, then starts the claim. The
     * loading bar stays visible until the claim result arrives.
     */
    private void saveProfileAndClaim(UserResponse userResponse) {
        User user = userResponse.result.user;
        final UserPreferences userPrefs = new UserPreferences(this);
        userPrefs.saveUser(user);
        claimPrize();
    }

    private void claimPrize() {
        Crashlytics.log(Log.DEBUG, "WinBankTransferActivity",
                "Calling claim ");
        ClaimService.claim(this,
                mPaymentType, mWinId, mPaymentStatus);
    }

    /**
     * Public result hook for a successful claim, posted to the UI thread.
     */
    public void onClaimSucceeded() {

        runOnUiThread(this::openPostClaim);
    }

    /**
     * The PAYMENT_FEE, PAYMENT_TYPE and FINAL_TRANSFER extras come from showFeeAndAmount.
     * FINAL_TRANSFER is parsed from mNetAmount with Double.valueOf, which throws if the string is
     * null or not numeric.
     */
    private void openPostClaim() {
        hideLoading(mLoadingBar);
        Intent intent = new Intent(this, PostClaimActivity.class);
        intent.putExtra("WIN_PRIZE", mWinPrize);
        intent.putExtra("PAYMENT_FEE", mPaymentFee);
        intent.putExtra("PAYMENT_TYPE", mTransferType);
        intent.putExtra("FINAL_TRANSFER", Double.valueOf(mNetAmount));
        startActivity(intent);
        closeScreen();
    }

    public void onClaimFailed() {
        runOnUiThread(this::showClaimError);
    }

    /**
     * Re-enables the send button, so a retry runs validation, the profile update and the claim
     * again from the start.
     */
    private void showClaimError() {
        hideLoading(mLoadingBar);
        showMessage(getString(R.string.error_claim_prize));
        enableSendButton();
    }
}
