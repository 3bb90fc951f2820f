/*
 * Shows saved offers as coupon tabs: a ViewPager fed by CouponTabsAdapter and linked to a
 * TabLayout, under a toolbar titled with the saved offers string. updateView clears the stored
 * offer badge flag. Every onResume builds a new adapter, so the tabs reload whenever the screen
 * returns. The adapter receives this activity, through which it can reach the database helper and
 * refresh the menu badges.
 */
package com.norreza.ui.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norreza.R;
import com.norreza.data.DatabaseHelper;
import com.norreza.ui.adapters.CouponTabsAdapter;
import com.norreza.utils.PreferenceUtility;

public class CouponSaveActivity extends BaseMenuActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private boolean showingFilter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_coupon_save;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        initToolbar();
    }

    @Override
    public void updateView() {
        super.updateView();
        resetOfferBadge();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupPager(this);
    }

    public void setupPager(CouponSaveActivity activity) {
        CouponTabsAdapter mAdapter = new CouponTabsAdapter(getSupportFragmentManager(), activity, this);
        // Keeps two pages on each side of the current one alive, so switching between nearby tabs
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        setupTabs();
    }

    private void setupTabs() {
        // setupWithViewPager takes the tab titles from the adapter, and the added listener also
        // moves the pager to whichever tab is picked.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tabs) {
                viewPager.setCurrentItem(tabs.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tabs) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tabs) {
            }
        });
    }

    private void initToolbar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(myToolbar, getString(R.string.saved_offers));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_my_offers, menu);
        // The first menu item is treated as the filter item. It gets the plain filter icon when
        // showingFilter is true, and the remove-outline icon otherwise.
        MenuItem filterMenu = menu.getItem(0);
        if (showingFilter) {
            filterMenu.setIcon(R.drawable.ic_filter_white_24dp);
        } else {
            filterMenu.setIcon(R.drawable.ic_filter_remove_outline_white_24dp);
        }
        return true;
    }

    private void resetOfferBadge() {
        PreferenceUtility.putBoolean(this, "OFFER_BADGE_VAL", false);
    }

    /**
     * After a coupon was opened or offered for cleanup, the menu badges show the current counts.
     */
    public void refreshOffers() {
        updateBadges();
    }

    public DatabaseHelper getDatabaseHelper() {
        return this.dbHelper;
    }
}
