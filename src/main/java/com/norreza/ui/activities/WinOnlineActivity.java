/*
 * Collects name and email for an online prize payout and then claims the prize. setupViews reads
 * the payment type, win id, prize and status from the intent extras, fills the form from the
 * stored user and works out the net transfer. Text watchers on email, first name and last name
 * keep the submit button enabled only while isFormValid holds. Submitting first saves the profile
 * through UserProvider. onProfileResponse stores the returned user and only then calls
 * ClaimService.claim. On success PostClaimActivity opens; on failure an error or a missing-account
 * panel is shown. Each public callback posts its work with runOnUiThread.
 */
package com.norreza.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.textfield.TextInputLayout;
import com.norreza.R;
import com.norreza.NorrezaApplication;
import com.norreza.data.entities.User;
import com.norreza.data.types.PaymentType;
import com.norreza.data.providers.ClaimService;
import com.norreza.data.providers.UserProvider;
import com.norreza.data.responses.UserResponse;
import com.norreza.campaign.UserPreferences;
import com.norreza.ui.components.SKButton;
import com.norreza.ui.components.SKEditText;
import com.norreza.ui.components.SKTextView;
import com.norreza.utils.FontUtils;
import com.norreza.utils.PaymentUtility;
import com.norreza.utils.StringUtility;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.text.MessageFormat;

public class WinOnlineActivity extends BaseActivity {

    private SKEditText mobileInput;
    private SKTextView transferFeeText;
    private SKTextView prizeAmountText;
    private SKEditText emailInput;
    private SKEditText firstNameInput;
    private SKEditText lastNameInput;
    private SKButton submitButton;
    private SmoothProgressBar loadingBar;
    private String prizeAmount;
    /**
     * Net amount to send, held as a string: the prize itself for pockets, or the prize after
     * PaymentUtility's fee for Paytm. It is parsed as a double when passed to PostClaimActivity.
     */
    private String finalTransfer;
    /**
     * Raw type from the extras. It is compared with PaymentType values here and forwarded
     * unchanged to ClaimService.
     */
    private String paymentType;
    private User user;
    private ImageView payModeImage;
    private LinearLayout paytmAccountError;
    private TextInputLayout mobileLayout;
    private TextInputLayout firstNameLayout;
    private TextInputLayout lastNameLayout;
    private TextInputLayout emailLayout;
    /**
     * Snapshot of the email field taken by updateEmail. getEmail reads from this field, not from
     * the view.
     */
    private String emailText;
    private String winId;
    /**
     * Label sent to PostClaimActivity as PAYMENT_TYPE, which differs from the raw paymentType sent
     * to the claim.
     */
    private String paymentMethod;
    private double paymentFee;
    /**
     * Passed through unchanged from the extras to ClaimService.claim.
     */
    private String paymentStatus;

