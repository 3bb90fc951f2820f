/*
 * Lets the user choose which deal categories to filter by, then returns the chosen list to the
 * caller. The working list comes from the "USER_FILTER_LIST" intent extra and is handed to the
 * adapter, which receives list clicks. loadContent reads the user, builds the adapter and then
 * loads preferences, in that order: the adapter needs the filter list, and the synthetic options
 * need the parsed preference ids. If a filter list was passed, the preference catalog comes from
 * the local database. Otherwise it is fetched from ConfigApi, and the result arrives through
 * onPreferencesLoaded or onPreferencesError. Save, back and up all return the list with result
 * 258.
 */
package com.norreza.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.norreza.R;
import com.norreza.campaign.UserPreferences;
import com.norreza.data.entities.Preference;
import com.norreza.data.entities.User;
import com.norreza.data.providers.ConfigApi;
import com.norreza.data.repository.PreferenceRepository;
import com.norreza.ui.adapters.DealPreferenceAdapter;
import com.norreza.ui.components.SKTextView;
import com.norreza.utils.PreferenceUtility;
import com.norreza.utils.StringUtility;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DealFilterActivity extends BaseActivity {

    private List<Preference> preferences;
    private User user;
    private ListView listView;
    private SKTextView saveTextView;
    private DealPreferenceAdapter adapter;
    /**
     * Starts empty, but loadUser replaces it with the extra, which is null when the extras lack
     * the key.
     */
    private ArrayList<String> userFilterList = new ArrayList<>();
    /**
     * Ids from the user's stored preference string; used only to decide whether the "My
     * preferences" option is offered.
     */
    private ArrayList<String> preferenceIds = new ArrayList<>();
    private SmoothProgressBar progressBar;

    private Toolbar toolbar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_deal_filter;
    }

    @Override
    public void loadContent() {
        loadUser();
        setupAdapter();
        loadPreferences();
    }

    private void loadUser() {
        user = new UserPreferences(this).getUser();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getStringArrayList returns null for a missing key, so userFilterList may be null
            // from here on; loadPreferences checks for that.
            userFilterList = bundle.getStringArrayList("USER_FILTER_LIST");
        }
        String preferenceString = user.getPreferences(this);
        parsePreferenceIds(preferenceString);
    }

    private void setupAdapter() {
        preferences = new ArrayList<>();
        // The adapter holds these same list objects: preferences is refilled in place so
        // notifyDataSetChanged sees new items, and userFilterList is the object returned by
        // saveAndReturn.
        adapter = new DealPreferenceAdapter(this, preferences, userFilterList);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are bound on each resume instead of in initViews; rebinding just replaces the
        // previous listeners.
        bindListeners();
    }

    private void loadPreferences() {
        showProgress(progressBar);

        // A non-empty filter list means the catalog was fetched before, so the cached database
        // copy is shown instead of calling the network.
        if (userFilterList != null && !userFilterList.isEmpty()) {
            PreferenceRepository repository = new PreferenceRepository(database);
            List<Preference> savedPreferences = repository.load();
            addDefaultOptions(savedPreferences);
            showPreferences(savedPreferences);
        } else {
            // Falls back to "en_US" when no locale has been stored.
            String locale = PreferenceUtility.getString(this, "USER_LOCALE", "en_US");
            ConfigApi.fetchPreferences(this, locale);
        }
    }

    public void onPreferencesLoaded(List<Preference> networkPreferences) {
        // Saving happens before addDefaultOptions inserts the synthetic entries into this same
        // list.
        savePreferences(networkPreferences);
        addDefaultOptions(networkPreferences);
        showPreferences(networkPreferences);
    }

    private void showPreferences(List<Preference> preferencesList) {
        preferences.clear();
        preferences.addAll(preferencesList);
        adapter.notifyDataSetChanged();
        hideProgress(progressBar);
    }

    /**
     * For catalog [A, B], this gives [All(-1), My preferences(-2), A, B]; if the user's stored ids
     * contain "-1", it gives [All(-1), A, B].
     */
    private void addDefaultOptions(List<Preference> preferencesList) {
        addOption(preferencesList, "-1", getString(R.string.All), 0);
        if (!preferenceIds.contains("-1")) {
            addOption(preferencesList, "-2", getString(R.string.my_preferences), 1);
        }
    }

    public void onPreferencesError() {
        hideProgress(progressBar);
        showMessage(getString(R.string.error_preferences));
    }

    private void addOption(List<Preference> list, String id, String name, int index) {
        Preference preference;
        preference = new Preference();
        preference.setId(id);
        preference.setName(name);
        // Inserts by shifting later items, so adding index 0 and then index 1 keeps All before My
        // preferences even on an empty list.
        list.add(index, preference);
    }

    private void parsePreferenceIds(String preferenceString) {
        if (!StringUtility.isNullOrEmptyString(preferenceString)) {
            // The pipe must be escaped because split takes a regex, so "3|5|9" gives ["3", "5",
            // "9"]; a null or empty string adds nothing.
            String[] preferenceCsv = preferenceString.split("\\|");
            preferenceIds.addAll(Arrays.asList(preferenceCsv));
        }
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.onItemClick(view, position);
    }

    private void bindListeners() {
        listView.setOnItemClickListener(this::onItemClick);
        saveTextView.setOnClickListener(this::onSaveClicked);
    }

    private void onSaveClicked(View view) {
        // Disabled to block a second tap while finishing; it is not re-enabled because the
        // activity ends.
        saveTextView.setClickable(false);
        saveAndReturn();
    }

    private void saveAndReturn() {
        Intent intent = new Intent(this, FlashDealActivity.class);
        intent.putStringArrayListExtra("USER_FILTER_LIST", userFilterList);
        // The intent only carries the list as result data for the caller under code 258.
        setResult(258, intent);
        finish();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        listView = (ListView) findViewById(R.id.filter_pref_listview);
        saveTextView = (SKTextView) findViewById(R.id.filter_save_textview);

        setupToolbar();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        progressBar = (SmoothProgressBar) findViewById(R.id.loading_bar);
        initToolbar(toolbar, getString(R.string.Deal_Filter));
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Up, like back and save, returns the current filter list instead of discarding changes.
        saveAndReturn();
        return true;
    }

    @Override
    public void onBackPressed() {
        saveAndReturn();
    }

    /**
     * Stores the catalog in the local database so a later visit with a filter list can load it
     * without the network.
     */
    public void savePreferences(List<Preference> preferencesList) {
        PreferenceRepository repository = new PreferenceRepository(database);
        repository.save(preferencesList);
    }
}
