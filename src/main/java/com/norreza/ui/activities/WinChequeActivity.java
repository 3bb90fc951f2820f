/*
 * Collects first and last name, state, city, date of birth and PAN for a prize paid by cheque,
 * updates the user's profile on the server, then claims the prize and opens PostClaimActivity.
 * onCreateContent binds the views and the stored user. onViewReady prefills the form, reads the
 * intent extras and, when the payment type is cheque, shows the withholding value and the net
 * amount. State and city are chosen from StateDistrictLoader lists in a ListPickerDialog, which
 * reports back through onLocationSelected, and prefilled values missing from those lists are
 * cleared. Sending updates the profile, and onProfileUpdated saves the returned user and calls
 * ClaimService.claim, while the other public callbacks handle results on the UI thread.
 */
package com.norreza.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.norreza.R;
import com.norreza.campaign.UserPreferences;
import com.norreza.data.entities.User;
import com.norreza.data.types.PaymentType;
import com.norreza.data.providers.ClaimService;
import com.norreza.data.providers.UserProvider;
import com.norreza.data.responses.UserResponse;
import com.norreza.ui.components.SKButton;
import com.norreza.ui.components.SKEditText;
import com.norreza.ui.components.SKTextView;
import com.norreza.ui.offers.ListPickerDialog;
import com.norreza.utils.DateUtils;
import com.norreza.utils.PaymentUtility;
import com.norreza.utils.StateDistrictLoader;
import com.norreza.utils.StringUtility;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

public class WinChequeActivity extends BaseActivity implements ListPickerDialog.OnLocationPickedListener {

    private String mPaymentType;
    private String mWinId;
    private String mWinPrize;
    /**
     * May be absent from the extras. calculateNetAmount replaces a null or empty value with "30",
     * and openPostClaim parses it as the PAYMENT_FEE extra.
     */
    private String withholdingTax;

    private SKEditText firstNameInput;
    private SKEditText lastNameInput;
    private SKEditText cityInput;
    private SKEditText stateInput;
    private SKEditText dobInput;
    private SKEditText panInput;
    private SKTextView taxFeeText;
    private SKTextView prizeAmountText;
    private SKButton sendButton;

    private SmoothProgressBar loadingBar;

    private User user;

