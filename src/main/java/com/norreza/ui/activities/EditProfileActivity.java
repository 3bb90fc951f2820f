/*
 * Shows an editable form for the stored User's name, gender, email, address lines, state and city,
 * and uploads the result. initialize loads the user and fills the fields, and validateState and
 * validateCity blank a state or city missing from StateDistrictLoader's lists. Each watcher and
 * the gender spinner rerun isFormValid to switch the save view between green and grey. The
 * birthday is edited in DobActivity, and onResume reloads it from preferences. State and city come
 * from a ListPickerDialog that calls back onLocationSelected, and save sends a User built from
 * preferences plus the form through UserProvider.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.norreza.R;
import com.norreza.exception.UserMissingException;
import com.norreza.campaign.UserPreferences;
import com.norreza.data.providers.UserProvider;
import com.norreza.data.entities.User;
import com.norreza.data.responses.UserResponse;
import com.norreza.ui.components.SKEditText;
import com.norreza.ui.components.SKTextView;
import com.norreza.ui.offers.ListPickerDialog;
import com.norreza.utils.DateUtils;
import com.norreza.utils.PreferenceUtility;
import com.norreza.utils.StateDistrictLoader;
import com.norreza.utils.StringUtility;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditProfileActivity extends BaseActivity implements ListPickerDialog.OnLocationPickedListener {
    private SKEditText firstNameEditText;
    private SKEditText lastNameEditText;
    private Spinner genderSpinner;
    static SKEditText birthdayEditText;
    private SKEditText addressLine1EditText;
    private SKEditText addressLine2EditText;
    private SKEditText addressLine3EditText;
    private SKEditText emailEditText;
    private SKEditText stateEditText;
    private SKEditText cityEditText;
    private SKTextView saveTextView;
    /**
     * Copies of the email and name fields, written only by their text watchers; the getters trim
     * them, and they are null until a watcher has run.
     */
    private String email;
    private String firstName;
    private String lastName;
    /**
     * When non-null, buildUserFromForm writes it into the user as the official DOB; otherwise the
     * stored DOB is kept.
     */
    private static Long selectedDobMillis;
    private User user;
    private SmoothProgressBar loadingBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_profile_edit;
    }

    /**
     * Sets the layout before binding, so findViewById has views to return when bindViews attaches
     * listeners.
     */
    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(getLayoutId());
        bindViews(savedInstanceState);
    }

    @Override
    public void initialize() {
        UserPreferences userPreference = new UserPreferences(this);
        user = userPreference.getUser();
        setupGenderSpinner();
        populateFields();
    }

    @Override
    public void bindViews(Bundle savedInstanceState) {
        firstNameEditText = (SKEditText) findViewById(R.id.input_first_name);
        lastNameEditText = (SKEditText) findViewById(R.id.input_last_name);
        genderSpinner = (Spinner) findViewById(R.id.profile_edit_gender_spinner);
        birthdayEditText = (SKEditText) findViewById(R.id.profile_edit_birthday_edittext);
        addressLine1EditText = (SKEditText) findViewById(R.id.input_address_1);
        addressLine2EditText = (SKEditText) findViewById(R.id.input_address_2);
        addressLine3EditText = (SKEditText) findViewById(R.id.input_address_3);
        emailEditText = (SKEditText) findViewById(R.id.input_email);
        saveTextView = (SKTextView) findViewById(R.id.profile_edit_save_textview);
        stateEditText = (SKEditText) findViewById(R.id.state_text);
        cityEditText = (SKEditText) findViewById(R.id.city_text);
        setupToolbar();
        setupListeners();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The loading bar is bound here, not in bindViews, and is used by uploadUser and the reply
        // handlers.
        loadingBar = (SmoothProgressBar) findViewById(R.id.loading_bar);
        initToolbar(toolbar, getString(R.string.profile_edit));
    }

    private void setupListeners() {
        saveTextView.setOnClickListener(this::onSaveClick);
        birthdayEditText.setOnClickListener(this::onDobClick);
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is copied into the field before validating, because isFormValid reads
                // getEmail rather than the view.
                EditProfileActivity.this.setEmail(emailEditText);
                if(EditProfileActivity.this.isFormValid()) {
                    enableSave();
                } else {
                    disableSave();
                }
            }
        });
        firstNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                EditProfileActivity.this.setFirstName(firstNameEditText);
                if(EditProfileActivity.this.isFormValid()) {
                    enableSave();
                } else {
                    disableSave();
                }
            }
        });
        lastNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                EditProfileActivity.this.setLastName(lastNameEditText);
                if(EditProfileActivity.this.isFormValid()) {
                    enableSave();
                } else {
                    disableSave();
                }
            }
        });

        // Changing the spinner reruns validation; position 0 is the placeholder and fails
        // isValidGender.
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(EditProfileActivity.this.isFormValid()) {
                    enableSave();
                } else {
                    disableSave();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // State and city have no copied fields; isFormValid reads their text directly, so these
        // watchers only revalidate.
        stateEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(EditProfileActivity.this.isFormValid()) {
                    enableSave();
                } else {
                    disableSave();
                }
            }
        });

        cityEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(EditProfileActivity.this.isFormValid()) {
                    enableSave();
                } else {
                    disableSave();
                }
            }
        });

        stateEditText.setOnClickListener(this::onStateClick);
        cityEditText.setOnClickListener(this::onCityClick);
    }

    private void onSaveClick(View v) {
        // Made non-clickable so repeat taps do not send a second update; handleUserResponse and
        // showRetryError make it clickable again.
        saveTextView.setClickable(false);
        uploadUser(buildUserFromForm());
    }

    private void onDobClick(View v) {
        // Blocks repeat taps while DobActivity opens; onResume calls setupListeners, and setting a
        // click listener makes the view clickable again.
        birthdayEditText.setClickable(false);
        Intent intent = new Intent(this, DobActivity.class);
        // DobActivity checks this value to return here through navigateNext.
        intent.putExtra("PARENT_ACTIVITY", "EDIT_PROFILE_ACTIVITY");
        startActivity(intent);
    }

    private void onStateClick(View _v) {
        showPicker("STATE");
    }

    private void onCityClick(View _v) {
        showPicker("CITY");
    }

    private void disableSave() {
        saveTextView.setClickable(false);
        saveTextView.setBackgroundColor(ContextCompat.getColor(
                this, R.color.grey));
    }

    private void enableSave() {
        saveTextView.setClickable(true);
        saveTextView.setBackgroundColor(ContextCompat.getColor(
                this, R.color.app_green_color));
    }

    /**
     * All six checks must pass; the address lines are optional. A blank state, a blank city, an
     * email StringUtility rejects, a blank trimmed name or spinner position 0 disables save.
     */
    private boolean isFormValid() {
        return !StringUtility.isNullOrEmptyString(stateEditText.getText().toString())
                && !StringUtility.isNullOrEmptyString(cityEditText.getText().toString())
                && StringUtility.isEmailValid(getEmail())
                && !StringUtility.isNullOrEmptyString(getFirstName())
                && !StringUtility.isNullOrEmptyString(getLastName())
                && isValidGender(genderSpinner.getSelectedItemPosition());
    }

    private void setupGenderSpinner() {
        // Positions in gender_arrays line up with the codes in getGenderCode: 1 is "0", 2 is "1",
        // and 0 is the placeholder sent as "-1".
        List<String> arrayList = Arrays.asList(getResources().getStringArray(R.array.gender_arrays));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, arrayList);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        genderSpinner.setAdapter(adapter);
    }

    private void populateFields() {
        firstNameEditText.setText(user.getFirstName());
        lastNameEditText.setText(user.getLastName());

        if(!StringUtility.isNullOrEmptyString(user.getOfficialDob())) {
            String formattedDob = DateUtils.formatDobString(user.getOfficialDob());
            birthdayEditText.setText(formattedDob);
        }
        if(!StringUtility.isNullOrEmptyString(firstNameEditText.getText().toString())) {
            // Places the cursor after the existing first name.
            firstNameEditText.setSelection(firstNameEditText.getText().length());
        }
        // Maps stored gender codes to spinner positions, the reverse of getGenderCode; a non-empty
        // code other than "0" or "1" leaves the selection unchanged.
        if(!StringUtility.isNullOrEmptyString(user.getGender())) {
            if (user.getGender().equalsIgnoreCase("1")) {
                genderSpinner.setSelection(2);
            } else if (user.getGender().equalsIgnoreCase("0")) {
                genderSpinner.setSelection(1);
            }
        } else {
            genderSpinner.setSelection(0);
        }
        addressLine1EditText.setText(user.getAddressLine1());
        addressLine2EditText.setText(user.getAddressLine2());
        addressLine3EditText.setText(user.getAddressLine3());
        emailEditText.setText(user.getEmail());
        stateEditText.setText(user.getState());
        cityEditText.setText(user.getCity());

        // Runs after the stored state and city are set, so unknown values are cleared before the
        // city field is enabled or disabled.
        validateState();

        // The district list depends on the state, so the city stays disabled until a state is
        // present.
        if(StringUtility.isNullOrEmptyString(stateEditText.getText().toString())) {
            cityEditText.setEnabled(false);
        } else {
            cityEditText.setEnabled(true);
        }

        emailEditText.clearFocus();
    }

    /**
     * Trims the state and checks it against the known names. An unknown state clears both state
     * and city and disables save, a known one goes on to validateCity, and an empty state is left
     * alone.
     */
    private void validateState() {
        List<String> stateNames = StateDistrictLoader.getStateNames(this);
        String existingState = stateEditText.getText().toString();
        if(!StringUtility.isNullOrEmptyString(existingState)) {
            String state = existingState.trim();
            if(!stateNames.contains(state)) {
                stateEditText.setText("");
                cityEditText.setText("");
                disableSave();
            } else {
                validateCity(state);
            }
        }
    }

    private void validateCity(String state) {
        if(!StringUtility.isNullOrEmptyString(state)) {
            List<String> cityNames = StateDistrictLoader.getDistrictsForState(this, state);
            String existingCity = cityEditText.getText().toString();
            // The city is checked trimmed against that state's districts; an empty city is left as
            // it is.
            if (!StringUtility.isNullOrEmptyString(existingCity) && !cityNames.contains(existingCity.trim())) {
                cityEditText.setText("");
                disableSave();
            }
        }
    }

    /**
     * Starts from the user in preferences, so fields not on this form are kept, then overwrites
     * them with the form values.
     */
    private User buildUserFromForm() {
        UserPreferences userPrefs = new UserPreferences(this);
        User user = userPrefs.getUser();
        user.setFirstName(firstNameEditText.getText().toString());
        user.setLastName(lastNameEditText.getText().toString());
        // Address lines are joined with "|"
        String mAddress = addressLine1EditText.getText().toString();
        if(!StringUtility.isNullOrEmptyString(addressLine2EditText.getText().toString())){
            mAddress = mAddress + "|" + addressLine2EditText.getText().toString();
        }
        if(!StringUtility.isNullOrEmptyString(addressLine3EditText.getText().toString())){
            mAddress = mAddress + "|" + addressLine3EditText.getText().toString();
        }
        user.setAddress(mAddress);
        user.setEmail(getEmail());
        user.setGender(getGenderCode());
        user.setState(stateEditText.getText().toString());
        user.setCity(cityEditText.getText().toString());
       if(selectedDobMillis != null) {
            user.setOfficialDob(selectedDobMillis.toString());
        }
        return user;
    }

    private String getGenderCode() {
        // Reverse of the mapping in populateFields; any position other than 1 or 2 gives "-1".
        if(genderSpinner.getSelectedItemPosition() == 1) {
            return "0";
        } else if (genderSpinner.getSelectedItemPosition() == 2 ){
            return "1";
        }
        return "-1";
    }

    private void uploadUser(User user) {
        if (isNetworkAvailable()) {
            // The loading bar is shown only when a request is actually sent.
            showLoading(loadingBar);
            Crashlytics.log(Log.DEBUG, "EditProfileActivity", "Calling uploadUserProfilePost service");
            UserProvider.updateProfile(this, user);
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so its single button always runs
     * onOkClick, which closes the screen.
     */
    public void showMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", this::onOkClick);
        AlertDialog alert = builder.create();
        if(!isFinishing()) {
            alert.show();
        }
    }

    private void onOkClick(DialogInterface dialog, int id) {

        dialog.dismiss();
        // Returns result code 64 to a caller that started this screen for a result.
        setResult(64);
        finish();
    }

    public void onUserResponse(UserResponse response) {
        runOnUiThread(() -> handleUserResponse(response));
    }

    /**
     * Save becomes clickable again before the result is checked. On success the returned user is
     * stored, USER_GEOLOCATION is set, and a thank-you message that depends on isProfileCompleted
     * is shown; its OK button finishes the screen.
     */
    private void handleUserResponse(UserResponse response) {
        hideLoading(loadingBar);
        saveTextView.setClickable(true);

        User user = response.result.user;
        if (user == null) {
            Crashlytics.log(Log.ERROR, "EditProfileActivity", "user is null");
            Crashlytics.logException(new UserMissingException("uploadUserProfilePost User missing in response"));
            showMessage(getString(R.string.error_updating_user));
        } else {
            new UserPreferences(this).saveUser(user);
            PreferenceUtility.putBoolean(this, "USER_GEOLOCATION", true);
            if(user.isProfileCompleted()) {
                showMessageDialog(getString(R.string.thanks_for_complete_profile));
            } else {
                showMessageDialog(getString(R.string.thanks_for_update_profile));
            }
        }
    }

    public void onUploadError() {
        runOnUiThread(this::showRetryError);
    }

    /**
     * Hides the loading bar and makes save clickable again, so the user can retry.
     */
    private void showRetryError() {
        hideLoading(loadingBar);
        saveTextView.setClickable(true);
        showMessage(getString(R.string.error_generic));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fields are filled once in initialize; a resume refreshes just the DOB, so a DOB
        // changed in DobActivity shows when this screen returns and other edits are kept.
        setupListeners();
        refreshDob();
    }

    /**
     * Reloads the user so a DOB saved by DobActivity appears, replacing the user field; an empty
     * DOB leaves the birthday text as it is.
     */
    private void refreshDob() {
        user = new UserPreferences(this).getUser();
        if(!StringUtility.isNullOrEmptyString(user.getOfficialDob())) {
            birthdayEditText.setText(DateUtils.formatDobString(user.getOfficialDob()));
        }
    }

    public String getEmail() {
        // Trims non-empty values; null and empty strings are returned unchanged.
        return !StringUtility.isNullOrEmptyString(email) ? email.trim() : email;
    }

    public void setEmail(SKEditText emailEditText) {
        email = emailEditText.getText().toString();
    }

    public String getFirstName() {
        return !StringUtility.isNullOrEmptyString(firstName) ? firstName.trim() : firstName;
    }

    public void setFirstName(SKEditText firstNameEditText) {
        firstName = firstNameEditText.getText().toString();
    }

    public String getLastName() {
        return !StringUtility.isNullOrEmptyString(lastName) ? lastName.trim() : lastName;
    }

    public void setLastName(SKEditText lastNameEditText) {
        lastName = lastNameEditText.getText().toString();
    }

    @Override
    public void onLocationSelected(String tag, String data) {
        // Tags match those passed to showPicker. A new state clears the city, since the old city
        // may not belong to it, and save stays disabled until a city is picked.
        if("STATE".equalsIgnoreCase(tag)) {
            stateEditText.setText(data);
            cityEditText.setEnabled(true);
            cityEditText.setText("");
        } else if ("CITY".equalsIgnoreCase(tag)) {
            cityEditText.setText(data);
        }
    }

    public void showPicker(String tag) {
        // Any STATE or CITY picker still present is removed in the same transaction, so only one
        // is shown. addToBackStack lets back undo the change.
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        Fragment stateFragment = getSupportFragmentManager().findFragmentByTag("STATE");
        if (stateFragment != null) {
            fm.remove(stateFragment);
        }
        Fragment cityFragment = getSupportFragmentManager().findFragmentByTag("CITY");
        if (cityFragment != null) {
            fm.remove(cityFragment);
        }
        fm.addToBackStack(null);
        // Create and show the dialog.
        ListPickerDialog newFragment = ListPickerDialog.newInstance(
                "STATE".equalsIgnoreCase(tag)?
                        (ArrayList<String>) StateDistrictLoader.getStateNames(this):
                        (ArrayList<String>) StateDistrictLoader.getDistrictsForState(this, stateEditText.getText().toString()));
        newFragment.show(fm, tag);
    }

    private boolean isValidGender(int position) {
        // Only the two real gender entries count; position 0 is the placeholder.
        return 1 == position || 2 == position;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {}
}