    @Override
    public int getLayoutId() {
        return R.layout.activity_win_online;
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        mobileInput = (SKEditText) findViewById(R.id.win_mobile_text);
        transferFeeText = (SKTextView) findViewById(R.id.transfer_fee_text);
        prizeAmountText = (SKTextView) findViewById(R.id.prize_amount_text);
        emailInput = (SKEditText) findViewById(R.id.win_email_text);
        firstNameInput = (SKEditText) findViewById(R.id.win_first_name_text);
        lastNameInput = (SKEditText) findViewById(R.id.win_last_name_text);
        submitButton = (SKButton) findViewById(R.id.send_details);
        payModeImage = (ImageView) findViewById(R.id.pay_mode_image);
        paytmAccountError = (LinearLayout) findViewById(R.id.paytm_account_error);
        mobileLayout = (TextInputLayout) findViewById(R.id.mobile_num_layout);
        firstNameLayout = (TextInputLayout) findViewById(R.id.first_name_layout);
        lastNameLayout = (TextInputLayout) findViewById(R.id.last_name_layout);
        emailLayout = (TextInputLayout) findViewById(R.id.email_layout);
        // The button starts disabled and grey. It is enabled below only if the prefilled form
        // already passes validation.
        submitButton.setClickable(false);
        submitButton.setBackgroundColor(ContextCompat.getColor(WinOnlineActivity.this, R.color.app_button_grey));
        submitButton.setAllCaps(true);
        FontUtils.applyFont(WinOnlineActivity.this, submitButton);
        // The stored profile, used here only to prefill the form.
        user = new UserPreferences(this).getUser();
        initToolbar();
        // Watchers are attached before populateFields, so filling the fields already runs them and
        // sets the button state.
        setupTextWatchers(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            paymentType = bundle.getString("PAYMENT_TYPE");
            winId = bundle.getString("WIN_ID");
            prizeAmount = bundle.getString("WIN_PRIZE");
            paymentStatus = bundle.getString("PAYMENT_STATUS");
        }
        // Pockets carries no fee, so the net equals the prize. Paytm subtracts the app-wide
        // transfer fee through PaymentUtility and shows that net. Any other type sets none of the
        // image, fee text, paymentMethod or finalTransfer.
        if (PaymentType.TYPE_POCKETS.getValue().equals(paymentType)) {
            payModeImage.setImageDrawable(ContextCompat.getDrawable(WinOnlineActivity.this, R.drawable.windaily_pockets_icon));
            transferFeeText.setText(getString(R.string.net_of_zero_transfer_fee));
            prizeAmountText.setText(MessageFormat.format("{0} {1}", "Net Amount", StringUtility.getPrizeWithFormat(WinOnlineActivity.this, prizeAmount)));
            paymentMethod = "POCKETS";
            paymentFee = 0;
            finalTransfer = prizeAmount;
        } else if (PaymentType.TYPE_PAYTM.getValue().equals(paymentType)) {
            payModeImage.setImageDrawable(ContextCompat.getDrawable(WinOnlineActivity.this, R.drawable.windaily_paytm_icon));
            // The label is the formatted "net of" string with the fee, followed by the
            // transfer-fee suffix string.
            String transferText = new StringBuilder().append(getString(R.string.net_of, NorrezaApplication.getTransferFee())).append(getString(R.string.transfer_fee)).toString();
            transferFeeText.setText(transferText);
            finalTransfer = PaymentUtility.getAmountAfterFee(prizeAmount);
            prizeAmountText.setText(MessageFormat.format("{0} {1}", "Net Amount", StringUtility.getPrizeWithFormat(WinOnlineActivity.this, finalTransfer)));
            paymentMethod = "PAYTM";
            paymentFee = NorrezaApplication.getTransferFee();
        }

        populateFields();
        if (isFormValid()) {
            submitButton.setClickable(true);
            submitButton.setBackgroundColor(ContextCompat.getColor(WinOnlineActivity.this, R.color.app_green_color));
        }
    }


    @Override
    public void initListeners() {
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        loadingBar = (SmoothProgressBar) findViewById(R.id.loading_bar);
        setupToolbar(toolbar, getString(R.string.receive_online_payment));
    }


    private void populateFields() {
        mobileInput.setText(user.getPhone());
        firstNameInput.setText(user.getFirstName());
        lastNameInput.setText(user.getLastName());
        emailInput.setText(user.getEmail());
    }

