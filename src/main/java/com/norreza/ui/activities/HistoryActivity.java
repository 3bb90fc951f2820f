/*
 * Hosts the rewards screen: a ViewPager of reward pages linked to a TabLayout, plus a home-info
 * refresh when the activity resumes. onResume calls UserProvider.getHomeInfo when refresh is
 * allowed and the network is up. The reply lands in onHomeResponse or onHomeInfoError and is
 * handled on the UI thread. The shouldRefresh flag is set in onActivityResult, which runs before
 * onResume, so returning from request code 256 skips one refresh. Back navigation goes to
 * GoodnessStoriesActivity rather than the previous screen.
 */
package com.norreza.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.tabs.TabLayout;
import com.norreza.R;
import com.norreza.campaign.UserPreferences;
import com.norreza.data.providers.UserProvider;
import com.norreza.data.responses.HomeResponse;
import com.norreza.ui.adapters.RewardsPagerAdapter;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class HistoryActivity extends BaseMenuActivity {
    private Toolbar toolbar;
    private boolean shouldRefresh = true;
    private TabLayout tabLayout;
    private SmoothProgressBar loadingBar;
    private ViewPager pager;


    @Override
    public int getLayoutId() {
        return R.layout.activity_history;
    }

    @Override
    public void loadData() {
        super.loadData();
        selectPrizedTab();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        initToolbar();
        pager = findViewById(R.id.pager);
        tabLayout = findViewById(R.id.rewardtabs);
        setClickListeners();
    }

    public void setClickListeners() {
        RewardsPagerAdapter adapter = new RewardsPagerAdapter(getSupportFragmentManager(), getApplicationContext(), this);
        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not recreate their fragments.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        setupTabs();
    }

    private void setupTabs() {
        // setupWithViewPager already links tabs to pages. The extra listener also moves the pager
        // to the position of the tapped tab.
        tabLayout.setupWithViewPager(pager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        loadingBar = findViewById(R.id.loading_bar);
        setupToolbar(toolbar, getString(R.string.rewards));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code turns refresh back on, so only a return from request 256
        // suppresses the next fetch.
        shouldRefresh = requestCode != 256;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (shouldRefresh && isNetworkAvailable()) {
            fetchHomeInfo();
        }

    }

    private void fetchHomeInfo() {
        Crashlytics.log(Log.DEBUG, "HistoryActivity", "Calling getHomeInfo service");
        UserProvider.getHomeInfo(this);
    }


    public void onHomeResponse(final HomeResponse response) {
        runOnUiThread(() -> handleHomeResponse(response));
    }

    /**
     * A null response is dropped. Otherwise the response is saved even when its status is false,
     * but the wins badge is updated only for a true status.
     */
    private void handleHomeResponse(HomeResponse response) {
        if (response == null) {
            return;
        }
        UserPreferences userPreferences = new UserPreferences(this);
        userPreferences.saveHomeResponse(response);
        if (response.getStatus()) {
            updateWinsBadge();
        }
    }

    private void showHomeInfoError() {
        showMessage(getString(R.string.error_home_info));
    }

    /**
     * Shows the home-info error message on the UI thread.
     */
    public void onHomeInfoError() {
        runOnUiThread(this::showHomeInfoError);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: it opens GoodnessStoriesActivity and closes this
        // screen.
        launchActivity(GoodnessStoriesActivity.class);
        finish();
    }
}
