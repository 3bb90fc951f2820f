/*
 * Drives the phone-number sign-in screen. A new user fills in phone, gender, state, city and a
 * consent checkbox, then submission runs through a phone-permission check, device checks, a
 * SafetyNet attestation, a login request, SMS verification with the Sinch library and a
 * server-side verification, and ends on the DOB screen. A user already saved in UserPreferences
 * skips the form and goes straight to server verification or the DOB screen. The viewState field,
 * assigned only in setViewState, decides which panel is visible and what the single submit button
 * does. Network and SDK results arrive through public callbacks that move to the UI thread with
 * runOnUiThread before touching views, and the SINCH_VERIFICATION and DOB_REQUIRED preferences
 * carry progress between launches.
 */
package com.norreza.ui.activities;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sinch.verification.CodeInterceptionException;
import com.sinch.verification.Config;
import com.sinch.verification.InitiationResult;
import com.sinch.verification.ServiceErrorException;
import com.sinch.verification.SinchVerification;
import com.sinch.verification.VerificationListener;
import com.norreza.R;
import com.norreza.NorrezaApplication;
import com.norreza.campaign.UserPreferences;
import com.norreza.analytics.BusEvent;
import com.norreza.analytics.DatabaseInitializer;
import com.norreza.data.SafetyNetVerifier;
import com.norreza.data.repository.CountryDao;
import com.norreza.data.entities.Country;
import com.norreza.data.entities.User;
import com.norreza.data.providers.UserProvider;
import com.norreza.data.requests.LoginRequest;
import com.norreza.data.responses.UserResponse;
import com.norreza.exception.LoginFailedException;
import com.norreza.exception.SafetyNetException;
import com.norreza.exception.ServerException2;
import com.norreza.exception.SinchInitiationException;
import com.norreza.tasks.AdIdTask;
import com.norreza.tasks.UserIdTask;
import com.norreza.ui.components.SKButton;
import com.norreza.ui.components.SKEditText;
import com.norreza.ui.components.SKTextView;
import com.norreza.ui.offers.ListPickerDialog;
import com.norreza.utils.AccountPickerDialog;
import com.norreza.utils.AppConstants;
import com.norreza.utils.AppUtils;
import com.norreza.utils.DeviceUtils;
import com.norreza.utils.PreferenceUtility;
import com.norreza.utils.SigningUtils;
import com.norreza.utils.StateDistrictLoader;
import com.norreza.utils.StringUtility;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the two picker-dialog listener interfaces so the state/city list dialog and the
 * pre-Lollipop email and gender dialogs can report choices back to this screen.
 */