    /**
     * Validation runs after every edit of email, first name or last name. The mobile field has no
     * watcher, and isFormValid does not check it.
     */
    private void setupTextWatchers(final Context context) {

        emailInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isFormValid()) {
                    submitButton.setClickable(true);
                    submitButton.setBackgroundColor(ContextCompat.getColor(context, R.color.app_green_color));
                } else {
                    submitButton.setClickable(false);
                    submitButton.setBackgroundColor(ContextCompat.getColor(context, R.color.app_grey_color));
                }
            }
        });

        firstNameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isFormValid()) {
                    submitButton.setClickable(true);
                    submitButton.setBackgroundColor(ContextCompat.getColor(context, R.color.app_green_color));
                } else {
                    submitButton.setClickable(false);
                    submitButton.setBackgroundColor(ContextCompat.getColor(context, R.color.app_grey_color));
                }
            }
        });

        lastNameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isFormValid()) {
                    submitButton.setClickable(true);
                    submitButton.setBackgroundColor(ContextCompat.getColor(context, R.color.app_green_color));
                } else {
                    submitButton.setClickable(false);
                    submitButton.setBackgroundColor(ContextCompat.getColor(context, R.color.app_grey_color));
                }
            }
        });

        submitButton.setOnClickListener(v -> onSubmitClick(context, v));
    }

    private void onSubmitClick(Context context, View v) {
        // The button is greyed before validating so that a second tap cannot start another
        // submission. If the form is invalid, the button stays greyed until an edit runs a watcher
        // again.
        submitButton.setClickable(false);
        submitButton.setBackgroundColor(ContextCompat.getColor(context, R.color.app_grey_color));
        if (isFormValid()) {
            submitDetails();
        }
    }

    private void submitDetails() {
        // A fresh copy from preferences is edited, not the prefilled user field. The phone keeps
        // its stored value because the mobile field is not read here.
        User sendUser = new UserPreferences(this).getUser();
        sendUser.setLastName(lastNameInput.getText().toString());
        sendUser.setFirstName(firstNameInput.getText().toString());
        sendUser.setEmail(getEmail());
        // When offline, nothing is sent and no progress is shown.
        if (isOnline()) {
            showProgress(loadingBar);
            Crashlytics.log(Log.DEBUG, "Win2", "Calling uploadUserProfilePost service");
            // The claim is not made here; it follows in handleProfileResponse once this update
            // answers.
            UserProvider.updateProfile(WinOnlineActivity.this, sendUser);
        }
    }

    private void claimPrize() {
        Crashlytics.log(Log.DEBUG, "Win2", "Calling claim ");
        ClaimService.claim(this, paymentType, winId, paymentStatus);
    }

    private boolean isFormValid() {
        updateEmail(emailInput);
        if (StringUtility.isNullOrEmptyString(getEmail()) || !StringUtility.isEmailValid(getEmail())) {
            return false;
        } else if (StringUtility.isNullOrEmptyString(firstNameInput.getText().toString())) {
            return false;
        } else if (StringUtility.isNullOrEmptyString(lastNameInput.getText().toString())) {
            return false;
        }
        return true;
    }

    public void onClaimError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showClaimError();
            }
        });
    }

    /**
     * Makes the button tappable again so the user can retry after a claim error.
     */
    private void showClaimError() {
        hideProgress(loadingBar);
        submitButton.setClickable(true);
        showError(getString(R.string.error_claim_prize));
    }

    public void onProfileResponse(final UserResponse userResponse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleProfileResponse(userResponse);
            }
        });
    }

    /**
     * The returned user replaces the stored one before the claim starts. claimPrize is reached
     * only from here, so a claim always follows a profile response.
     */
    private void handleProfileResponse(UserResponse userResponse) {
        User user = userResponse.result.user;
        UserPreferences userPreferences = new UserPreferences(WinOnlineActivity.this);
        userPreferences.saveUser(user);
        claimPrize();
    }

    public void onClaimSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openPostClaim();
            }
        });
    }

    private void openPostClaim() {
        hideProgress(loadingBar);
        Intent intent = new Intent(WinOnlineActivity.this, PostClaimActivity.class);
        intent.putExtra("WIN_PRIZE", prizeAmount);
        intent.putExtra("PAYMENT_FEE", paymentFee);
        intent.putExtra("PAYMENT_TYPE", paymentMethod);
        // Double.valueOf parses the net amount string, while the fee is already a double.
        intent.putExtra("FINAL_TRANSFER", Double.valueOf(finalTransfer));
        startActivity(intent);
        finishScreen();
    }

    public void onClaimFailure(final String apiError) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleClaimFailure(apiError);
            }
        });
    }

    /**
     * Only the exact code "paytm_account_not_found" swaps the form for the account panel. Any
     * other value, including null, shows the generic claim error.
     */
    private void handleClaimFailure(String apiError) {
        hideProgress(loadingBar);
        if ("paytm_account_not_found".equals(apiError)) {
            showPaytmAccountError();
        } else {
            showError(getString(R.string.error_claim_prize));
        }

    }

    /**
     * Hides every input and the button (INVISIBLE keeps the button's space) and shows the account
     * error panel. Nothing in this class shows the form again.
     */
    private void showPaytmAccountError() {
        mobileLayout.setVisibility(View.GONE);
        firstNameLayout.setVisibility(View.GONE);
        lastNameLayout.setVisibility(View.GONE);
        emailLayout.setVisibility(View.GONE);
        submitButton.setVisibility(View.INVISIBLE);
        paytmAccountError.setVisibility(View.VISIBLE);
    }

    public String getEmail() {
        if (StringUtility.isNullOrEmptyString(emailText)) {
            return emailText;
        }
        return emailText.trim();
    }

    public void updateEmail(SKEditText editText) {
        emailText = editText.getText().toString();
    }
}