    /**
     * Prefilling and validating the location fields come first and fire the watchers. The extras
     * must be read before showTaxIfCheque, which compares the payment type and uses the prize and
     * withholding values.
     */
    @Override
    public void onViewReady() {
        fillUserFields();
        updateSendButton();
        readIntentExtras();
        showTaxIfCheque();
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {

        firstNameInput = findViewById(R.id.win_first_name_text);
        lastNameInput = findViewById(R.id.win_last_name_text);
        cityInput = findViewById(R.id.win_city_text);
        stateInput = findViewById(R.id.win_state_text);
        dobInput = findViewById(R.id.win_dob_text);
        panInput = findViewById(R.id.win_pan_text);
        prizeAmountText = findViewById(R.id.prize_amount_text);
        taxFeeText = findViewById(R.id.tax_fee_text);
        sendButton = findViewById(R.id.cheque_send_button);

        UserPreferences userSettings = new UserPreferences(this);
        user = userSettings.getUser();

        setupToolbar();
        addTextWatchers();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        loadingBar = findViewById(R.id.loading_bar);
        initToolbar(toolbar, getString(R.string.receive_cheque));
    }

    /**
     * Also fills paymentStatus, which is declared further down the class, for the later claim
     * call.
     */
    private void readIntentExtras() {
        Bundle paymentExtras = getIntent().getExtras();
        if (paymentExtras != null) {
            mPaymentType = paymentExtras.getString("PAYMENT_TYPE");
            mWinId = paymentExtras.getString("WIN_ID");
            mWinPrize = paymentExtras.getString("WIN_PRIZE");
            withholdingTax = paymentExtras.getString("WITHHOLDING_TAX");
            paymentStatus = paymentExtras.getString("PAYMENT_STATUS");
        }

    }

    private void showTaxIfCheque() {
        if (PaymentType.TYPE_CHEQUE.getValue().equals(mPaymentType)) {
            calculateNetAmount();
        }
    }

    /**
     * Shows the withholding value through the withholding_tax string and stores the net amount
     * from PaymentUtility.getNetAmountAfterTax. netAmount is assigned only here, and openPostClaim
     * later parses it.
     */
    private void calculateNetAmount() {
        if (StringUtility.isNullOrEmptyString(withholdingTax)) {
            withholdingTax = "30";
        }
        taxFeeText.setText(getString(R.string.withholding_tax,
                withholdingTax));
        netAmount = PaymentUtility.getNetAmountAfterTax(mWinPrize, withholdingTax);
        prizeAmountText.setText(getString(R.string.net_amount,
                StringUtility.getPrizeWithFormat(this, netAmount)));
    }

    /**
     * Setting each field fires its watcher. The cursor is moved to the end of a non-empty first
     * name, and the date of birth is reformatted with DateUtils only when present. After
     * validateState has cleared any unknown state, an empty state disables the city input, because
     * a disabled view receives no clicks and so the city picker cannot open without a state.
     */
    private void fillUserFields() {
        firstNameInput.setText(user.getFirstName());
        if (!StringUtility.isNullOrEmptyString(firstNameInput.getText().toString())) {
            firstNameInput.setSelection(firstNameInput.getText().length());
        }
        lastNameInput.setText(user.getLastName());
        cityInput.setText(user.getCity());

        stateInput.setText(user.getState());
        String dob = user.getOfficialDob();
        if (! StringUtility.isNullOrEmptyString(dob)) {
            dob = DateUtils.formatDobString(dob);
        }
        dobInput.setText(dob);
        panInput.setText(user.getChequePanpin());
        validateState();
        if (StringUtility.isNullOrEmptyString(stateInput.getText().toString())) {
            cityInput.setEnabled(false);
        } else {
            cityInput.setEnabled(true);
        }
    }

    /**
     * The state is trimmed only for the lookup, and the trimmed text is not written back. For
     * example, a stored " X " is looked up as "X". An unknown state clears both the state and city
     * inputs and disables sending, while a known state has its city checked against that state's
     * districts.
     */
    private void validateState() {
        List<String> states = StateDistrictLoader.getStateNames(this);
        String state = stateInput.getText().toString();
        if (! StringUtility.isNullOrEmptyString(state)) {
            state = state.trim();
            if (! states.contains(state)) {
                stateInput.setText("");
                cityInput.setText("");
                disableSendButton();
            } else {
                validateCity(state);
            }
        }
    }

    /**
     * The city is trimmed only for the lookup. A non-empty city that is not among the state's
     * districts is cleared and sending is disabled, and an empty city is left alone.
     */
    private void validateCity(String state) {
        if (! StringUtility.isNullOrEmptyString(state)) {
            List<String> cities = StateDistrictLoader.getDistrictsForState(this, state);
            String city = cityInput.getText().toString();
            if (! StringUtility.isNullOrEmptyString(city) && ! cities.contains(city.trim())) {
                cityInput.setText("");
                disableSendButton();
            }
        }
    }

    /**
     * Returns the layout resource of this screen.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_win_cheque;
    }

    /**
     * Five inputs get watchers that log a breadcrumb and re-evaluate the send button: first name,
     * last name, state, PAN and city. The date-of-birth input has none. The send, state-picker and
     * city-picker click handlers are also bound here.
     */
    private void addTextWatchers() {
        firstNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Crashlytics.log(Log.INFO, "WinChequeActivity", "afterTextChanged mFirstName");
                updateSendButton();
            }
        });

        lastNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Crashlytics.log(Log.INFO, "WinChequeActivity", "afterTextChanged mLastName");
                updateSendButton();
            }
        });

        stateInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Crashlytics.log(Log.INFO, "WinChequeActivity", "afterTextChanged stateEditText");
                updateSendButton();
            }
        });

        panInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Crashlytics.log(Log.INFO, "WinChequeActivity", "afterTextChanged mPanEditText");
                updateSendButton();
            }
        });

        cityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Crashlytics.log(Log.INFO, "WinChequeActivity", "afterTextChanged cityEditText");
                updateSendButton();
            }
        });

        sendButton.setOnClickListener(this::onSendClicked);

        stateInput.setOnClickListener(this::onStateClicked);

        cityInput.setOnClickListener(this::onCityClicked);
    }

    /**
     * An invalid form does nothing. Otherwise the button is made unclickable to prevent double
     * submission before the profile update starts.
     */
    private void onSendClicked(View v) {
            if (isFormValid()) {
                sendButton.setClickable(false);
                updateProfileAndSubmit();
            }
    }

    private void onStateClicked(View v) {
        showPicker("STATE");
    }

    private void onCityClicked(View v) {
        showPicker("CITY");
    }


    /**
     * Every trimmed field must be non-empty, so a name made only of spaces fails. Both names must
     * also pass the containsNonAlpha check, and the PAN must not be flagged by
     * PaymentUtility.isInvalidPan.
     */
    private boolean isFormValid() {
        return !(
                StringUtility.isNullOrEmptyString(firstNameInput.getText().toString().trim()) ||
                        StringUtility.isNullOrEmptyString(lastNameInput.getText().toString().trim()) ||
                        StringUtility.isNullOrEmptyString(cityInput.getText().toString().trim()) ||
                        StringUtility.isNullOrEmptyString(panInput.getText().toString().trim()) ||
                        StringUtility.isNullOrEmptyString(stateInput.getText().toString().trim()) ||
                        StringUtility.isNullOrEmptyString(dobInput.getText().toString().trim()) ||
                        StringUtility.containsNonAlpha(firstNameInput.getText().toString().trim()) ||
                        StringUtility.containsNonAlpha(lastNameInput.getText().toString().trim()) ||
                        PaymentUtility.isInvalidPan(
                                panInput.getText().toString().trim()) )
                ;
    }

    /**
     * paymentStatus is filled by readIntentExtras. netAmount is filled by calculateNetAmount,
     * which runs only for the cheque payment type.
     */
    private String paymentStatus;
    private String netAmount;

    /**
     * The claim request is sent only when isNetworkAvailable reports a connection.
     */
    private void submitClaim() {
        if (isNetworkAvailable()) {
            Crashlytics.log(Log.DEBUG, "Win1",
                    "Calling claim ");
            ClaimService.claim(this,
                    mPaymentType,
                    mWinId,
                    paymentStatus);
        }

    }

    /**
     * Public result hook for a successful claim, posted to the UI thread.
     */
    public void onClaimSuccess() {

        runOnUiThread(this::openPostClaim);
    }

    /**
     * PAYMENT_FEE is the withholding string parsed to a Double, and FINAL_TRANSFER is netAmount
     * parsed the same way. Both must hold numeric strings, or Double.valueOf throws.
     */
    private void openPostClaim() {
        hideLoading(loadingBar);
        Intent intent = new Intent(this, PostClaimActivity.class);
        intent.putExtra("WIN_PRIZE", mWinPrize);
        Double wTax = Double.valueOf(withholdingTax);
        intent.putExtra("PAYMENT_FEE", wTax);
        intent.putExtra("PAYMENT_TYPE", "CHEQUE");
        intent.putExtra("FINAL_TRANSFER", Double.valueOf(netAmount));
        startActivity(intent);
        closeScreen();
    }

    public void onClaimFailed() {

        runOnUiThread(this::showClaimError);
    }

    /**
     * Hides the loading bar and shows the claim error message.
     */
    private void showClaimError() {
        hideLoading(loadingBar);
        showMessage(getString(R.string.error_claim_prize));
    }

    private void updateSendButton() {
        if (isFormValid()) {
            enableSendButton();
        } else {
            disableSendButton();
        }
    }

    private void enableSendButton() {
        sendButton.setClickable(true);
        sendButton.setBackgroundColor(
                ContextCompat.getColor(this, R.color.app_green_color));
    }

    private void disableSendButton() {
        sendButton.setClickable(false);
        sendButton.setBackgroundColor(
                ContextCompat.getColor(this, R.color.grey));
    }

    /**
     * Names and PAN are stored trimmed, while city and state are stored exactly as shown. The date
     * of birth is set to the user's existing value rather than read from dobInput. Without a
     * network the error is shown directly, and with no stored user the failure callback runs
     * instead.
     */
    private void updateProfileAndSubmit() {
        if (user != null) {
            user.setLastName(lastNameInput.getText().toString().trim());
            user.setFirstName(firstNameInput.getText().toString().trim());
            user.setChequePanpin(panInput.getText().toString().trim());
            user.setCity(cityInput.getText().toString());
            user.setState(stateInput.getText().toString());
            user.setOfficialDob(user.getOfficialDob());

            if (isNetworkAvailable()) {
                showLoading(loadingBar);
                Crashlytics.log(Log.DEBUG, "Win1",
                        "Calling uploadUserProfilePost service");
                UserProvider.updateProfile(this, user);
            } else {
                showProfileUpdateError();
            }
        } else {
            onProfileUpdateFailed();
        }
    }

    /**
     * Public result hook. runOnUiThread moves the error display onto the main thread.
     */
    public void onProfileUpdateFailed() {

        runOnUiThread(this::showProfileUpdateError);
    }

    /**
     * Makes the send button clickable again so the user can retry after fixing the problem.
     */
    private void showProfileUpdateError() {
        hideLoading(loadingBar);
        sendButton.setClickable(true);
        showMessage(getString(R.string.error_update_profile));
    }

    public void onProfileUpdated(final UserResponse userResponse) {
        runOnUiThread(() -> saveProfileAndClaim(userResponse));
    }

    /**
     * Replaces the stored user with the server's copy before claiming, and the loading bar stays
     * visible until the claim result arrives.
     */
    private void saveProfileAndClaim(UserResponse userResponse) {
        final UserPreferences userPrefs = new UserPreferences(this);
        User resultUser = userResponse.result.user;
        userPrefs.saveUser(resultUser);
        submitClaim();
    }

    /**
     * The type is matched case-insensitively. Picking a state enables the city input and clears
     * it, because the earlier city may not belong to the new state.
     */
    @Override
    public void onLocationSelected(String type, String value) {
        if ("STATE".equalsIgnoreCase(type)) {
            stateInput.setText(value);
            cityInput.setEnabled(true);
            cityInput.setText("");
        } else if("CITY".equalsIgnoreCase(type)) {
            cityInput.setText(value);
        }
    }

    /**
     * Any open STATE or CITY picker is removed in the same transaction before the new one is
     * shown, and the code becomes the dialog's tag so the next call can find it. The casts require
     * StateDistrictLoader to return ArrayList instances. The city list is looked up with the state
     * text exactly as shown, without trimming.
     */
    public void showPicker(String code) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Fragment prev = getSupportFragmentManager().findFragmentByTag("STATE");
        if (prev != null) {
            ft.remove(prev);
        }
        prev = getSupportFragmentManager().findFragmentByTag("CITY");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        ArrayList<String> values;

        if("STATE".equalsIgnoreCase(code)) {
            values = (ArrayList<String>) StateDistrictLoader.getStateNames(this);
        } else {
            values = (ArrayList<String>) StateDistrictLoader.getDistrictsForState(this, stateInput.getText().toString());
        }

        ListPickerDialog listPickerDialog = ListPickerDialog.newInstance(values);
        listPickerDialog.show(ft, code);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

}
