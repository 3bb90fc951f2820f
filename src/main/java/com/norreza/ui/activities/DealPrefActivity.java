/*
 * Lets the user choose the deal preferences stored on their profile, with saving allowed only once
 * at least seven are selected. The user's stored pipe-separated ids become selectedIds, which the
 * adapter receives. The preference catalog is fetched from ConfigApi; its results come back
 * through onPreferencesLoaded, which also caches the catalog and its size. Saving joins
 * selectedIds with "|" into the user and sends it with UserProvider.updateProfile. onUserUpdated
 * and onUserUpdateError move the outcome onto the UI thread.
 */
package com.norreza.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.norreza.R;
import com.norreza.campaign.UserPreferences;
import com.norreza.data.entities.Preference;
import com.norreza.data.entities.User;
import com.norreza.data.providers.ConfigApi;
import com.norreza.data.providers.UserProvider;
import com.norreza.data.repository.PreferenceRepository;
import com.norreza.data.responses.UserResponse;
import com.norreza.exception.UserMissingException;
import com.norreza.ui.adapters.DealPreferenceAdapter;
import com.norreza.ui.components.SKTextView;
import com.norreza.utils.PreferenceUtility;
import com.norreza.utils.StringUtility;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DealPrefActivity extends BaseActivity {
    /**
     * getSelectedPreferenceString joins this same list object, so the saved string reflects
     * whatever it holds at save time.
     */
    List<String> selectedIds;
    List<Preference> preferences;
    User user;
    ListView listView;
    SKTextView saveTextView;
    DealPreferenceAdapter adapter;
    Toolbar toolbar;
    SmoothProgressBar progressBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_deal_pref;
    }

    @Override
    public void loadContent() {
        loadUser();
        setupAdapter();
        loadPreferences();
    }

    private void loadUser() {
        user = new UserPreferences(this).getUser();
        String preferenceString = user.getPreferences(this);
        parsePreferenceIds(preferenceString);
    }

    private void setupAdapter() {
        preferences = new ArrayList<>();
        // selectedIds here is the list built by parsePreferenceIds in loadUser, which loadContent
        // runs first.
        adapter = new DealPreferenceAdapter(this, preferences, selectedIds);
        listView.setAdapter(adapter);
    }

    private void loadPreferences() {
        showProgress(progressBar);
        String locale = PreferenceUtility.getString(this, "USER_LOCALE", "en_US");
        ConfigApi.fetchPreferences(this, locale);
    }

    public void onPreferencesLoaded(List<Preference> preferencesList) {
        // The list is refilled in place because the adapter keeps a reference to it.
        preferences.clear();
        preferences.addAll(preferencesList);
        savePreferences(preferencesList);
        adapter.notifyDataSetChanged();
        hideProgress(progressBar);
    }

    public void onPreferencesError() {
        hideProgress(progressBar);
        showMessage(getString(R.string.error_preferences));
    }

    @Override
    public void onResume() {
        super.onResume();
        bindListeners();
    }


    @Override
    public void initViews(Bundle savedInstanceState) {
        // Replaced by parsePreferenceIds during loadUser, so this empty list only covers the time
        // before loadContent.
        selectedIds = new ArrayList<>();
        listView = (ListView) findViewById(R.id.deal_pref_listview);
        saveTextView = (SKTextView) findViewById(R.id.pref_save_textview);

        setupToolbar();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        progressBar = (SmoothProgressBar) findViewById(R.id.loading_bar);
        initToolbar(toolbar, getString(R.string.DEAL_PREFERENCES));
    }

    private void bindListeners() {
        // Sets the button state on each resume, before any click, so a user who already has seven
        // or more preferences can save at once.
        updateSaveState();
        listView.setOnItemClickListener(this::onItemClick);
        saveTextView.setOnClickListener(this::onSaveClicked);
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.onItemClick(view, position);
        updateSaveState();
    }

    private void onSaveClicked(View view) {
        saveTextView.setClickable(false);
        // Reloads the user from stored preferences instead of reusing the field, then overwrites
        // only its preference string.
        user = new UserPreferences(this).getUser();
        user.setPreferences(getSelectedPreferenceString());
        saveUser(user);
    }

    // Saving is only enabled once at least 7 preferences are selected
    private void updateSaveState() {
        int count = adapter.getSelectedCount();
        if (7 <= count) {
            // The toast appears only at exactly seven, i.e. when the threshold is reached; eight
            // or more enables saving without it.
            if (7 == count) {
                Toast.makeText(this, R.string.preference_toast_text, Toast.LENGTH_SHORT).show();
            }
            enableSave();
        } else {
            // For example, five selected gives 2, shown on a grey, unclickable button.
            int remainingCount = 7 - count;
            showRemainingCount(remainingCount);
        }
    }

    private void enableSave() {
        saveTextView.setClickable(true);
        saveTextView.setBackgroundColor(ContextCompat.getColor(this, R.color.app_green_color));
        saveTextView.setText(getString(R.string.SAVE));
    }

    private void showRemainingCount(int remainingCount) {
        saveTextView.setClickable(false);
        saveTextView.setBackgroundColor(ContextCompat.getColor(this, R.color.app_button_grey));
        saveTextView.setText(getString(R.string.add_atleast_x_preferences, remainingCount));
    }

    private void saveUser(User user) {
        // When isOnline() is false no request is made, and the button stays unclickable until
        // updateSaveState runs again on an item click or on resume.
        if (isOnline()) {
            showProgress(progressBar);
            Crashlytics.log(Log.DEBUG, "DealPrefActivity", "Calling uploadUserProfilePost service");
            UserProvider.updateProfile(this, user);
        }
    }

    public String getSelectedPreferenceString() {
        // For selectedIds ["3", "5"] this gives "3|5"; an empty list gives an empty string.
        return TextUtils.join("|", selectedIds);
    }

    private void parsePreferenceIds(String preferenceString) {
        selectedIds = new ArrayList<>();
        if (!StringUtility.isNullOrEmptyString(preferenceString)) {
            String[] preferenceCsv = preferenceString.split("\\|");
            // A string of just "-1" means no specific selection, so it is dropped; "-1|4" or "3|5"
            // is kept as is.
            if (1 != preferenceCsv.length || !"-1".equalsIgnoreCase(preferenceCsv[0])) {
                selectedIds.addAll(Arrays.asList(preferenceCsv));
            }
        }
    }

    private void savePreferences(List<Preference> preferencesList) {
        PreferenceRepository preferenceRepository = new PreferenceRepository(database);
        preferenceRepository.save(preferencesList);

        // Stores the catalog size under "PREFERENCE_SIZE_KEY" alongside the cached rows.
        PreferenceUtility.putInt(this, "PREFERENCE_SIZE_KEY", preferencesList.size());
    }

    public void onUserUpdateError() {
        runOnUiThread(this::handleUpdateError);
    }

    private void handleUpdateError() {
        hideProgress(progressBar);
        // Re-enables the button so the user can retry after the error.
        saveTextView.setClickable(true);
        showError(getString(R.string.error_generic));
    }

    public void onUserUpdated(UserResponse userResponse) {
        runOnUiThread(() -> handleUserUpdate(userResponse));
    }

    private void handleUserUpdate(UserResponse userResponse) {
        // userResponse.result must be non-null or this throws; only a missing user inside it is
        // handled below.
        User result = userResponse.result.user;
        UserPreferences userPreferences = new UserPreferences(this);

        hideProgress(progressBar);
        if (result == null) {
            Crashlytics.log(Log.ERROR, "DealPrefActivity", "user is null");
            Crashlytics.logException(new UserMissingException("UpdateProfileService User Missing in Response"));
            showError(getString(R.string.error_updating_user));
        } else {
            userPreferences.saveUser(result);
            // Clears "SHOULD_SET_PREFERENCES" only after the returned user is stored.
            PreferenceUtility.putBoolean(this, "SHOULD_SET_PREFERENCES", false);
        }

        // Finishes in both branches, so a missing user shows the error and then leaves the screen.
        finish();
    }
}
