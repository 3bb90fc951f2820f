/*
 * Lets the user pick goodness preferences from a three-column grid and save them once at least
 * seven are chosen. updateView first fills the grid's list from the local preference table, then
 * asks GoodnessProvider for either a conditional refresh, using the stored Last-Modified and ETag
 * values, or a plain fetch when the table is empty. Fetched lists are written to the table, and
 * populateUI rebuilds the shown list from that table, marking rows whose ids appear in the saved
 * preferences passed in the launching intent. The adapter reports each selection change back, and
 * the selection count drives the save button's state and label. Saving sends the selected ids, and
 * on success they are stored in shared preferences before GoodnessStoriesActivity is launched.
 */
package com.norreza.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norreza.R;
import com.norreza.exception.chained.ApiErrorException;
import com.norreza.data.providers.GoodnessProvider;
import com.norreza.data.repository.PreferenceDao;
import com.norreza.data.entities.GoodnessPreference;
import com.norreza.data.entities.SavedGoodnessPreference;
import com.norreza.ui.adapters.PreferenceAdapter;
import com.norreza.ui.components.GridSpacingItemDecoration;
import com.norreza.ui.components.SKButton;
import com.norreza.ui.components.SKTextView;
import com.norreza.utils.PreferenceUtility;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class GoodnessPreferenceActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private PreferenceAdapter adapter;
    /**
     * The list handed to the adapter in setupAdapter; it is only cleared and refilled in place,
     * never reassigned, so the adapter always sees the current rows.
     */
    private List<GoodnessPreference> preferences = new ArrayList<>();
    /**
     * Ids built by saveSelectedPreferences and read again by onSaveSuccess for analytics and
     * storage.
     */
    private List<String> selectedIds = new ArrayList<>();
    /**
     * Previously saved choices from the intent bundle, used by populateUI to preselect rows.
     */
    private List<SavedGoodnessPreference> savedPreferences = new ArrayList<>();
    /**
     * Replaced by a fresh copy on each adapter selection change; it is first created in initViews,
     * so saving needs initViews to have run.
     */
    private List<GoodnessPreference> selectedPreferences;
    private Toolbar toolbar;
    private SmoothProgressBar progressBar;
    private SKButton saveButton;
    private SKTextView emptyText;
    private SKTextView titleText;

    @Override
    public void updateView() {
        Crashlytics.log(Log.INFO, "GoodnessPreferenceActivity", "updateView");
        // The grid, button and title stay hidden until a fetch result reaches populateUI, even
        // when cached rows are loaded below.
        hideContent();
        if (preferences != null && !preferences.isEmpty()) {
            preferences.clear();
        }
        // This local list shadows the field; its rows are copied into the field so the adapter's
        // list object stays the same.
        List<GoodnessPreference> preferences = getPreferencesFromDb();
        if (hasItems(preferences)) {
            emptyText.setVisibility(View.GONE);
            this.preferences.addAll(preferences);
            adapter.notifyDataSetChanged();
            fetchWithCache();
        } else {
            Crashlytics.log(Log.INFO, "GoodnessPreferenceActivity", "no cache");
            fetchWithoutCache();
        }
        setupSaveButton();
    }

    /**
     * Returns an empty list rather than null when the helper is missing or closed; otherwise it
     * returns whatever the DAO's getAll gives, which callers still null-check.
     */
    private List<GoodnessPreference> getPreferencesFromDb() {
        List<GoodnessPreference> preferences = new ArrayList<>();
        if (dbHelper != null && dbHelper.isOpen()) {
            PreferenceDao goodnessDao = new PreferenceDao(dbHelper);
            preferences = goodnessDao.getAll();
        }
        return preferences;
    }

    private void setupSaveButton() {
        saveButton.setOnClickListener(this::onSaveClicked);
    }

    private void onSaveClicked(View view) {
        saveSelectedPreferences();
    }

    private void saveSelectedPreferences() {
        showProgress(progressBar);
        saveButton.setClickable(false);
        // The id list is rebuilt from scratch on every save, so a retry after onSaveFailure sends
        // only the current selection.
        if (!selectedPreferences.isEmpty()) {
            selectedIds.clear();
            for (GoodnessPreference goodnessPreference : selectedPreferences) {
                String prefId = goodnessPreference.getId();
                selectedIds.add(prefId);
            }
            GoodnessProvider.updateGoodnessPreferences(this, selectedIds);
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        recyclerView = findViewById(R.id.preference_recycler_view);
        saveButton = findViewById(R.id.preference_save_btn);
        emptyText = findViewById(R.id.no_data_text);
        titleText = findViewById(R.id.preference_title);
        // The first label asks for all seven, the same text disableSaveButton shows for a count of
        // zero.
        saveButton.setText(getString(R.string.add_atleast_x_preferences, 7));
        Bundle bundle = getIntent().getBundleExtra("BUNDLE");
        if (bundle != null) {
            // getSerializable returns null when the key is absent, which populateUI allows for;
            // without a bundle the field keeps its empty initial list.
            savedPreferences = (List<SavedGoodnessPreference>) bundle.getSerializable("SAVED_PREF");
        }
        selectedPreferences = new ArrayList<>();
        setupActionBar();
        initToolbar();
        setupRecyclerLayout();
        setupAdapter();
        setupSaveButton();
    }

    public void onSaveSuccess() {
        hideProgress(progressBar);
        logSavedEvents(selectedIds);
        // Ids are stored as a set, so duplicates collapse and order is not kept.
        PreferenceUtility.putStringSet(this, "SAVED_GOODNESS_PREFS", new HashSet<>(selectedIds));
        PreferenceUtility.putBoolean(this, "GOODNESS_PREF_SAVED", true);
        Intent intent = new Intent(this, GoodnessStoriesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The result code is set before launching and finishing so it is in place when this
        // activity closes.
        setResult(23, intent);
        launchActivity(intent);
        finish();
    }

    public void onSaveFailure(String message) {
        hideProgress(progressBar);
        // Clickable again so the user can retry the save.
        saveButton.setClickable(true);
        Crashlytics.log(Log.INFO, "GoodnessPreferenceActivity", "save goodness Categories Failure due to " + message);
        Crashlytics.logException(new ApiErrorException("updateGoodnessPreference " + message));
        showMessage(getString(R.string.preference_save_error));

    }

    private void setupAdapter() {
        PreferenceAdapter.OnPreferencesLoadedListener onPreferencesLoadedListener = new PreferenceAdapter.OnPreferencesLoadedListener() {
            @Override
            public void onSelectionChanged(List<GoodnessPreference> selectedPreferences) {
                // The activity keeps its own copy of the list the adapter reports, and the new
                // size decides the button state.
                GoodnessPreferenceActivity.this.selectedPreferences = new ArrayList<>();
                GoodnessPreferenceActivity.this.selectedPreferences.addAll(selectedPreferences);
                onCountChanged(GoodnessPreferenceActivity.this.selectedPreferences.size());
            }
        };
        adapter = new PreferenceAdapter(this, preferences, onPreferencesLoadedListener);
        recyclerView.setAdapter(adapter);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.loading_bar);
        setupToolbar(toolbar, getString(R.string.goodness_pref_navbar_title));
    }

    private void setupActionBar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    private void setupRecyclerLayout() {
        int columnCount = 3;
        GridLayoutManager layoutManager = new GridLayoutManager(this, columnCount);

        int margin = getResources().getDimensionPixelSize(R.dimen.margin_8);
        // The spacing decoration takes the same column count as the layout manager, so the two
        // must change together.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(columnCount, margin, true, 0));
        recyclerView.setLayoutManager(layoutManager);
    }

    private void populateUI() {
        hideProgress(progressBar);
        showContent();
        // The selection is rebuilt only from the saved list; choices made before this refresh are
        // dropped.
        selectedPreferences.clear();
        if (dbHelper != null && dbHelper.isOpen()) {
            List<GoodnessPreference> preferencesList = getPreferencesFromDb();
            preferences.clear();
            if (preferencesList != null && !preferencesList.isEmpty()) {
                for (GoodnessPreference preference : preferencesList) {
                    String prefId = preference.getId();
                    boolean isSaved = false;
                    // Each row is compared against every saved id. For example, saved ids a and c
                    // against rows a, b, c mark a and c as selected.
                    if (savedPreferences!=null && !savedPreferences.isEmpty()) {
                        for (SavedGoodnessPreference savedPreference : savedPreferences) {
                            if (savedPreference.getSavedPrefId().equals(prefId)) {
                                isSaved = true;
                                break;
                            }
                        }

                        if (isSaved) {
                            preference.setSelected(true);
                            selectedPreferences.add(preference);
                        }
                    }
                    preferences.add(preference);
                }
                if (savedPreferences != null) {
                    // The button state follows the saved list's size; with no saved list it keeps
                    // its current state.
                    onCountChanged(savedPreferences.size());
                }
                adapter.notifyDataSetChanged();
            }
        } else {
            Crashlytics.log("GoodnessPreferenceActivity populateUI DB Helper is closed");
        }

    }

    private void showNoData() {
        hideProgress(progressBar);
        hideContent();
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(getString(R.string.no_data_found));
    }

    public void onPreferencesFetched(List<GoodnessPreference> goodnessPreferences) {
        savePreferencesToDb(goodnessPreferences);
        // The fetched list goes to the table and populateUI then shows what the table holds.
        populateUI();
    }

    public void onFetchSuccess(List<GoodnessPreference> goodnessPreferences, String lastModified, String etag){
        // The validators are stored for the next fetchWithCache call.
        PreferenceUtility.putString(this,"GOODNESS_PREF_LAST_MODIFIED",lastModified);
        PreferenceUtility.putString(this,"GOODNESS_PREF_ETAG",etag);
        clearPreferencesTable();
        savePreferencesToDb(goodnessPreferences);
        preferences.clear();
        preferences.addAll(goodnessPreferences);
        populateUI();
    }

    private void clearPreferencesTable() {
        if (dbHelper != null && dbHelper.isOpen()) {
            new PreferenceDao(dbHelper).deleteAll();
        }
    }

    /**
     * A 304 means the cached table is still current, so it is shown; any other status shows the
     * no-data message.
     */
    public void onFetchFailure(int statusCode) {
        Crashlytics.log(Log.INFO,"GoodnessPreferenceActivity","goodnessPreferenceFailure "+statusCode);
        if(HttpURLConnection.HTTP_NOT_MODIFIED == statusCode){
            Crashlytics.log(Log.INFO,"GoodnessPreferenceActivity","Unmodified");
            populateUI();
        }else{
            showNoData();
        }
    }

    private void savePreferencesToDb(List<GoodnessPreference> goodnessPreferences) {
        Crashlytics.log(Log.INFO, "GoodnessPreferenceActivity", "populateDB");
        if (dbHelper != null && dbHelper.isOpen()) {
            PreferenceDao dao = new PreferenceDao(dbHelper);
            // The table is emptied before inserting, so it ends up holding exactly the given list.
            dao.deleteAll();
            dao.insertAll(goodnessPreferences);
        } else {
            Crashlytics.log("GoodnessPreferenceActivity PopulateDB DB Helper is closed");
        }
    }

    private boolean hasItems(List<GoodnessPreference> preferences) {
        return preferences != null && !preferences.isEmpty();
    }

    private void fetchWithCache(){
        // Both values are null until a successful fetch has stored them.
        String lastModifiedDate = PreferenceUtility.getString(this, "GOODNESS_PREF_LAST_MODIFIED", null);
        String etagValue = PreferenceUtility.getString(this, "GOODNESS_PREF_ETAG",null);
        GoodnessProvider.fetchGoodnessPreferencesConditional(this,lastModifiedDate,etagValue);
        showProgress(progressBar);
        hideContent();
    }

    private void fetchWithoutCache(){
        GoodnessProvider.fetchGoodnessPreferences(this);
        showProgress(progressBar);
        hideContent();
    }


    private void hideContent(){
        recyclerView.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
    }

    private void showContent(){
        emptyText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * At seven or more the button is enabled, and the toast appears only on reaching exactly
     * seven. For example, 5 gives a grey button asking for 2 more, 7 shows the toast and enables
     * it, and 8 enables it with no toast.
     */
    void onCountChanged(int count){
        if (7 <= count) {
            if(7 == count){
                Toast.makeText(this, R.string.preference_toast_text, Toast.LENGTH_SHORT).show();
            }
            enableSaveButton();
        } else {
            disableSaveButton(count);
        }
    }

    private void enableSaveButton(){
        saveButton.setClickable(true);
        saveButton.setBackgroundColor(ContextCompat.getColor(this,R.color.app_green_color));
        saveButton.setText(getString(R.string.SAVE));
    }

    private void disableSaveButton(int count){
        saveButton.setClickable(false);
        saveButton.setBackgroundColor(ContextCompat.getColor(this,R.color.app_button_grey));
        // The remaining count is 7 minus the current selection.
        saveButton.setText(getString(R.string.add_atleast_x_preferences, (7 - count)));
    }

    private void logSavedEvents(List<String> ids) {
        // One event is logged per saved id, named with the id as a suffix, for example
        // saved_pref_event_12 for id 12.
        for (String id : ids) {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
            String eventName = "saved_pref_event_" + id;
            analytics.logEvent(eventName, Bundle.EMPTY);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_goodness_preference;
    }
}
