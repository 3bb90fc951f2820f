/*
 * Shows a two-column, endlessly paged grid of goodness stories under a row of preference chips,
 * and runs a batch of start-up checks for the signed-in user. When preferences have been saved,
 * loadContent runs the home checks and builds the grid and chips. Each onResume, except the one
 * right after returning from a story, resets to page one of the trending feed and asks for the
 * saved preferences again. Story results are handled by onStoriesLoaded, and failures with a
 * status code by onHomeFailureCount; chip data is handled by onSavedPreferences or
 * createWinsBadge. Chip taps and the scroll listener share pageNumber, selectedPrefId and
 * isLoadingMore to decide which page and filter to fetch next, and a page number of -1 stops
 * further paging.
 */
package com.norreza.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norreza.R;
import com.norreza.analytics.DatabaseInitializer;
import com.norreza.exception.chained.ApiErrorException;
import com.norreza.campaign.UserPreferences;
import com.norreza.data.repository.PreferenceDao;
import com.norreza.data.entities.Ckpis;
import com.norreza.data.entities.GoodnessPreference;
import com.norreza.data.entities.GoodnessStory;
import com.norreza.data.entities.SavedGoodnessPreference;
import com.norreza.data.entities.User;
import com.norreza.data.providers.GoodnessProvider;
import com.norreza.data.providers.UserProvider;
import com.norreza.data.responses.HomeResponse;
import com.norreza.data.responses.RetentionResponse;
import com.norreza.data.responses.UserResponse;
import com.norreza.ui.adapters.GoodnessChipAdapter;
import com.norreza.ui.adapters.GoodnessStoryAdapter;
import com.norreza.ui.components.GridSpacingItemDecoration;
import com.norreza.ui.components.SKButton;
import com.norreza.ui.components.SKTextView;
import com.norreza.ui.home.HomeNavigationView;
import com.norreza.utils.AppEnums;
import com.norreza.utils.AppUtils;
import com.norreza.utils.DateUtils;
import com.norreza.utils.DealManager;
import com.norreza.utils.DeviceUtils;
import com.norreza.utils.NetworkUtility;
import com.norreza.utils.PreferenceUtility;
import com.norreza.utils.StringUtility;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GoodnessStoriesActivity extends BaseMenuActivity {

    /**
     * Both location permissions are always requested together under request code 0, which is the
     * code onRequestPermissionsResult checks for.
     */
    private static final String[] LOCATION_PERMISSIONS = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    private FusedLocationProviderClient locationClient;
    /**
     * The chip holder last tapped. It is re-selected in the adapter after each load, failure or
     * chip rebuild, so the highlight survives notifyDataSetChanged. It is null until the first
     * tap, and until then updateSelectedChip does nothing.
     */
    private GoodnessChipAdapter.ChipViewHolder selectedChip;
    /**
     * True from the moment a further page is requested until a non-empty page or a failure
     * arrives; while it is true the scroll listener starts no other request.
     */
    private boolean isLoadingMore = false;
    /**
     * One-based page of the current filter. It is reset to 1 on refresh and on every chip tap,
     * incremented just before a pagination request, and set to -1 after a 404 so the scroll
     * listener stops asking.
     */
    private int pageNumber = 1;
    /**
     * Backing list of the story adapter, created in initStoryAdapter. Page one replaces its
     * contents and later pages append, always in place, so the adapter keeps seeing the same list.
     */
    private List<GoodnessStory> stories;
    /**
     * Preference ids sent with a filtered story request. A chip tap clears it and adds only the
     * tapped id, so it holds at most one entry.
     */
    private List<String> selectedPrefIds = new ArrayList<>();
    /**
     * Chip holders handed over by the adapter on each tap. They are disabled while a further page
     * loads and enabled again when a result or a failure arrives.
     */
    private List<GoodnessChipAdapter.ChipViewHolder> selectedChips = new ArrayList<>();
    /**
     * Saved preferences passed to the preference screen by openPreferences; cleared and refilled
     * wherever the chip list is rebuilt.
     */
    private List<SavedGoodnessPreference> savedPrefs = new ArrayList<>();
    private RecyclerView chipRecyclerView;
    private RecyclerView storyRecyclerView;
    private StaggeredGridLayoutManager layoutManager;

    private HomeNavigationView navDrawer;

    private ConstraintLayout chipSection;
    private Toolbar toolbar;
    private SmoothProgressBar loadingBar;

    private GoodnessChipAdapter chipAdapter;
    private GoodnessStoryAdapter storyAdapter;
    private SKButton addPrefButton;
    private SKTextView noDataText;
    /**
     * Location from the last successful getLastLocation call; onLocationUpdated stores this same
     * object once the update call reports success.
     */
    private Location lastLocation;
    /**
     * Read from preferences in checkAppUpdate when the installed app is outdated; while true, each
     * refreshing onResume shows the forced update again.
     */
    private boolean isMandatoryUpdate;
    /**
     * Filter of the current feed. The trending chip's id means the unfiltered feed, which is
     * loaded with a null id list.
     */
    private String selectedPrefId = "9999999";
    /**
     * Value returned to the chip adapter through isSelectionAllowed: true after a chip rebuild or
     * a trending tap, false after tapping any other chip.
     */
    private boolean trendingSelected = false;
    /**
     * Set in onActivityResult for the story detail request code. onActivityResult runs before
     * onResume, so the next onResume sees the flag, clears it and skips the refresh, keeping the
     * loaded pages and scroll position.
     */
    private boolean returnedFromStory;
    /**
     * Data list of the chip adapter, the same object handed to it in initChips, so it is changed
     * only with clear and add followed by notifyDataSetChanged, never reassigned. After each
     * rebuild the trending chip, when present, is its last entry.
     */
    List<GoodnessPreference> preferences = new ArrayList<>();


    @Override
    public int getLayoutId() {
        return R.layout.activity_goodness_story;
    }

    /**
     * If the user has never saved goodness preferences, the preference screen opens in place of this
     * one, and the feed,
     * chips and grid are not set up here. The tutorial check runs on both paths.
     */
    @Override
    public void loadContent() {
        super.loadContent();
        Crashlytics.log(Log.INFO, "GoodnessStoriesActivity", "updateView");

        // The flag is read with false as its default, so a fresh install takes this branch.
        if (!PreferenceUtility.getBoolean(this, "GOODNESS_PREF_SAVED", false)) {
            openScreen(GoodnessPreferenceActivity.class);
            finish();
        } else {
            // initLayoutManager sets the layoutManager field that the scroll listener reads, and
            // initStoryAdapter and initChips create the adapters and shared lists that later
            // callbacks notify.
            runHomeConfigurations();
            initLayoutManager();
            selectGoodnessTab();
            initStoryAdapter();
            initChips();
        }

        // With a default of false, the guide chain starts on every load until its last step has
        // been dismissed once; stopping partway leaves the flag unset.
        if (!PreferenceUtility.getBoolean(this, "BNB_TUTORIAL", false)) {
            showTutorial(getString(R.string.tutorial_goodness_title), getString(R.string.tutorial_goodness_desc),
                    R.id.menu_goodness_view, 1);
        }
    }


    /**
     * Shows one guide bubble over the view with the given id, dismissed by a touch outside. The
     * listener then passes step to showTutorialStep, which picks the bubble for that step, so each
     * call names the step that follows it.
     */
    private void showTutorial(String title, String desc, int viewId, int step) {

        new GuideView.Builder(this)
                .setTitle(title)
                .setContentText(desc)
                .setTargetView(findViewById(viewId))
                .setDismissType(DismissType.outside)
                .setTitleTextSize(12)
                .setContentTextSize(14)
                .setGuideListener(v -> {
                    showTutorialStep(step, v);
                })
                .build().show();

    }

    /**
     * Maps a step to the next bubble. Starting from loadContent's step 1, the chain runs goodness,
     * deals, chances, reward and settings. Settings passes 999, which falls to default and stores
     * BNB_TUTORIAL, so loadContent shows no guide again. Step 0 shows the goodness bubble again
     * with next step 1.
     */
    private void showTutorialStep(int step, View v) {
        switch (step) {
            case 0:
                showTutorial(getString(R.string.tutorial_goodness_title), getString(R.string.tutorial_goodness_desc),
                        R.id.menu_goodness_view, 1);
                break;
            case 1:
                showTutorial(getString(R.string.tutorial_deal_title), getString(R.string.tutorial_deal_desc),
                        R.id.menu_deals_view, 2);
                break;
            case 2:
                showTutorial(getString(R.string.tutorial_chances_title), getString(R.string.tutorial_chances_desc),
                        R.id.menu_ad_view, 3);
                break;
            case 3:
                showTutorial(getString(R.string.tutorial_reward_title), getString(R.string.tutorial_reward_desc),
                        R.id.menu_prized_view, 4);
                break;
            case 4:
                showTutorial(getString(R.string.tutorial_settings_title), getString(R.string.tutorial_settings_desc),
                        R.id.menu_settings_view, 999);
                break;
            default:
                PreferenceUtility.putBoolean(getApplicationContext(), "BNB_TUTORIAL", true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (returnedFromStory) {
            returnedFromStory = false;
        } else {
            Crashlytics.log(Log.INFO, "GoodnessStoriesActivity", "onResume");

            checkPendingActions();
            refreshData();
        }
        setupScrollListener();
    }

    private void refreshData() {
        // The feed restarts at page one of trending, whichever chip was picked before.
        resetViews();
        pageNumber = 1;
        selectedPrefId = "9999999";
        showLoading(loadingBar);
        loadFeed();
    }

    private void checkPendingActions() {
        checkForDeals();
        fetchHomeInfo();
        // isMandatoryUpdate keeps the value set by the last checkAppUpdate, so the forced update
        // is shown again whenever the user comes back to this screen.
        if (isMandatoryUpdate) {

            showUpdate(AppEnums.UpdateType.FORCE_UPDATE);
        }

    }

    private boolean hasPreferences(List<GoodnessPreference> preferences) {
        return preferences != null && !preferences.isEmpty();
    }

    /**
     * Null when nothing has been stored under the key, which buildPreferences treats as no saved
     * preferences.
     */
    private Set<String> getSavedPrefIds() {
        return PreferenceUtility.getStringSet(this, "SAVED_GOODNESS_PREFS", null);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        menuState = EMenuState.EMenuState_Goodness;

        chipRecyclerView = findViewById(R.id.chipRecyclerView);
        chipSection = findViewById(R.id.chip_section);
        storyRecyclerView = findViewById(R.id.story_recycler_view);
        addPrefButton = findViewById(R.id.add_pref_btn);
        noDataText = findViewById(R.id.no_data_text);

        setupToolbar();
        addPrefButton.setOnClickListener(view -> onAddPrefClick(view));
    }

    private void onAddPrefClick(View view) {
        openPreferences();
    }

    /**
     * savedPrefs is declared as a List but is only ever the ArrayList it was created as, which is
     * Serializable, so the cast holds. The preference screen receives the current selection inside
     * a bundle under BUNDLE.
     */
    private void openPreferences() {
        Intent intent = new Intent(this, GoodnessPreferenceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("SAVED_PREF", (Serializable) savedPrefs);
        intent.putExtra("BUNDLE", bundle);
        startScreenForResult(intent, 23);
    }

    public void showStoryRecycler() {
        storyRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Used once a page with stories arrives: it undoes an earlier no-data state and stops the
     * loading bar.
     */
    public void showStories() {
        storyRecyclerView.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.GONE);
        hideLoading(loadingBar);
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        loadingBar = findViewById(R.id.loading_bar);
        setToolbar(toolbar, getString(R.string.goodness_story_navbar_title));
        // navDrawer is created here and used by onBackPressed.
        navDrawer = new HomeNavigationView(this, toolbar, R.id.nav_view);
    }

    /**
     * Also asks the provider for the saved preferences again. The chip row stays hidden until
     * applySavedPreferences or createWinsBadge shows it.
     */
    private void resetViews() {
        GoodnessProvider.fetchSavedGoodnessPreferences(this);
        chipSection.setVisibility(View.GONE);
        noDataText.setVisibility(View.GONE);
        showStoryRecycler();
    }

    /**
     * Success path for the saved-preference request; the chips are rebuilt from the given list.
     */
    public void onSavedPreferences(List<SavedGoodnessPreference> prefs) {
        applySavedPreferences(prefs);
    }

    /**
     * Rebuilds the chip row from the preference ids stored on the device rather than from a
     * received list; code appears only in the error report when no chips can be built. The local
     * preferences list shadows the field: it is built first, then each entry is copied into the
     * field list through addPreference, which also refills savedPrefs.
     */
    public void createWinsBadge(int code) {
        if (preferences != null && !preferences.isEmpty()) {
            preferences.clear();
        }
        savedPrefs.clear();

        Set<String> prefs = getSavedPrefIds();
        List<GoodnessPreference> preferences = buildPreferences(prefs);
        // Empty only when no ids are stored. When ids are stored but the database is closed, it
        // still holds the trending chip alone.
        if (hasPreferences(preferences)) {

            noDataText.setVisibility(View.GONE);
            for (GoodnessPreference preference : preferences) {
                addPreference(preference);
            }
            // Resets the selection gate as a trending tap would, because the feed reloaded by
            // refreshData is the trending one.
            trendingSelected = true;
            chipAdapter.notifyDataSetChanged();
            scrollChipsToEnd();
            refreshChips();
            updateSelectedChip(selectedChip);
            chipRecyclerView.setVisibility(View.VISIBLE);
            addPrefButton.setVisibility(View.VISIBLE);
        } else {
            Crashlytics.logException(new ApiErrorException("Unable to fetch saved preferences - " + code));
            // With no chips, only the add-preference button is left, so the user can still reach
            // the preference screen from here.
            chipRecyclerView.setVisibility(View.GONE);
            addPrefButton.setVisibility(View.VISIBLE);
            Crashlytics.log(Log.INFO, "GoodnessStoriesActivity", "Failed to fetch saved user preferences");
        }
        chipSection.setVisibility(View.VISIBLE);
        hideLoading(loadingBar);


    }

    /**
     * Keeps the two lists in step: each chip gets a saved-preference object carrying only its id.
     * In createWinsBadge this includes the trending chip, so its id also ends up in savedPrefs.
     */
    private void addPreference(GoodnessPreference preference) {
        preferences.add(preference);
        SavedGoodnessPreference pref = new SavedGoodnessPreference();
        pref.setSavedPrefId(preference.getId());
        savedPrefs.add(pref);
    }

    /**
     * Trending is appended last, so scrolling to the last position brings it into view. With no
     * items the call is skipped, since the position would be -1.
     */
    private void scrollChipsToEnd() {
        if ((chipAdapter.getItemCount()) > 0) {
            chipRecyclerView.scrollToPosition(chipAdapter.getItemCount() - 1);
        }
    }

    /**
     * One lookup is made per stored id, and each is skipped when the database field is null or
     * closed. The trending chip is appended only when at least one id is stored, so an absent or
     * empty set gives an empty list. Chip order follows the set's iteration order.
     */
    private List<GoodnessPreference> buildPreferences(Set<String> prefs) {
        List<GoodnessPreference> preferences = new ArrayList<>();
        if (prefs != null && !prefs.isEmpty()) {

            for (String pref : prefs) {

                if (database != null && database.isOpen()) {
                    PreferenceDao preferenceDao = new PreferenceDao(database);
                    preferences.add(preferenceDao.getById(pref));
                }
            }

            preferences.add(createTrendingPreference());
        }
        return preferences;
    }


    /**
     * Unfiltered trending request: a null id list and the current pageNumber, sent as a string.
     */
    private void loadFeed() {
        GoodnessProvider.fetchGoodnessStories(this, "1", String.valueOf(pageNumber), null);

    }

    /**
     * Only downward scrolls (dy > 0) are checked. The near-end test uses the first span's first
     * visible position. For example, with 6 children on screen, first visible position 12 and 20
     * items, 6 + 12 = 18 reaches 20 - 2, so the next page is requested.
     */
    private void setupScrollListener() {
        storyRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {

                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    // Sized to the two spans set in initLayoutManager.
                    int[] firstVisibleItems = new int[2];
                    firstVisibleItems = layoutManager.findFirstVisibleItemPositions(firstVisibleItems);
                    int pastVisiblesItems = firstVisibleItems[0];
                    // No new request is made while one is pending, and none once a 404 has set
                    // pageNumber to -1.
                    if (!isLoadingMore) {
                        if (pageNumber != -1) {
                            if (visibleItemCount + pastVisiblesItems >= totalItemCount - 2) {
                                //Do pagination.. i.e. fetch new data
                                isLoadingMore = true;
                                showLoading(loadingBar);
                                // Disables the tracked chips so the filter cannot change mid-page;
                                // populateStories or onHomeFailureCount enables them again.
                                updateChipSelection();
                                // Incremented before the call so that loadFeed or
                                // loadStoriesForPref reads the new page number.
                                pageNumber++;
                                if ("9999999".equals(selectedPrefId)) {
                                    loadFeed();
                                } else {
                                    loadStoriesForPref();
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Each saved id is looked up while the database is open, then trending is appended even when
     * the received list is empty, so the row ends with at least the trending chip. savedPrefs
     * takes the received objects as they are.
     */
    private void applySavedPreferences(List<SavedGoodnessPreference> prefs) {
        trendingSelected = true;
        preferences.clear();
        if (database != null && database.isOpen()) {
            PreferenceDao preferenceDao = new PreferenceDao(database);

            for (SavedGoodnessPreference pref : prefs) {
                preferences.add(preferenceDao.getById(pref.getSavedPrefId()));
            }
        }
        savedPrefs.clear();
        savedPrefs.addAll(prefs);
        preferences.add(createTrendingPreference());

        chipAdapter.notifyDataSetChanged();
        refreshChips();
        updateSelectedChip(selectedChip);
        chipSection.setVisibility(View.VISIBLE);
        scrollChipsToEnd();
    }

    /**
     * Every feed branch compares against this id to mean unfiltered; the name comes from
     * resources.
     */
    private GoodnessPreference createTrendingPreference() {
        GoodnessPreference pref = new GoodnessPreference();
        pref.setName(getString(R.string.TRENDING));
        pref.setId("9999999");
        return pref;
    }

    private void initChips() {
        Crashlytics.log(Log.INFO, "GoodnessStoriesActivity", "initChipAdapter");

        GoodnessChipAdapter.ChipSelectionListener selectionListener = new GoodnessChipAdapter.ChipSelectionListener() {
            @Override
            public void onChipSelected(GoodnessPreference preference, List<GoodnessChipAdapter.ChipViewHolder> holders, GoodnessChipAdapter.ChipViewHolder currentHolder) {
                // A tap restarts the feed: page 1, a single-id filter, and the tapped chip
                // remembered for re-highlighting. Trending reloads the unfiltered feed; any other
                // chip loads stories for that preference and closes the selection gate reported by
                // isSelectionAllowed.
                showLoading(loadingBar);
                showStoryRecycler();
                pageNumber = 1;
                selectedPrefIds.clear();
                selectedPrefId = preference.getId();
                selectedPrefIds.add(selectedPrefId);
                // Adds the holders the adapter supplies to the list that updateChipSelection and
                // refreshChips act on.
                selectedChips.addAll(holders);
                selectedChip = currentHolder;
                logPrefClick(selectedPrefId);
                if ("9999999".equals(selectedPrefId)) {
                    loadFeed();
                    trendingSelected = true;
                } else {
                    trendingSelected = false;
                    loadStoriesForPref();
                }
            }

            @Override
            public boolean isSelectionAllowed() {
                return trendingSelected;
            }
        };

        // Passes the shared preferences list by reference; later rebuilds change that list in
        // place and notify this adapter.
        chipAdapter = new GoodnessChipAdapter(this, preferences, selectionListener);
        chipRecyclerView.setAdapter(chipAdapter);

        scrollChipsToEnd();
        refreshChips();
        updateSelectedChip(selectedChip);
        chipSection.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing before the first tap or before initChips has created the adapter.
     */
    private void updateSelectedChip(GoodnessChipAdapter.ChipViewHolder holder) {
        if (holder != null && chipAdapter != null) {
            chipAdapter.selectChip(holder);
        }
    }

    /**
     * Filtered request for the single id in selectedPrefIds, at the current page.
     */
    private void loadStoriesForPref() {
        GoodnessProvider.fetchGoodnessStories(this, "1", String.valueOf(pageNumber), selectedPrefIds);
    }

    /**
     * Failure path for a story request, given its status code. Chips are re-enabled and the
     * loading bar hidden first in every case. A 304 or any other code replaces the grid with the
     * no-data text. A 404 does so only on page 1, then sets pageNumber to -1 so paging stops,
     * leaving any pages already shown in place. isLoadingMore is cleared in every case.
     */
    public void onHomeFailureCount(int requestCode) {
        refreshChips();
        updateSelectedChip(selectedChip);
        hideLoading(loadingBar);
        if (304 == requestCode) {
            Crashlytics.log(Log.DEBUG, "GoodnessStoriesActivity", "Unmodified");
            noDataText.setVisibility(View.VISIBLE);
            storyRecyclerView.setVisibility(View.GONE);
        } else if (404 == requestCode) {
            if (pageNumber == 1) {
                noDataText.setVisibility(View.VISIBLE);
                storyRecyclerView.setVisibility(View.GONE);
            }
            pageNumber = -1;
            Crashlytics.log(Log.DEBUG, "GoodnessStoriesActivity", "end of pages");

        } else {
            Crashlytics.logException(new ApiErrorException("GoodnessStoryFailure " + requestCode));
            noDataText.setVisibility(View.VISIBLE);
            storyRecyclerView.setVisibility(View.GONE);
        }
        isLoadingMore = false;
    }

    /**
     * Page 1 clears the list and notifies before appending, so a new filter or refresh replaces
     * the old stories, and an empty page 1 shows the no-data text. Later pages are only appended.
     */
    public void onStoriesLoaded(List<GoodnessStory> stories) {
        if (this.stories != null) {
            if (1 == pageNumber) {
                this.stories.clear();
                storyAdapter.notifyDataSetChanged();
                if (stories == null || stories.isEmpty()) {
                    noDataText.setVisibility(View.VISIBLE);
                    storyRecyclerView.setVisibility(View.GONE);
                }
            }
        }
        populateStories(stories);
    }

    /**
     * Enables the tracked chips. It is skipped before initChips, or before any tap has supplied
     * holders.
     */
    private void refreshChips() {
        if (chipAdapter != null && !selectedChips.isEmpty()) {
            chipAdapter.enableChips(selectedChips);
        }
    }

    private void updateChipSelection() {
        if (chipAdapter != null && !selectedChips.isEmpty()) {

            chipAdapter.disableChips(selectedChips);
        }
    }

    /**
     * Runs for every result: it hides loading, re-enables chips and re-highlights the chosen one.
     * Only a non-empty list is appended, clears isLoadingMore and shows the grid; an empty list
     * leaves the current view as it is.
     */
    private void populateStories(List<GoodnessStory> stories) {
        Crashlytics.log(Log.INFO, "GoodnessStoriesActivity", "populateUI");
        hideLoading(loadingBar);
        refreshChips();
        updateSelectedChip(selectedChip);
        if (stories != null && !stories.isEmpty()) {
            this.stories.addAll(stories);
            storyAdapter.notifyDataSetChanged();
            isLoadingMore = false;
            showStories();
        }
    }

    /**
     * Story detail opens with request code 100, which onActivityResult turns into a skipped
     * refresh. The author profile opens without a request code, so returning from it refreshes the
     * feed in onResume.
     */
    private void initStoryAdapter() {
        stories = new ArrayList<>();
        GoodnessStoryAdapter.OnStoryClickListener storyClickListener = new GoodnessStoryAdapter.OnStoryClickListener() {
            @Override
            public void onStoryClick(GoodnessStory story) {
                //Leads to new activity with story details...
                logStoryClick(story.getPreferencesId(), story.getAuthorInfo().getAuthorName(), story.getId(), story.getTitle());
                Intent contentIntent = new Intent(GoodnessStoriesActivity.this, GoodnessStoryContentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("GOODNESS_STORY", story);
                contentIntent.putExtra("BUNDLE", bundle);
                startActivityForResult(contentIntent, 100);
            }

            @Override
            public void onAuthorClick(GoodnessStory story) {
                Intent intent = new Intent(GoodnessStoriesActivity.this, AuthorProfileActivity.class);
                intent.putExtra("AUTHOR_ID", story.getAuthorInfo().getAuthorId());
                startScreen(intent);
            }
        };

        storyAdapter = new GoodnessStoryAdapter(this, stories, storyClickListener);
        storyRecyclerView.setAdapter(storyAdapter);
    }

    private void initLayoutManager() {
        // Two vertical staggered columns. The decoration is also given span count 2 and the
        // margin_8 spacing in pixels, and the scroll listener's position array assumes these two
        // spans.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.margin_8);
        storyRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, spacingInPixels, true, 0));
        storyRecyclerView.setLayoutManager(layoutManager);
    }


    /**
     * One event per chip, named with the chip's id and sent with no parameters.
     */
    private void logPrefClick(String prefId) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        analytics.logEvent("pref_tag_click_" + prefId, Bundle.EMPTY);
    }

    /**
     * Logs one event per preference id on the story, then one for the author and one for the story
     * id and title, with the names put through replaceSpaceWithUnderScore. An empty id array logs
     * only the last two events.
     */
    private void logStoryClick(String[] pref, String author, String storyId, String storyTitle) {

        for (String p : pref) {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
            analytics.logEvent("story_pref_click_event_" + p, Bundle.EMPTY);
        }
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        analytics.logEvent("story_author_click_event_" + StringUtility.replaceSpaceWithUnderScore(author), Bundle.EMPTY);

        analytics.logEvent("story_click_event_" + storyId + "_" + StringUtility.replaceSpaceWithUnderScore(storyTitle), Bundle.EMPTY);
    }

    private void runHomeConfigurations() {
        Crashlytics.log(Log.INFO, "GoodnessStoriesActivity", "homeConfigurations");

        DeviceUtils.initAwsClient(this);
        if (shouldUpdateLocation()) {
            updateLocation();
        }
        fetchUserProfile();
        checkAppUpdate();
        checkTermsAndConditions();
        checkFacebookToken();
        checkGeolocation();
        UserPreferences userPreferences = new UserPreferences(this);
        if (userPreferences.isWithinRetentionPeriod())
            fetchRetention();
        boolean isViewed = PreferenceUtility.getBoolean(this, "INVITE_FRIEND_VIEWED", false);
        boolean chancesViewed = PreferenceUtility.getBoolean(this, "CHANCES_VIEWED", false);
        // The referral popup appears only after the chances screen has been marked viewed and
        // while the invite has not.
        if (chancesViewed && !isViewed) {
            showReferralPopup();
        }
    }

    /**
     * Both fine and coarse permission are required. If either is missing, the permission flow
     * starts, and the location is read only after both are granted in onRequestPermissionsResult.
     */
    private void updateLocation() {
        Crashlytics.log(Log.INFO, "GoodnessStoriesActivity", "start update Location");
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        int finePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarsePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (finePermission != PackageManager.PERMISSION_GRANTED ||
                coarsePermission != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission();
        } else {
            requestLocation();
        }
    }

    /**
     * locationClient is set in updateLocation, which runs before this method on both shown paths
     * that reach it.
     */
    private void requestLocation() {
        Task<Location> task = locationClient.getLastLocation();
        // The listener is bound to this activity, so Play services removes it when the activity
        // stops.
        task.addOnCompleteListener(this, completedTask -> onLocationResult(completedTask));
    }

    /**
     * getLastLocation can succeed with a null result when no fix is cached, so both success and a
     * non-null result are checked. Coordinates are sent only when isNonZero accepts both strings
     * and a network is up. A failed task's exception goes to Crashlytics, while a null result is
     * dropped without logging.
     */
    private void onLocationResult(Task task) {
        if (task.isSuccessful() && task.getResult() != null) {
            lastLocation = (Location) task.getResult();
            String lat = String.valueOf(lastLocation.getLatitude());
            String lng = String.valueOf(lastLocation.getLongitude());
            if (StringUtility.isNonZero(lat) && StringUtility.isNonZero(lng) && NetworkUtility.isNetworkAvailable(this)) {
                Crashlytics.log(Log.DEBUG, "GoodnessStoriesActivity", "Calling updateLatLong ");
                UserProvider.updateLatLng(this, lat, lng);

            }
        } else {

            Crashlytics.logException(task.getException());
        }
    }

    private void requestLocationPermission() {
        // When the system advises a rationale for either permission, a non-cancelable dialog
        // explains it first and its OK button makes the request; otherwise the request is made
        // directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(getString(R.string.permission_location_rationale))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), this::dismissDialog);

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            ActivityCompat.requestPermissions(this, LOCATION_PERMISSIONS, 0);
        }
    }

    /**
     * OK handler of the rationale dialog; the dialog arguments are not used.
     */
    private void dismissDialog(DialogInterface dialog, int which) {

        ActivityCompat.requestPermissions(this, LOCATION_PERMISSIONS, 0);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {

            // PERMISSION_GRANTED is 0, so this passes only when every result is a grant. Both
            // permissions are checked again before reading the location.
            if (AppUtils.areAllZero(grantResults)) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    requestLocation();
                }

            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void fetchUserProfile() {
        if (isUserLoggedIn()) {
            Crashlytics.log(Log.DEBUG, "GoodnessStoriesActivity", "Calling getUserProfile service");
            UserProvider.getUserProfile(this);
        }
    }

    /**
     * runOnUiThread moves the handling to the main thread, so this callback can be invoked from
     * any thread.
     */
    public void onUserResponse(UserResponse userResponse) {
        runOnUiThread(() -> handleUser(userResponse));
    }


    /**
     * The user is saved, then given the e-mail stored on the device and checked for locale. Device
     * registration follows only when DeviceUtils reports that it is needed.
     */
    private void handleUser(UserResponse userResponse) {
        User user = userResponse.result.user;
        if (user != null) {
            new UserPreferences(this).saveUser(user);
            user.setEmail(PreferenceUtility.getString(this, "USER_EMAIL_ACCOUNT", ""));
            syncUserLocale(user);
            if (DeviceUtils.needsDeviceRegistration(this)) {
                registerDeviceToken();
            }
        }
    }

    public void onUserProfileFailure() {
        runOnUiThread(() -> logUserProfileFailure());
    }

    private static void logUserProfileFailure() {
        Crashlytics.log("getUserProfile, Service Fail ");

    }

    /**
     * The locale stored on the device wins. For example, with a user locale of fr_FR and a stored
     * en_US, the user is set to en_US, the change is logged and the profile is sent. With EN_us
     * against en_US the comparison ignores case, so nothing is sent. A null user locale always
     * triggers the update.
     */
    private void syncUserLocale(User user) {
        String userLocale = user.getUserLocale();
        String prefLocale = PreferenceUtility.getString(this, "USER_LOCALE", "en_US");
        if (userLocale == null || !userLocale.equalsIgnoreCase(prefLocale)) {
            user.setUserLocale(prefLocale);
            AppUtils.logLocaleEvent(this, prefLocale);
            UserProvider.updateProfile(this, user);
        }

    }

    private void registerDeviceToken() {
        UserPreferences userPreferences = new UserPreferences(this);
        String deviceToken = userPreferences.getDeviceToken();
        String endpoint = userPreferences.getEndpointArn();
        Crashlytics.log(Log.DEBUG, "GoodnessStoriesActivity", "Calling updateDeviceToken service");
        UserProvider.updateDeviceToken(this, deviceToken, endpoint);
    }

    /**
     * Acts only when a version check is due and the app is outdated. The stored IS_MANDATORY flag
     * picks a forced or a soft update, and is kept in isMandatoryUpdate for later resumes.
     */
    private void checkAppUpdate() {
        if (AppUtils.isVersionCheckDue(this)) {

            if (AppUtils.isAppOutdated(this)) {
                isMandatoryUpdate = PreferenceUtility.getBoolean(this, "IS_MANDATORY", false);
                if (isMandatoryUpdate) {
                    showUpdate(AppEnums.UpdateType.FORCE_UPDATE);
                } else {
                    showUpdate(AppEnums.UpdateType.SOFT_UPDATE);
                }
            }
        }
    }

    private void checkTermsAndConditions() {
        String version = PreferenceUtility.getString(this, "KEY_T_AND_C_VERSION", "");
        // Shown unless the stored version equals "2" ignoring case. A missing value reads as
        // empty, so a first run always shows it.
        if (!"2".equalsIgnoreCase(version)) {
            showTermsAndConditions();
        }
    }

    /**
     * Nothing happens while the current Facebook token exists and has not expired. Otherwise login
     * opens at once when no fb_date is stored. With a date stored, it opens only on a Wednesday
     * whose formatted date differs from it: a date from last week opens it, while a stored date
     * equal to today does not.
     */
    private void checkFacebookToken() {
        if (!isFacebookTokenValid()) {
            String dateString = PreferenceUtility.getString(this, "fb_date", "");

            if (StringUtility.isNullOrEmptyString(dateString)) {
                openFacebookLogin();
            } else {
                String todaysDate = DateUtils.formatDateSlash(System.currentTimeMillis());
                if (DateUtils.isWednesday() && !todaysDate.equalsIgnoreCase(dateString)) {
                    openFacebookLogin();
                }
            }
        }

    }


    private boolean isFacebookTokenValid() {
        AccessToken fbToken = AccessToken.getCurrentAccessToken();
        if (fbToken != null) {
            return !fbToken.isExpired();
        } else return false;
    }

    private void openFacebookLogin() {
        Intent intent = new Intent(this, FacebookActivity.class);
        startScreen(intent);
    }

    /**
     * With geolocation off, the profile dialog is shown instead, so the preferences prompt in
     * checkPreferences is reached only when geolocation is on.
     */
    private void checkGeolocation() {
        boolean isGeolocationEnabled = PreferenceUtility.getBoolean(this, "USER_GEOLOCATION",
                false);
        if (!isGeolocationEnabled) {
            showMessageDialog(getString(R.string.update_geolocation));
        } else {
            checkPreferences();
        }
    }

    /**
     * Skipped while the activity is finishing. The dialog cannot be cancelled, and its only button
     * opens the profile editor.
     */
    public void showMessageDialog(String message) {
        if (!isFinishing()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), this::onEarnChancesConfirmed);

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    private void onEarnChancesConfirmed(DialogInterface dialogInterface, int i) {
        openScreen(EditProfileActivity.class);
        dialogInterface.dismiss();
    }

    private void checkPreferences() {
        if (PreferenceUtility.getBoolean(this, "SHOULD_SET_PREFERENCES", false)) {
            showPreferencesDialog(getString(R.string.update_preferences));
        }
    }

    /**
     * Without a network no retention request is made, and nothing here retries it.
     */
    private void fetchRetention() {
        if (NetworkUtility.isNetworkAvailable(this)) {
            Crashlytics.log(Log.DEBUG, "GoodnessStoriesActivity", "Calling retention service");
            UserProvider.getRetention(this);
        }
    }

    /**
     * Marks the invite as viewed before showing, so the popup appears once even if it is left
     * open. Both buttons hide it, and the invite button also opens the invite screen.
     */
    public void showReferralPopup() {
        PreferenceUtility.putBoolean(this, "INVITE_FRIEND_VIEWED", true);
        RelativeLayout popupView = findViewById(R.id.referral_popup);
        ImageView closePopUp = popupView.findViewById(R.id.pop_up_close);

        SKTextView popupTitle = popupView.findViewById(R.id.referral_popup_title);

        SKButton inviteFrnd = popupView.findViewById(R.id.invite_frnd_btn);

        closePopUp.setOnClickListener(view -> closePopup(popupView, view));
        inviteFrnd.setOnClickListener(view -> onInviteClicked(popupView, view));
        popupView.setVisibility(View.VISIBLE);
    }


    private static void closePopup(RelativeLayout popupView, View view) {
        popupView.setVisibility(View.GONE);
    }

    private void onInviteClicked(RelativeLayout popupView, View view) {
        popupView.setVisibility(View.GONE);
        openScreen(InviteFriendActivity.class);
    }

    public void onLocationUpdateSuccess() {
        runOnUiThread(this::onLocationUpdated);
    }

    private void onLocationUpdated() {
        Crashlytics.log(Log.INFO, "Location", "updateLatLong success");
        PreferenceUtility.putLong(this, "LAST_LOCATION_UPDATE_TIME", Calendar.getInstance().
                getTimeInMillis());

        PreferenceUtility.saveLocation(this, lastLocation);
    }

    public void onRetentionResponse(RetentionResponse retentionResponse) {
        runOnUiThread(() -> handleRetention(retentionResponse));
    }

    private void handleRetention(RetentionResponse retentionResponse) {

        if (retentionResponse != null) {
            if (retentionResponse.getStatus()) {
                processRetention(retentionResponse);
            }
        }
    }

    /**
     * Each KPI can fire up to four events, each guarded by its own flag keyed by the KPI name. For
     * example, a KPI with days, referrals and ad views all true and no flags set fires the days,
     * referral, ad-view and composite events. This method only reads those flags. PROVIDER_SET is
     * written back as read, or as a new empty set when absent.
     */
    private void processRetention(RetentionResponse retentionResponse) {

        List<Ckpis> ckpis = retentionResponse.result.getCkpis();
        Set<String> adProviderDate = PreferenceUtility.getStringSet(this, "PROVIDER_SET", null);
        if (adProviderDate == null) {
            adProviderDate = new HashSet<>();
        }
        for (Ckpis kpi : ckpis) {
            String name = kpi.getName();
            if (kpi.isDays()) {
                if (!PreferenceUtility.getBoolean(this, name + "_RETENTION_EVENT", false)) {
                    DatabaseInitializer.logDaysEvent(this, name);
                }
            }
            if (kpi.isReferrals()) {
                if (!PreferenceUtility.getBoolean(this, name + "_REFERRAL_EVENT_FIRED", false)) {
                    DatabaseInitializer.logReferralEvent(this, name);
                }
            }
            if (kpi.isAdViews()) {
                if (!PreferenceUtility.getBoolean(this, name + "_ADVIEW_EVENT_FIRED", false)) {
                    DatabaseInitializer.logAdViewEvent(this, name);
                }
            }
            if (kpi.isDays() && kpi.isReferrals() && kpi.isAdViews()) {
                if (!PreferenceUtility.getBoolean(this, name + "_COMPOSITE_EVENT_FIRED", false)) {
                    DatabaseInitializer.logCompositeEvent(this, kpi.getName());
                }
            }
        }

        PreferenceUtility.putStringSet(this, "PROVIDER_SET", adProviderDate);

    }

    /**
     * The pending id is cleared right after the flash-deal screen opens, so each pending deal
     * opens once; a null or empty id opens nothing.
     */
    private void checkForDeals() {
        String productId = DealManager.getInstance().getPendingDealId();
        Crashlytics.log(Log.INFO, "GoodnessStoriesActivity", "checkForDeals " + productId);
        if (!StringUtility.isNullOrEmptyString(productId)) {
            Intent intent = new Intent(this, FlashDealActivity.class);
            intent.putExtra("EXTRA_PRODUCT_ID", productId);
            startScreen(intent);
            DealManager.getInstance().setPendingDealId("");
        }
    }

    /**
     * The loading bar is shown only when a request is made; handleHome and showHomeError hide it.
     */
    private void fetchHomeInfo() {
        if (isUserLoggedIn()) {
            showLoading(loadingBar);
            Crashlytics.log(Log.INFO, "GoodnessStoriesActivity", "getHomeInfo");
            UserProvider.getHomeInfo(this);
        }
    }

    public void onHomeResponse(HomeResponse homeResponse) {
        runOnUiThread(() -> handleHome(homeResponse));
    }

    /**
     * A null response still hides the loading bar. Any other response is saved even when its
     * status is false, and badges update only on a true status.
     */
    private void handleHome(HomeResponse homeResponse) {
        hideLoading(loadingBar);
        if (homeResponse == null) {
            return;
        }

        new UserPreferences(this).saveHomeResponse(homeResponse);

        if (homeResponse.getStatus()) {
            updateBadges();
        }
    }

    public void onHomeFailure() {
        runOnUiThread(() -> showHomeError());
    }

    private void showHomeError() {
        hideLoading(loadingBar);
        showErrorMessage(getString(R.string.error_home_info));
    }

    public void onUserUpdateResponse(UserResponse userResponse) {
        runOnUiThread(() -> updateUser(userResponse));
    }

    /**
     * Unlike handleUser, no e-mail, locale or device steps follow the save.
     */
    private void updateUser(UserResponse userResponse) {
        User user = userResponse.result.user;
        new UserPreferences(this).saveUser(user);
    }

    public void onLocaleUpdateFailure() {
        Crashlytics.log(Log.ERROR, "GoodnessStoriesActivity", "Failure while updating user profile locale");
    }


    @Override
    public void onBackPressed() {
        // Back closes the drawer when closeDrawer reports that it did; only otherwise is back
        // handled normally.
        if (!navDrawer.closeDrawer()) {
            super.onBackPressed();
        }
    }

    /**
     * Code 10 rebuilds the activity through recreate. Code 100, used for story details, only sets
     * returnedFromStory. Other codes, including the 23 used by openPreferences, get nothing here
     * beyond the super call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10) {
            recreate();
        } else if (requestCode == 100) {
            returnedFromStory = true;
        }
    }

}