public class LoginActivity extends BaseActivity implements ListPickerDialog.OnLocationPickedListener,
        AccountPickerDialog.OnEmailAccountSelectedListener,
        AccountPickerDialog.OnGenderSelectedListener {
    private static final String TAG = "LoginActivity";
    // Sinch permissions needed to verify user
    private static String[] phonePermissions = new String[]{Manifest.permission.READ_PHONE_STATE};
    /**
     * Dial prefix of the country loaded from the database in loadCountryCodeFromDb; it is glued in
     * front of the typed number for the login request, the SafetyNet call and the E.164 number
     * given to Sinch.
     */
    private String dialCode;
    // Phone number entry
    private SKEditText phoneNumberEditText;
    /**
     * Country id from the same database row as dialCode, sent in the login request.
     */
    private String countryId;
    // Verify views
    private SKTextView verifyStateText;
    private SKTextView verifyTitleText;
    //Sign up UI fields
    private SKEditText emailText;
    private SKTextView phoneNumberTextView;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private RadioGroup genderRadioGroup;
    private CheckBox imeiConsentCheckBox;
    private SKEditText stateText;
    private SKEditText cityText;
    /**
     * Assigned in checkPlayServicesAndStart and reused later by routeVerifiedUser and
     * handleVerificationSuccess, so those paths rely on the Play Services check having passed
     * first.
     */
    private UserPreferences userRepository;
    /**
     * Current screen mode. onSubmitClicked reads it to decide between starting a login and asking
     * the server to verify the number.
     */
    private ELoginViewState viewState;
    // Active user
    private User currentUser;
    // UI widget holders
    private SKButton submitButton;
    private SmoothProgressBar loadingBar;
    private RelativeLayout enterPhoneView;
    private RelativeLayout verifyPhoneView;
    private ProgressBar circularLoadingBar;
    private SKTextView warningText;
    private String phoneNumber;
    // List of accounts
    private String[] accountEmails;
    /**
     * Nonce from a successful SafetyNet check. It must be set before buildLoginRequest runs, which
     * is why submitLoginRequest is only called from the SafetyNet success callback.
     */
    private String safetyNetToken;
    /**
     * Gender code sent to the server: "0" male, "1" female, "-1" when neither radio is checked. It
     * starts at "-1" so the submit button stays disabled until a choice is made.
     */
    private String selectedGender = "-1";

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * Entry point once Play Services are confirmed. It loads any saved user and picks the starting
     * flow: no saved user shows the phone form, a saved user is routed onward without re-entering
     * data. It uses the views bound in initViews, because setupEmailField and setViewState touch
     * them.
     */
    @Override
    public void checkPlayServicesAndStart() {
        if (checkPlayServices()) {
            userRepository = new UserPreferences(this);
            currentUser = userRepository.getUser();
            setupEmailField();

            // A null user means nobody has logged in on this device yet, so the form is shown. Any
            // stored user, verified or not, skips it.
            if (currentUser == null) {
                Crashlytics.log(Log.INFO, TAG, "Pre Login");
                showEnterPhoneState();
            } else {
                Crashlytics.log(Log.INFO, TAG, "Post Login");
                routeVerifiedUser();
            }
        }
    }

    /**
     * Only pre-Lollipop devices read the Google accounts up front, because they pick an email from
     * an in-app dialog. Newer devices use the system account picker on click instead.
     */
    private void setupEmailField() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            accountEmails = getDeviceAccountEmails();

            // With no Google accounts there is nothing to pick, so the email field is hidden
            // rather than left empty and clickable.
            if (accountEmails.length == 0) {
                emailText.setVisibility(View.GONE);
            }
        }
    }

    /*
     *   Called when user hasn't logged in
     */
    private void showEnterPhoneState() {
        setViewState(ELoginViewState.ENTER_PHONE);
    }


    /*
     *  Routes a stored user into the next view
     */
    private void routeVerifiedUser() {
        // Re-saves the stored user before branching. Unverified users (isVerified() == 0) go to
        // Sinch/server verification, verified ones to the DOB screen while DOB_REQUIRED is true,
        // which is also the default when the key is absent.
        userRepository.saveUser(currentUser);
        if (currentUser.isVerified() == 0) {
            routeToSinchVerification();
        } else {
            if (PreferenceUtility.getBoolean(this, "DOB_REQUIRED", true)) {
                openDobScreen();
            }
        }
    }

    /*
    Checks if referral code used else makes a call to api with device stored referral code
     */
    private void applyReferralThenDob() {
        // Sends the referral code only when the user has not already used one and a REFERRED_BY
        // code was stored on the device. The code is Base64-encoded as UTF-8 before it goes out.
        String referralCodeUsed = currentUser.getReferralCodeUsed();
        String referralCode = PreferenceUtility.getString(this, "REFERRED_BY", null);

        if (StringUtility.isNullOrEmptyString(referralCodeUsed) && null != referralCode) {
            try {
                UserProvider.enterReferralCode(this, SigningUtils.encodeBase64Utf8(referralCode));
            } catch (UnsupportedEncodingException error) {
                Crashlytics.logException(error);
                openDobScreen();
            }
        } else {
            //or go to the DOB page
            openDobScreen();
        }
    }

    /**
     * Success and failure of the referral call lead to the same place, the DOB screen. The
     * referral result only affects the server side, not navigation.
     */
    private void handleReferralSuccess() {
        openDobScreen();
    }

    /**
     * Public so the referral request can report back. runOnUiThread moves the navigation onto the
     * main thread.
     */
    public void onReferralSuccess() {
        runOnUiThread(this::handleReferralSuccess);
    }

    private void handleReferralFailure() {
        openDobScreen();
    }

    /**
     * Failure counterpart of onReferralSuccess. It also ends on the DOB screen.
     */
    public void onReferralFailure() {
        runOnUiThread(this::handleReferralFailure);
    }

    /*
     * Navigate to the DOB screen
     */
    private void openDobScreen() {
        // PARENT_ACTIVITY tells DobActivity it was opened from login.
        Intent intent = new Intent(this, DobActivity.class);
        intent.putExtra("PARENT_ACTIVITY", "LOGIN_ACTIVITY");
        startActivity(intent);
        // finish() drops this screen from the back stack, so Back from DOB does not return to
        // login. The transition override has to follow startActivity/finish to apply to this
        // switch.
        finish();
        overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
    }


    /*
     *  Routes a logged in but unverified user into the best third party verification process.
     */
    private void routeToSinchVerification() {

        // SINCH_VERIFICATION is written true only after a Sinch success
        // (VerificationCallback.onVerified). With it set, the app skips the SMS step and shows the
        // green Verify button for the server call.
        if (PreferenceUtility.getBoolean(this, "SINCH_VERIFICATION", false)) {
            setViewState(ELoginViewState.VERIFY_PHONE_SERVER);

        } else {
            /*
             * Third Party phone number verification not done for the logged in user. Affirm by logging the user out.
             */
            Crashlytics.log(Log.INFO, TAG, "User logged in but could not get third party verified. Start re login");
            // Without a Sinch success the stored session cannot be trusted, so the user is logged
            // out and sent back to the phone form to start again.
            logLoginFailure("verifyFlow third party verification could not happen");
            setViewState(ELoginViewState.ENTER_PHONE);
        }
    }

    /*
     * Check if Google play services is available
     */
    private boolean checkPlayServices() {
        // Any result other than SUCCESS (missing, outdated or disabled Play Services) stops
        // startup. The error UI comes from showPlayServicesError in the base class.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {
            Crashlytics.log(Log.WARN, TAG, "GoogleplayServices error code " + resultCode);
            showPlayServicesError(resultCode);

            return false;
        }

        Crashlytics.log(Log.INFO, TAG, "Login: GoogleplayServices is available");

        return true;
    }

    /**
     * Binds every widget this screen uses and then attaches listeners. setupListeners dereferences
     * these fields, so it must run after the lookups.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        submitButton = (SKButton) findViewById(R.id.login_submit_button);
        enterPhoneView = (RelativeLayout) findViewById(R.id.login_enter_phone_view);
        verifyPhoneView = (RelativeLayout) findViewById(R.id.login_verify_phone_view);
        phoneNumberEditText = (SKEditText) findViewById(R.id.login_phone_number_edittext);
        stateText = (SKEditText) findViewById(R.id.state_text);
        cityText = (SKEditText) findViewById(R.id.city_text);
        maleRadio = (RadioButton) findViewById(R.id.male_choice);
        femaleRadio = (RadioButton) findViewById(R.id.female_choice);
        genderRadioGroup = (RadioGroup) findViewById(R.id.gender_radio);
        imeiConsentCheckBox = (CheckBox) findViewById(R.id.imei_consent_checkbox);
        phoneNumberTextView = (SKTextView) findViewById(R.id.login_phone_number_textview);
        verifyStateText = (SKTextView) findViewById(R.id.verify_state_text);
        verifyTitleText = (SKTextView) findViewById(R.id.verify_title_text);
        emailText = (SKEditText) findViewById(R.id.email_text);
        circularLoadingBar = (ProgressBar) findViewById(R.id.circular_loading_bar);
        loadingBar = (SmoothProgressBar) findViewById(R.id.loading_bar);
        warningText = (SKTextView) findViewById(R.id.warning_text);
        setupListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Setup event listeners for the widget click events
     */
    private void setupListeners() {

        // All form inputs feed updateLoginButtonState, which alone decides when the submit button
        // becomes clickable. It starts unclickable until the form is valid.
        submitButton.setOnClickListener(this::onSubmitClicked);
        submitButton.setClickable(false);
        // Each text change re-runs validation, so typing a valid number can enable the button
        // without any extra tap.
        phoneNumberEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonState();
            }
        });

        // Gender radios and the consent checkbox trigger the same validation as the text fields.
        genderRadioGroup.setOnCheckedChangeListener(this::onGenderChecked);
        imeiConsentCheckBox.setOnClickListener(this::onImeiConsentClicked);
        stateText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonState();
            }
        });

        cityText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonState();
            }
        });

        // State and city are filled only through the list picker dialog, so taps open the picker
        // rather than the keyboard.
        emailText.setOnClickListener(this::onEmailFieldClicked);
        stateText.setOnClickListener(this::onStateFieldClicked);
        cityText.setOnClickListener(this::onCityFieldClicked);
        // City stays disabled until a state is chosen, because the city list is loaded per state
        // in showLocationPicker.
        cityText.setEnabled(false);
    }

    /*
    Handle click of the submit button
     */
    private void onSubmitClicked(final View view) {
        // Made unclickable first so a second tap cannot start a second login or verification while
        // one is in progress. Failure paths turn it back on.
        submitButton.setClickable(false);
        // In ENTER_PHONE or LOGIN the button starts the login chain: the loading bar is shown and
        // AdIdTask runs; onTelephonyReady is the public step that continues into the permission
        // check.
        if (viewState == ELoginViewState.ENTER_PHONE || viewState == ELoginViewState.LOGIN) {
            Crashlytics.log(Log.INFO, TAG, "Start Ad Id Task");
            showLoadingBar(loadingBar);
            new AdIdTask(this).execute(new Void[0]);
            FirebaseAnalytics.getInstance(this).logEvent("funnel_login_clicked", Bundle.EMPTY);
        } else {
            verifyStateText.setText(getString(R.string.verifying));
            // Any state other than ENTER_PHONE or LOGIN is treated as the server-verify button.
            // That button is clickable only in VERIFY_PHONE_SERVER.
            requestServerVerification();
        }
    }

    /**
     * Stores the gender code for the checked radio id, then re-validates the form.
     */
    private void onGenderChecked(RadioGroup rg, int id) {
        onGenderSelected(id);
        updateLoginButtonState();
    }

    private void onImeiConsentClicked(final View view) {
        updateLoginButtonState();
    }


    /**
     * Lollipop and later get the system Google account chooser (result comes back in
     * onActivityResult). Older versions get AccountPickerDialog fed from accountEmails.
     */
    private void onEmailFieldClicked(final View view) {
        //Sign in with Google if device is > = Lollipop
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            launchAccountPicker();
        } else {
            showEmailAccountPicker();
        }
    }

    private void onStateFieldClicked(final View view) {
        showLocationPicker("STATE");
    }

    private void onCityFieldClicked(final View view) {
        showLocationPicker("CITY");
    }

    /**
     * Returns the names of the device's "com.google" accounts, one per account, in the order
     * AccountManager gives them. An empty array means no Google account.
     */
    private String[] getDeviceAccountEmails() {
        AccountManager accountManager = AccountManager.get(this);
        Account[] authorizedAccounts = accountManager.getAccountsByType("com.google");
        String[] authorizedEmails = new String[authorizedAccounts.length];

        for (int index = 0; index < authorizedEmails.length; index++) {
            authorizedEmails[index] = authorizedAccounts[index].name;
        }

        return authorizedEmails;
    }

    public void launchAccountPicker() {
        // All-null arguments ask the chooser for any Google account with no preselection.
        Intent intent = AccountPicker.newChooseAccountIntent(null, null, null, false, null, null, null, null);
        intent.putExtra("overrideTheme", 1);
        // Request code 22 is matched in onActivityResult to pick up the chosen account name.
        startActivityForResult(intent, 22);
    }

    /**
     * Display the email account picker for <5.0 devices
     */
    public void showEmailAccountPicker() {
        // Skipped when the activity is finishing, because showing a dialog then can fail.
        if (!isFinishing()) {
            FragmentManager fm = getFragmentManager();
            AccountPickerDialog accountPickerDialog = new AccountPickerDialog();
            Bundle params = new Bundle();
            // The dialog lists accountEmails, and onPositiveClick indexes the same array, so the
            // position it reports lines up with these entries.
            params.putStringArray("USER_ACCOUNTS", accountEmails);
            accountPickerDialog.setArguments(params);
            accountPickerDialog.show(fm, TAG);
        }
    }

    /**
     * Fires when a user has selected his/her email account
     * This call back fired for <5.0 devices
     *
     * @param position index of the selected account list
     */
    @Override
    public void onPositiveClick(int position) {
        // position comes from the dialog built over accountEmails. The chosen address is shown and
        // also saved as USER_EMAIL_ACCOUNT.
        String selectedEmail = accountEmails[position];
        emailText.setText(selectedEmail);
        PreferenceUtility.putString(this, "USER_EMAIL_ACCOUNT", selectedEmail);
    }

    /**
     * Clear email field on dialog cancel or close
     */
    @Override
    public void onNegativeClick() {
        // Cancelling clears the field, so no stale address remains.
        emailText.setText("");
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // The request to select an account
        switch (requestCode) {
            // Only request code 22, the account chooser, is handled. OK fills and stores the
            // email, and any other result clears the field.
            case 22:
                if (resultCode == Activity.RESULT_OK) {
                    String email = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    emailText.setText(email);
                    PreferenceUtility.putString(this, "USER_EMAIL_ACCOUNT", email);
                } else {
                    emailText.setText("");
                }
                break;
        }
    }

    /**
     * Displays the State / City location picker
     *
     * @param type The state or city location pick indicator
     */

    public void showLocationPicker(String type) {
        // Removes any existing STATE or CITY picker before showing a new one, so only one list
        // dialog is ever in this transaction. The back-stack entry lets Back close it.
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
        ArrayList<String> locationItems;

        // type decides the list. "STATE" gives all states, and anything else gives the districts
        // of the state currently typed in stateText. The picked value comes back through
        // onLocationSelected with the same tag.
        if ("STATE".equalsIgnoreCase(type)) {
            locationItems = (ArrayList<String>) StateDistrictLoader.getStateNames(this);
        } else {
            locationItems = (ArrayList<String>) StateDistrictLoader.getDistrictsForState(this, stateText.getText().toString());
        }

        DialogFragment newFragment = ListPickerDialog.newInstance(locationItems);
        // The tag is the type string, which is what the removal lookups above search for next
        // time.
        newFragment.show(ft, type);
    }

    /**
     * Alter the login UI based on the desired state
     * 1. Enter login
     * 2. Verifying phone
     * 3. Verifying server
     *
     * @param state the desired view state
     */
    private void setViewState(ELoginViewState state) {
        // The field is updated before the views, so submit handling reflects the new state even if
        // a case below returns early.
        viewState = state;

        switch (state) {
            // Loads the country/dial code and shows the terms each time the phone form is
            // displayed.
            case ENTER_PHONE:
                enterPhoneView.setVisibility(View.VISIBLE);
                verifyPhoneView.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                loadCountryCodeFromDb();
                Crashlytics.log(Log.INFO, TAG, "Display T and C");
                showTermsAndConditions();
                break;

            // LOGIN shows the progress panel with a spinner and a grey, unclickable button while
            // SafetyNet and the login call run.
            case LOGIN:
                hideKeyboard();
                enterPhoneView.setVisibility(View.GONE);
                verifyPhoneView.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
                circularLoadingBar.setVisibility(View.VISIBLE);
                submitButton.setBackgroundColor(ContextCompat.getColor(this, R.color.app_button_grey));
                submitButton.setClickable(false);
                break;

            // Shown while Sinch SMS verification runs. It needs currentUser to be set, since the
            // user's phone is displayed.
            case VERIFY_PHONE:
                hideKeyboard();
                enterPhoneView.setVisibility(View.GONE);
                verifyPhoneView.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
                circularLoadingBar.setVisibility(View.VISIBLE);
                verifyStateText.setVisibility(View.VISIBLE);
                verifyTitleText.setText(getString(R.string.please_wait));
                phoneNumberTextView.setText(currentUser.getPhone());
                submitButton.setBackgroundColor(ContextCompat.getColor(this, R.color.app_button_grey));
                submitButton.setClickable(false);
                break;

            // The only state where the button is green and clickable outside the form. Tapping it
            // in this state sends the server verification request via onSubmitClicked.
            case VERIFY_PHONE_SERVER:
                enterPhoneView.setVisibility(View.GONE);
                verifyPhoneView.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
                phoneNumberTextView.setText(currentUser.getPhone());
                circularLoadingBar.setVisibility(View.GONE);
                verifyStateText.setVisibility(View.GONE);
                verifyTitleText.setText(getString(R.string.please_verify_number));
                submitButton.setBackgroundColor(ContextCompat.getColor(this, R.color.app_green_color));
                submitButton.setText(getString(R.string.verify));
                submitButton.setClickable(true);
                break;

            default:
                break;
        }
    }

    /*
     * Hid current keyboard on a view if visible
     */
    private void hideKeyboard() {
        // Uses the focused view's window token. When nothing has focus there is no keyboard to
        // hide, so the method does nothing.
        final View view = getCurrentFocus();

        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Update login button clickable state based on form validation rules.
     */
    private void updateLoginButtonState() {
        // The button is enabled only when all five checks pass: a gender is chosen, the phone is
        // valid, consent is ticked, and state and city are both non-empty.
        String phone = phoneNumberEditText.getText().toString();
        if (StringUtility.isGenderSelected(getGender())
                && StringUtility.isPhoneValid(phone)
                && imeiConsentCheckBox.isChecked()
                && isStateFilled()
                && isCityFilled()) {
            hideKeyboard();
            Crashlytics.log(Log.INFO, TAG, "Login Button Enabled");
            submitButton.setClickable(true);
            submitButton.setBackgroundColor(ContextCompat.getColor(this, R.color.app_green_color));
        } else {
            Crashlytics.log(Log.INFO, TAG, "Login Button Disabled");
            submitButton.setClickable(false);
            submitButton.setBackgroundColor(ContextCompat.getColor(this, R.color.app_button_grey));
            // A valid phone with other fields missing still closes the keyboard and drops focus,
            // so the user can see and tap the gender, consent and location controls.
            if (StringUtility.isPhoneValid(phone)) {
                hideKeyboard();
                phoneNumberEditText.clearFocus();
            }
        }
    }

    /**
     * Gets the current country code from database
     */
    private void loadCountryCodeFromDb() {
        // The database is the inherited field from the base activity. If it is closed, dialCode
        // and countryId stay as they were.
        if (database != null && database.isOpen()) {
            List<Country> countryList = new CountryDao(database).getAllCountries();

            if (countryList == null || countryList.isEmpty()) {
                Crashlytics.log("Countries is NULL");
                showError(getString(R.string.network_error));
            } else {
                // Reversing and taking index 0 selects the last country the DAO returned. For [A,
                // B, C] the list becomes [C, B, A] and C is used.
                Collections.reverse(countryList);
                countryId = countryList.get(0).getId();
                dialCode = countryList.get(0).getDialCode();
            }
        } else {
            Crashlytics.log("updateSpinnerView DB Helper is closed");
        }
    }

    /**
     * Checks if the phone permissions is granted
     */
    public void onTelephonyReady() {
        // Public entry into the permission step. It runs on the UI thread because it may show a
        // dialog or start the login views.
        runOnUiThread(this::onPhonePermissionChecked);
    }

    private void onPhonePermissionChecked() {
        // Without READ_PHONE_STATE the permission is requested first. The flow resumes in
        // onRequestPermissionsResult.
        if (isPhonePermissionDenied()) {
            requestPhonePermission();
        } else {
            FirebaseAnalytics.getInstance(this).logEvent("funnel_phone_permission_granted", Bundle.EMPTY);
            proceedWithLogin();
        }
    }

    /**
     * Switches to the LOGIN panel and captures the typed number, then gates on device checks.
     * Without an IMEI the phone error is shown; an install not from the Play Store is refused.
     * SafetyNet starts only if both pass.
     */
    private void proceedWithLogin() {
        hideLoadingBar(loadingBar);
        setViewState(ELoginViewState.LOGIN);
        verifyTitleText.setText(getString(R.string.login));
        phoneNumber = phoneNumberEditText.getText().toString();

        if (DeviceUtils.hasImei(this)) {
            FirebaseAnalytics.getInstance(this).logEvent("funnel_telephony_available", Bundle.EMPTY);
            if (DeviceUtils.isPlayStoreInstall(this)) {
                FirebaseAnalytics.getInstance(this).logEvent("funnel_installer_checked", Bundle.EMPTY);
                verifySafetyNet();
            } else {
                showError(getString(R.string.install_app_from_playstore));
            }
        } else {
            showError(getString(R.string.telephony_not_found));
        }
    }

    private void requestPhonePermission() {
        // When Android reports that a rationale should be shown (the user denied before), an
        // explanation dialog comes first, and its Ok button makes the actual request.
        if (shouldShowPermissionRationale()) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder
                    .setMessage(getString(R.string.permission_phone_rationale))
                    .setCancelable(false)
                    .setPositiveButton("Ok", this::onPermissionRationaleOk);
            AlertDialog permissionAlert = dialogBuilder.create();
            permissionAlert.show();
        } else {
            // Request code 0 is the one onRequestPermissionsResult handles for the phone
            // permission.
            ActivityCompat.requestPermissions(this, phonePermissions, 0);
        }
    }

    private void onPermissionRationaleOk(DialogInterface d, int i) {
        ActivityCompat.requestPermissions(this, phonePermissions, 0);
    }

    /**
     * Checks prior to requesting Phone permission that we need to show a rationale
     *
     * @return True if rationale is show
     */
    private boolean shouldShowPermissionRationale() {
        return ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Check if permission is granted
     *
     * @return True if permission is denied
     */
    private boolean isPhonePermissionDenied() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Code 0 is the phone permission request. PERMISSION_GRANTED equals 0, and the result array
     * goes to AppUtils.areAllZero to decide between continuing the login and showing the denied
     * message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 0: {
                if (AppUtils.areAllZero(grantResults)) {
                    FirebaseAnalytics.getInstance(this).logEvent("funnel_phone_permission_granted", Bundle.EMPTY);
                    proceedWithLogin();
                } else {
                    showError(getString(R.string.phone_permission_denied));
                }
                break;
            }

            default:
                // Other request codes are passed to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Login user with current params
     */
    private void submitLoginRequest() {
        // Builds the request from the current form and stored values and sends it. It is reached
        // only after SafetyNet succeeds, so safetyNetToken is set.
        sendLoginRequest(buildLoginRequest());
    }

    private void sendLoginRequest(LoginRequest request) {

        // With no network the request is not sent.
        if (isNetworkAvailable()) {
            Crashlytics.log(Log.INFO, TAG, "Calling Login Service");
            UserProvider.login(this, request);
        }
    }

    /**
     * Public result callback for the login call. The handler runs on the UI thread because it
     * changes views and starts navigation.
     */
    public void onLoginSuccess(UserResponse response) {
        runOnUiThread(() -> handleLoginSuccess(response));
    }

    /**
     * Stores the returned user as the active session, stamps LAST_LOCATION_UPDATE_TIME with the
     * current time, clears cached coupon data when the database is open and enables
     * USER_GEOLOCATION. It then hands off to routeUnverifiedUser.
     */
    private void handleLoginSuccess(UserResponse response) {
        Crashlytics.log(Log.INFO, TAG, "Login Successful");
        FirebaseAnalytics.getInstance(this).logEvent("funnel_login_api_success", Bundle.EMPTY);
        PreferenceUtility.putLong(this, "LAST_LOCATION_UPDATE_TIME", Calendar.getInstance().getTimeInMillis());
        currentUser = response.result.user;
        UserPreferences userRepository = new UserPreferences(this);
        userRepository.saveUser(currentUser);

        if (database != null && database.isOpen()) {
            userRepository.clearCouponData(database);
        } else {
            Crashlytics.log(Log.INFO, TAG, "callLoginServiceDB Helper is closed");
        }

        PreferenceUtility.putBoolean(this, "USER_GEOLOCATION", true);
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.LOGIN, Bundle.EMPTY);
        routeUnverifiedUser();
    }

    public void onLoginFailure(String message) {
        runOnUiThread(() -> handleLoginFailure(message));
    }

    /**
     * The button is made clickable again so the user can retry. The server's error code is turned
     * into a message by getLoginErrorMessage.
     */
    private void handleLoginFailure(String message) {
        submitButton.setClickable(true);
        Crashlytics.log(Log.WARN, TAG, "Login Service failure" + message);
        Crashlytics.logException(new LoginFailedException(message));
        showError(getLoginErrorMessage(message));
    }

    /**
     * The number is re-read from the field at build time. The login phone is dialCode followed by
     * the digits, so "44" and "7700900123" give "447700900123", and that same string is passed to
     * DatabaseInitializer.
     */
    private LoginRequest buildLoginRequest() {
        phoneNumber = phoneNumberEditText.getText().toString();
        String phone = dialCode + phoneNumber;
        DatabaseInitializer.initialize(this, phone);

        LoginRequest request = new LoginRequest();
        request.setPhone(phone);
        request.setCountryId(countryId);
        // Coordinates come from the last values saved in preferences and default to "" when none
        // were stored.
        request.setLatitude(PreferenceUtility.getString(this, "LAST_KNOWN_LATITUDE", ""));
        request.setLongitude(PreferenceUtility.getString(this, "LAST_KNOWN_LONGITUDE", ""));
        request.setGender(getGender());
        request.setCity(cityText.getText().toString());
        request.setState(stateText.getText().toString());

        UserPreferences userPreferences = new UserPreferences(this);
        // The push device token and endpoint ARN saved in UserPreferences go with the login.
        String regDeviceToken = userPreferences.getDeviceToken();
        String endPointArn = userPreferences.getEndpointArn();

        request.setDeviceToken(regDeviceToken);
        request.setEndpointArn(endPointArn);

        // The device is identified by the Android ID, and the SafetyNet nonce from verifySafetyNet
        // is attached.
        request.setDeviceId(NorrezaApplication.getAndroidId());
        request.setSafetyNetToken(safetyNetToken);

        // Sends the zone id, and whether daylight saving is in effect right now in that zone, as
        // opposed to whether the zone ever uses it.
        TimeZone tz = TimeZone.getDefault();
        request.setTimeZone(tz.getID());
        request.setDaylightSaving(tz.inDaylightTime(new Date(System.currentTimeMillis())));

        return request;
    }

    /**
     * Maps server error codes to user messages. "invalid_data" and "invalid_verification_code"
     * share one message, and unknown codes fall back to the generic verification-failed text.
     */
    private String getLoginErrorMessage(String errorCode) {

        String errorMessage;

        switch (errorCode) {
            case "invalid_data":
                errorMessage = getString(R.string.error_invalid_data);
                break;
            case "invalid_verification_code":
                errorMessage = getString(R.string.error_invalid_data);
                break;
            case "verification_tries_exhausted":
                errorMessage = getString(R.string.error_verification_exhausted);
                break;
            case "cooloff_denied":
                errorMessage = getString(R.string.error_cooloff_denied);
                break;
            default:
                errorMessage = getString(R.string.error_verification_failed);
                break;
        }

        return errorMessage;
    }

    /**
     * Initiates verification using third party services.
     */
    private void startSinchVerification() {
        // Builds a Sinch config from the application key and the app hash resource, then starts
        // SMS verification of the number in E.164 form. Results arrive in VerificationCallback.
        verifyStateText.setText(getString(R.string.verifying));
        String applicationHash = getString(R.string.ApplicationHash);
        String key = NorrezaApplication.getInstance().getSinchApplicationKey();
        Config config = SinchVerification.config().applicationKey(key).appHash(applicationHash).context(getApplicationContext()).build();
        // phoneNumber was captured in proceedWithLogin and dialCode in loadCountryCodeFromDb. Both
        // are combined here by DeviceUtils into E.164 format.
        String number = DeviceUtils.getE164Number(this, phoneNumber, dialCode);
        initiateSmsVerification(config, number, new VerificationCallback());
    }

    /**
     * Any exception while starting the SMS flow logs the user out and shows the failure message,
     * so a half-started session is not left saved.
     */
    private void initiateSmsVerification(Config config, String number, VerificationListener callback) {
        try {
            Crashlytics.log(Log.DEBUG, TAG, "verifyWithSMS");
            final VerificationListener initiationListener = callback;
            SinchVerification.createSmsVerification(config, number, initiationListener).initiate();
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, "Error initiating third party sms verification");
            Crashlytics.logException(e);
            UserPreferences userRepository = new UserPreferences(LoginActivity.this);
            userRepository.logout(database, "NorrezaSMSCallVerificationListener onSMSVerificationFailed");
            showError(getString(R.string.verification_failed));
        }
    }

    /**
     * Asks the server to confirm the saved user's phone. Nothing is sent without a current user or
     * a network connection; the response returns through onVerificationSuccess or onServerError.
     */
    private void requestServerVerification() {
        if (currentUser != null) {
            if (isNetworkAvailable()) {
                verifyStateText.setText(getString(R.string.almost_there));
                UserProvider.verifyUser(this, currentUser.getPhone());
            }
        }
    }

    /*
    Handles verification success
     */
    public void onVerificationSuccess(UserResponse response) {
        // Public callback for the server verification result. It moves to the UI thread before
        // updating state and navigating.
        runOnUiThread(() -> handleVerificationSuccess(response));
    }

    /**
     * Saves the verified user and records the selected gender under GENDER. It sets the
     * attribution customer id to the user id, forces DOB_REQUIRED true, and then runs the referral
     * step, which ends on the DOB screen.
     */
    private void handleVerificationSuccess(UserResponse response) {
        FirebaseAnalytics.getInstance(this).logEvent("funnel_verification_api_success", Bundle.EMPTY);
        currentUser = response.result.user;
        userRepository.saveUser(response.result.user);
        PreferenceUtility.putString(this, "GENDER", getGender());
        AppsFlyerLib.setCustomerUserId(response.result.user.getId());
        PreferenceUtility.putBoolean(this, "DOB_REQUIRED", true);
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SIGN_UP, Bundle.EMPTY);
        applyReferralThenDob();
        // UserIdTask is given the new user's id after navigation has already been started.
        new UserIdTask(response.result.user.getId()).execute();
    }

    /**
     * Handle server errors
     */
    public void onServerError(int errorType, String errorCode) {
        // errorType is an HTTP-style status and errorCode a server string. The handler takes them
        // in the opposite order.
        runOnUiThread(() -> handleServerError(errorCode, errorType));
    }

    private void handleServerError(String errorCode, int errorType) {
        ServerException2 verificationError = new ServerException2(errorCode);
        // A 401 posts a sticky "doVerifyService" BusEvent for a subscriber to handle
        // re-authorisation. A 400 shows a retry dialog and stops the spinner.
        if (401 == errorType) {
            Crashlytics.log(Log.WARN, TAG, "UnauthorizedEvent doVerifyService");
            Crashlytics.logException(verificationError);
            EventBus.getDefault().postSticky(new BusEvent("doVerifyService"));
        } else if (400 == errorType) {
            Crashlytics.logException(verificationError);
            showRetryDialog(getString(R.string.retry_verification));
            circularLoadingBar.setVisibility(View.GONE);
        } else {
            // Any other status logs the user out and shows the message mapped from the server's
            // error code.
            String logMessage = "doVerifyService fail " + errorCode;
            logLoginFailure(logMessage);
            Crashlytics.logException(verificationError);
            showMessage(getLoginErrorMessage(errorCode));
        }
    }

    /**
     * Check which endpoint to reach for the user verifications
     */
    private void routeUnverifiedUser() {
        // Verified users (isVerified != 0) go straight to the DOB screen. That only happens when
        // the server returns an already verified user on login.
        if (currentUser.isVerified() == 0) {

            // Chooses between the SMS step and the direct server call. If Sinch already succeeded
            // earlier (SINCH_VERIFICATION true), only the server confirmation is needed; otherwise
            // Sinch starts first and its success triggers the server call.
            Crashlytics.log(Log.INFO, TAG, "gotoNextView start user verification");

            //Verify from server if user was successfully verified using third party
            if (PreferenceUtility.getBoolean(this, "SINCH_VERIFICATION", false)) {
                Crashlytics.log(Log.INFO, TAG, "start verification from server");
                setViewState(ELoginViewState.VERIFY_PHONE_SERVER);
                requestServerVerification();
            } else {
                Crashlytics.log(Log.INFO, TAG, "start third party verification");
                setViewState(ELoginViewState.VERIFY_PHONE);
                startSinchVerification();
            }
        } else {
            // A user the server already marks as verified skips both steps.
            openDobScreen();
        }
    }

    /**
     * Verification using Google SafetyNet API
     */
    private void verifySafetyNet() {
        // The attested value is dialCode plus the typed number. On success the returned nonce
        // becomes safetyNetToken and the login request is sent. On failure the button is made
        // clickable again so the user can retry.
        SafetyNetVerifier safetyNetVerifier = new SafetyNetVerifier();
        safetyNetVerifier.verify((dialCode + phoneNumber), this, new SafetyNetVerifier.SafetyNetCallback() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                submitButton.setClickable(true);
                //Google play service availability errors
                if ("GOOGLE_PLAY_ERROR".equalsIgnoreCase(errorMessage)) {
                    showPlayServicesError(errorCode);
                } else {
                    handleSafetyNetError(errorCode, errorMessage);
                }
            }

            @Override
            public void onSuccess(String nonce) {
                FirebaseAnalytics.getInstance(LoginActivity.this).logEvent("funnel_safetynet_successful", Bundle.EMPTY);
                safetyNetToken = nonce;
                submitLoginRequest();
            }
        });
    }

    /**
     * Every SafetyNet failure is logged as a non-fatal. 999 shows the no-connection message, 1002
     * asks to retry, 1001 shows the incompatible-device text, and all other codes show the generic
     * error.
     */
    private void handleSafetyNetError(int errorCode, String errorMessage) {
        SafetyNetException error = new SafetyNetException("SafetyNet Failed " + errorCode);
        Crashlytics.logException(error);

        switch (errorCode) {
            case 999:
                showMessage(getString(R.string.no_network_connection));
                break;
            case 1001:
                String msg = getString(R.string.device_incompatible);
                // For 1001 any advice string is appended. Known advice codes are replaced with
                // readable text, so "LOCK_BOOTLOADER" becomes "<device_incompatible>
                // <advice_lock_bootloader>".
                if (!StringUtility.isNullOrEmptyString(errorMessage)) {
                    errorMessage = getSafetyNetAdvice(errorMessage);
                    msg = String.format("%s %s", msg, errorMessage);
                }
                showError(msg);
                break;
            case 1002:
                showMessage(getString(R.string.please_retry));
                break;
            default:
                showError(getString(R.string.something_not_right));
                break;
        }
    }

    /**
     * Only LOCK_BOOTLOADER and RESTORE_TO_FACTORY_ROM (any letter case) are translated. Any other
     * advice is returned unchanged and shown as received.
     */
    private String getSafetyNetAdvice(String advice) {
        if ("LOCK_BOOTLOADER".equalsIgnoreCase(advice)) {
            advice = getString(R.string.advice_lock_bootloader);
        } else if ("RESTORE_TO_FACTORY_ROM".equalsIgnoreCase(advice)) {
            advice = getString(R.string.advice_restore_factory_rom);
        }

        return advice;
    }

    /**
     * Logs the user out through UserPreferences with a reason string, used when a verification
     * flow cannot continue.
     */
    private void logLoginFailure(String logMessage) {
        new UserPreferences(this).logout(database, logMessage);
    }

    /**
     * Displays the retry 400 error to the user
     *
     * @param message The retry explanation to convey to the user
     */
    private void showRetryDialog(String message) {
        // Not shown while finishing, since the dialog would need a live window. It is not
        // cancelable, so only Ok closes it.
        if (!isFinishing()) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Ok", LoginActivity::onRetryDismissed);
            AlertDialog retryAlert = dialogBuilder.create();
            retryAlert.show();
        }
    }

    /**
     * Static because it touches nothing in the activity. Dismissing posts a sticky BusEvent so a
     * subscriber can retry the unverified-user verification.
     */
    private static void onRetryDismissed(DialogInterface d, int i) {
        d.dismiss();
        EventBus.getDefault().postSticky(new BusEvent("do verify service user_unverified"));
    }

    /**
     * Third party verification callback responses
     */
    private class VerificationCallback implements VerificationListener {

        /**
         * Receives Sinch results. Each failure path logs the user out and shows an error, and
         * success continues to the server.
         */
        @Override
        public void onVerified() {
            FirebaseAnalytics.getInstance(LoginActivity.this).logEvent("funnel_sinch_verified", Bundle.EMPTY);
            // Sinch success is recorded first, so a later launch or retry goes straight to the
            // server step (see routeToSinchVerification and routeUnverifiedUser).
            PreferenceUtility.putBoolean(LoginActivity.this, "SINCH_VERIFICATION", true);
            //Verify user with server
            requestServerVerification();
        }

        @Override
        public void onVerificationFallback() {

        }

        @Override
        public void onVerificationFailed(Exception e) {
            Crashlytics.log(Log.WARN, TAG, "third party verification failed " + e.getMessage());
            FirebaseAnalytics.getInstance(LoginActivity.this).logEvent("VERIFICATION_FAILED", Bundle.EMPTY);
            // A failed SMS check ends the session and shows a failure message.
            reportVerificationFailure(e);
        }

        /**
         * Logs the user out first, then reports the exception. Service errors also log the Sinch
         * status code, and every branch shows the same verification-failed message.
         */
        private void reportVerificationFailure(Exception e) {
            UserPreferences preferences = new UserPreferences(LoginActivity.this);
            preferences.logout(database, "NorrezaFlashCallVerificationListener onVerificationFailed");

            if (e instanceof CodeInterceptionException) {
                CodeInterceptionException ex = (CodeInterceptionException) e;
                Crashlytics.logException(ex);
            } else if (e instanceof ServiceErrorException) {
                ServiceErrorException ex = (ServiceErrorException) e;
                Crashlytics.log(Log.WARN, TAG, "statusCode " + ex.getStatusCode());
                Crashlytics.logException(ex);
            } else {
                Crashlytics.logException(e);
            }
            showError(getString(R.string.verification_failed));
        }

        /**
         * Initiation only means the SMS was requested. It is logged and counted; the outcome comes
         * later through onVerified or onVerificationFailed.
         */
        @Override
        public void onInitiated(InitiationResult initiationResult) {
            Crashlytics.log(Log.INFO, TAG, "third party verify sms initiated");
            FirebaseAnalytics.getInstance(LoginActivity.this).logEvent("funnel_sinch_initiated", Bundle.EMPTY);
        }

        @Override
        public void onInitiationFailed(Exception e) {
            Crashlytics.log(Log.INFO, TAG, "third party verify sms initiation failed");
            FirebaseAnalytics.getInstance(LoginActivity.this).logEvent("VERIFICATION_FAILED", Bundle.EMPTY);
            reportInitiationFailure(e);
        }

        /**
         * Logs out and reports the initiation failure. If the exception message contains
         * AppConstants.flashcallErrorMessage, the instant_reject text is shown instead of the
         * generic failure.
         */
        private void reportInitiationFailure(Exception e) {
            new UserPreferences(LoginActivity.this).logout(database, "NorrezaSmsVerificationListener onInitiationFailed");
            String message = e.getMessage();
            String logMessage = "Sinch Initiation Failed " + message;
            SinchInitiationException error = new SinchInitiationException(logMessage);
            String errorMessage = getString(R.string.verification_failed);

            // The verification library may give no exception message, in which case the generic
            // error is shown.
            if (message != null && message.contains(AppConstants.flashcallErrorMessage)) {
                errorMessage = getString(R.string.instant_reject);
                Crashlytics.logException(error);
            } else {
                Crashlytics.logException(error);
            }
            showError(errorMessage);
        }
    }

    /**
     * Returns the current gender code; see selectedGender for the values.
     */
    public String getGender() {
        return selectedGender;
    }

    /**
     * Maps the checked radio id to a code. A cleared group, or any other id, resets to "-1", which
     * keeps submit disabled.
     */
    public void onGenderSelected(int id) {
        if (id == maleRadio.getId()) {
            selectedGender = "0";
        } else if (id == femaleRadio.getId()) {
            selectedGender = "1";
        } else {
            selectedGender = "-1";
        }
    }

    /**
     * Called by the list picker with the tag it was opened with. Picking a state enables city and
     * clears any old city, because the earlier city may not belong to the new state.
     */
    @Override
    public void onLocationSelected(String type, String text) {
        if ("STATE".equalsIgnoreCase(type)) {
            stateText.setText(text);
            cityText.setEnabled(true);
            cityText.setText("");
        } else if ("CITY".equalsIgnoreCase(type)) {
            cityText.setText(text);
        }

        // Runs after either pick. Clearing city on a state change disables submit until a new city
        // is chosen.
        updateLoginButtonState();
    }

    /**
     * Checks if state is filled
     *
     * @return Returns true if its filled
     */
    private boolean isStateFilled() {
        // True when the state field has any text; only the picker writes it.
        return !StringUtility.isNullOrEmptyString(stateText.getText().toString());
    }

    /**
     * Checks if city is filled
     *
     * @return Returns true if its filled
     */
    private boolean isCityFilled() {
        // True when the city field has any text. It is cleared whenever the state changes.
        return !StringUtility.isNullOrEmptyString(cityText.getText().toString());
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {}

    /**
     * Screen modes used by setViewState and onSubmitClicked. ENTER_PHONE and LOGIN make submit
     * start a login; VERIFY_PHONE and VERIFY_PHONE_SERVER make it request server verification.
     */
    public enum ELoginViewState {
        //Displaying phone enter number UI
        ENTER_PHONE,
        /**
         * Sinch SMS verification running, with spinner and grey button.
         */
        VERIFY_PHONE,
        /**
         * Waiting for the user to tap Verify so the server can confirm the number.
         */
        VERIFY_PHONE_SERVER,
        /**
         * SafetyNet and the login request in progress after submitting the form.
         */
        LOGIN
    }
}
