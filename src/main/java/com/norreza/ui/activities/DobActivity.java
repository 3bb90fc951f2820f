/*
 * Lets the user pick or confirm an official date of birth, held in the static selectedDob as a
 * decimal string of epoch milliseconds. initialize reads the stored User and a saved gender, sets
 * the screen to its empty or filled look, then wires listeners and builds a date picker seeded
 * from selectedDob. Picking a date writes selectedDob and dobText, and the text watcher then turns
 * the submit button green. Submit checks the 18-year rule, then confirms, uploads through
 * UserProvider or moves on. The upload reply arrives on onUserResponse or onUploadError, and
 * navigateNext picks the next screen from parentActivity.
 */
package com.norreza.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog;
import com.norreza.R;
import com.norreza.analytics.DatabaseInitializer;
import com.norreza.exception.UserMissingException;
import com.norreza.campaign.UserPreferences;
import com.norreza.data.providers.UserProvider;
import com.norreza.data.entities.User;
import com.norreza.data.responses.UserResponse;
import com.norreza.ui.components.SKButton;
import com.norreza.ui.components.SKTextView;
import com.norreza.utils.DateUtils;
import com.norreza.utils.PreferenceUtility;
import com.norreza.utils.StringUtility;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DobActivity extends BaseActivity {

    private SKTextView kindlyProvideView;
    private SKTextView dobText;
    private SKTextView dobWarning;
    private SKButton submitButton;
    private SmoothProgressBar loadingBar;
    private DatePickerFragmentDialog datePicker;
    /**
     * Epoch milliseconds of the chosen birth date as a decimal string, the same form as
     * User.getOfficialDob; null or empty means none chosen. Being static, it is shared by every
     * instance of this activity.
     */
    private static String selectedDob;
    /**
     * Display format for a picked date, for example "05 March 1990"; Locale.US keeps month names
     * in English whatever the device language.
     */
    private SimpleDateFormat dateFormat;
    private User user;
    /**
     * Value of the PARENT_ACTIVITY extra, compared case-insensitively against "LOGIN_ACTIVITY" and
     * "EDIT_PROFILE_ACTIVITY"; it stays null when the activity starts without extras, which sends
     * every check to its else branch.
     */
    private String parentActivity;
    /**
     * Gender saved under the "GENDER" preference, "-1" when absent; it is compared with the stored
     * user's gender to decide whether an unchanged DOB still needs an upload.
     */
    private String gender;

    @Override
    public int getLayoutId() {
        return R.layout.activity_dob;
    }

    @Override
    public void initialize() {

        if (getIntent().getExtras() != null) {
            parentActivity = getIntent().getExtras().getString("PARENT_ACTIVITY");
        }
        user = new UserPreferences(this).getUser();
        gender = PreferenceUtility.getString(this, "GENDER", "-1");

        // With no stored user nothing below runs, so no click listeners are attached and
        // datePicker stays null.
        if (user != null) {
            Crashlytics.log(Log.INFO, "DobActivity", "User Found");

            if (isDobMissing()) {
                showDobEmpty();
            } else {
                showDobFilled();
            }

            // Order matters: showDobFilled fills selectedDob before setupDatePicker reads it, so
            // the picker opens on the stored date. Its setText also runs before the watcher is
            // attached, so the initial text does not retrigger the button logic.
            setupListeners();
            setupDatePicker();
        }
    }

    /**
     * Shows a stored DOB: coming from login the button reads continue and is green and clickable;
     * from anywhere else it is a grey, non-clickable SUBMIT.
     */
    private void showDobFilled() {
        kindlyProvideView.setVisibility(View.GONE);
        // Copies the stored DOB into selectedDob so submit and isDobChanged start from the saved
        // value.
        selectedDob = user.getOfficialDob();
        dobText.setText(DateUtils.formatDobString(selectedDob));
        dobWarning.setText(getString(R.string.warning_filled_dob));

        if ("LOGIN_ACTIVITY".equalsIgnoreCase(parentActivity)) {
            submitButton.setText(getString(R.string.continue_text));
            submitButton.setClickable(true);
            Crashlytics.log(Log.INFO, "DobActivity", "Continue Enabled");
            submitButton.setBackgroundColor(ContextCompat.getColor(this, R.color.app_green_color));
        } else {
            submitButton.setText(getString(R.string.SUBMIT));
            submitButton.setClickable(false);
            Crashlytics.log(Log.INFO, "DobActivity", "Submit Disabled");
            submitButton.setBackgroundColor(ContextCompat.getColor(this, R.color.app_button_grey));
        }
    }

    /**
     * Shows the prompt and a grey, non-clickable SUBMIT button; selectedDob is left as it is.
     */
    private void showDobEmpty() {
        kindlyProvideView.setVisibility(View.VISIBLE);
        dobWarning.setText(getString(R.string.warning_empty_dob));
        submitButton.setText(getString(R.string.SUBMIT));
        submitButton.setClickable(false);
        Crashlytics.log(Log.INFO, "DobActivity", "Submit Disabled");
        submitButton.setBackgroundColor(ContextCompat.getColor(this, R.color.app_button_grey));
    }

    @Override
    public void bindViews(Bundle savedInstanceState) {
        kindlyProvideView = (SKTextView) findViewById(R.id.kindly_provide);
        dobText = (SKTextView) findViewById(R.id.dob_text);
        dobWarning = (SKTextView) findViewById(R.id.dob_warning);
        submitButton = (SKButton) findViewById(R.id.dob_submit_button);
        dateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.US);
        loadingBar = (SmoothProgressBar) findViewById(R.id.loading_bar);
    }

    private void setupListeners() {

        // Method references route clicks to the public submitClicked and dobClicked.
        submitButton.setOnClickListener(this::onSubmitButtonClick);
        dobText.setOnClickListener(this::onDobTextClick);
        // Once a date is chosen the button becomes clickable again
        dobText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every branch makes the button green and clickable; they differ only in the
                // label. A missing stored DOB keeps the current label, a picked date that differs
                // from the stored one shows SUBMIT, and the same date shows continue.
                if (isDobMissing()) {
                    submitButton.setBackgroundColor(ContextCompat.getColor(
                            DobActivity.this, R.color.app_green_color));
                    submitButton.setClickable(true);
                    Crashlytics.log(Log.INFO, "DobActivity", "NU Submit Enabled");
                } else if (isDobChanged()) {
                    submitButton.setBackgroundColor(ContextCompat.getColor(
                            DobActivity.this, R.color.app_green_color));
                    submitButton.setText(getString(R.string.SUBMIT));
                    submitButton.setClickable(true);
                    Crashlytics.log(Log.INFO, "DobActivity", "OU Submit Enabled");
                } else {
                    submitButton.setBackgroundColor(ContextCompat.getColor(
                            DobActivity.this, R.color.app_green_color));
                    submitButton.setText(getString(R.string.continue_text));
                    submitButton.setClickable(true);
                    Crashlytics.log(Log.INFO, "DobActivity", "Continue Enabled");
                }
            }
        });
    }

    private void setupDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        // Without a chosen DOB the picker opens on today; otherwise selectedDob must be a decimal
        // number, since Long.parseLong throws NumberFormatException on anything else.
        if (!StringUtility.isNullOrEmptyString(selectedDob)) {
            long selectedDobMillis = Long.parseLong(selectedDob);
            calendar.setTimeInMillis(selectedDobMillis);
        }

        // Calendar.MONTH is zero-based, and the month comes back in the same form in onDateSet,
        // where it goes straight into Calendar.set.
        datePicker = DatePickerFragmentDialog.newInstance(this::onDateSet, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        // Caps the picker at the current moment; onDateSet checks again on its own.
        datePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Compares the pick with today field by field: a later year, a later month in this year, or a
     * later day in this month returns early and leaves selectedDob and the text unchanged. With
     * today at day 10 of month 5, a pick of day 11 in month 5 of this year returns, while day 9 is
     * accepted.
     */
    private void onDateSet(DatePickerFragmentDialog dialog, int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        int currentMonth = cal.get(Calendar.MONTH);
        int currentDate = cal.get(Calendar.DAY_OF_MONTH);

        // Dates in the future are ignored
        if (year > currentYear || (month > currentMonth && year == currentYear)
                || (day > currentDate && year == currentYear && month == currentMonth)) {
            return;
        }
        // clear() is needed because set(year, month, day, 0, 0, 0) does not touch MILLISECOND;
        // without it the value would keep the current milliseconds instead of being local midnight
        // exactly.
        cal.clear();
        cal.set(year, month, day, 0, 0, 0);
        selectedDob = String.valueOf(cal.getTimeInMillis());
        // Setting the text fires the TextWatcher, which updates the button.
        dobText.setText(dateFormat.format(cal.getTime()));
    }

    private void onSubmitButtonClick(View _v) {
        submitClicked(_v);
    }

    private void onDobTextClick(View _v) {
        dobClicked(_v);
    }

    public void dobClicked(View view) {
        showDatePicker();
    }

    private void showDatePicker() {
        try {
            // The isAdded check stops a second tap from adding the same fragment again; show
            // throws IllegalStateException if the activity state is already saved, which is caught
            // and reported below.
            if(!datePicker.isAdded()) {
                datePicker.show(getSupportFragmentManager(), "tag");
            }
        } catch (IllegalStateException e) {
            Crashlytics.log(Log.ERROR, "DobActivity", "Invalid state to open Date Fragment");
            Crashlytics.logException(e);
        }
    }

    /**
     * The age check runs first, and the loading bar is shown before any dialog; cancelling the
     * dialog hides it again. With an unchanged DOB, a different saved gender still triggers an
     * upload of the same DOB, and otherwise the screen moves on without a network call.
     */
    public void submitClicked(View view) {
        if (isEligibleAge()) {
            showLoading(loadingBar);
            if (isDobMissing()) {
                // The acknowledgement text includes the picked date, formatted by
                // DateUtils.formatDobString from the millisecond string.
                showConfirmDialog(getString(R.string.acknowledgement),
                        getString(R.string.dob_acknowledgement, DateUtils.formatDobString(selectedDob)),
                        getString(R.string.agree), getString(R.string.cancel));
            } else if (isDobChanged()) {
                showConfirmDialog(getString(R.string.warning), getString(R.string.age_change_popup),
                        getString(R.string.ok), getString(R.string.cancel));
            } else {
                if(isGenderChanged()) {
                    saveUserDob();
                } else {
                    navigateNext();
                }
            }
        } else {
            showAlert(getString(R.string.age_eligibility_error));
        }
    }

    /**
     * Reloads the user from preferences instead of using the field, sets the saved gender and the
     * chosen DOB, and sends it; the outcome returns through onUserResponse or onUploadError.
     */
    private void saveUserDob() {
        UserPreferences userPreferences = new UserPreferences(this);
        User user = userPreferences.getUser();
        user.setGender(gender);
        user.setOfficialDob(selectedDob);
        uploadUser(user);
    }

    private void uploadUser(User user) {
        // No request is made when the network is unavailable.
        if (isNetworkAvailable()) {
            Crashlytics.log(Log.DEBUG, "DobActivity", "Calling uploadUserProfilePost service");
            UserProvider.updateProfile(this, user);
        }
    }

    /**
     * Adds 18 years to the chosen DOB and accepts it when that moment is not after now; an empty
     * selectedDob fails. Birth at midnight on a given day qualifies from midnight of the same day
     * 18 years later.
     */
    private boolean isEligibleAge() {
        Crashlytics.log(Log.INFO, "isEligibleAge", "officialDob " + selectedDob);
        if (StringUtility.isNullOrEmptyString(selectedDob)) {
            Crashlytics.log(Log.WARN, "isEligibleAge", "officialDob not found");
            return false;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.valueOf(selectedDob));
        // Calendar.add clamps the day, so a 29 February birth becomes 28 February 18 years on,
        // because a year 18 after a leap year is never a leap year.
        calendar.add(Calendar.YEAR, 18);

        Calendar now = Calendar.getInstance();
        boolean result = calendar.before(now) || calendar.equals(now);
        return result;

    }

    /**
     * Clears the DOB_REQUIRED preference, opens the next screen and finishes this one, so back
     * does not return here.
     */
    private void navigateNext() {
        PreferenceUtility.putBoolean(this, "DOB_REQUIRED", false);
        Intent intent;
        if ("EDIT_PROFILE_ACTIVITY".equalsIgnoreCase(parentActivity)) {
            intent = new Intent(this, EditProfileActivity.class);
            // CLEAR_TOP removes activities above an EditProfileActivity already in the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        } else {
            Bundle bundle = Bundle.EMPTY;
            // The funnel event is logged with no parameters and only on the non-edit-profile path.
            FirebaseAnalytics.getInstance(this).logEvent("funnel_dob_submitted", bundle);

            // Stories open if goodness preferences were saved before; otherwise the preference
            // screen comes first.
            if(PreferenceUtility.getBoolean(this, "GOODNESS_PREF_SAVED", false)) {
                intent = new Intent(this, GoodnessStoriesActivity.class);
            } else {
                intent = new Intent(this, GoodnessPreferenceActivity.class);
            }
        }

        startActivity(intent);
        hideLoading(loadingBar);
        finish();
    }

    private boolean isDobChanged() {
        // Both callers reach this only after isDobMissing returned false, so the stored DOB is
        // non-empty here; the comparison is a plain string match of two millisecond values.
        return !user.getOfficialDob().equalsIgnoreCase(selectedDob);
    }

    private boolean isGenderChanged() {
        // Compares the stored user's gender with the "GENDER" preference, whose fallback is "-1".
        return !user.getGender().equalsIgnoreCase(gender);
    }

    public boolean isDobMissing() {
        return StringUtility.isNullOrEmptyString(user.getOfficialDob());
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so one of the two buttons always
     * runs: confirm uploads, cancel hides the loading bar.
     */
    private void showConfirmDialog(String title, String message, String confirmText, String cancelText) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(confirmText, this::onConfirmClick)
                    .setNegativeButton(cancelText, this::onCancelClick);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * The loading bar stays up here; handleUserResponse or showRetryError hides it when the upload
     * finishes.
     */
    private void onConfirmClick(final DialogInterface dialog, int id) {
        saveUserDob();
        if (!isFinishing()) {
            dialog.dismiss();
        }
    }

    private void onCancelClick(final DialogInterface dialog, int id) {
        hideLoading(loadingBar);
        if (!isFinishing()) {
            dialog.dismiss();
        }
    }

    /**
     * The reply may arrive off the main thread, so the view work is posted with runOnUiThread.
     */
    public void onUploadError() {
        runOnUiThread(this::showRetryError);
    }

    private void showRetryError() {
        hideLoading(loadingBar);
        showMessage(getString(R.string.error_generic_retry));
    }

    public void onUserResponse(UserResponse response) {
        runOnUiThread(() -> handleUserResponse(response));
    }

    /**
     * A response without a user is reported and shown as an error. Otherwise isDobMissing still
     * reads the user loaded in initialize, so the DOB-provided hook runs only when that user had
     * no DOB before the upload.
     */
    private void handleUserResponse(UserResponse response) {
        hideLoading(loadingBar);
        User user = response.result.user;
        if (user == null) {
            Crashlytics.log(Log.ERROR, "DobActivity", "user is null");
            Crashlytics.logException(new UserMissingException("uploadUserProfilePost User missing in response"));
            showMessage(getString(R.string.error_updating_user));
        } else {
            if (isDobMissing()) {
                DatabaseInitializer.onDobProvided(this, user.getOfficialDob());
            }

            // Saved before navigating so the next screen, such as EditProfileActivity's
            // refreshDob, reads the updated user.
            new UserPreferences(this).saveUser(user);

            navigateNext();
        }
    }
}
