/*
 * Base for screens that share a five-item bottom navigation bar; it tracks the current screen in
 * menuState and keeps number badges on two of the items. loadContent configures the bar and,
 * unless menuState is Goodness, draws badges from the HomeResponse cached in UserPreferences.
 * onResume attaches the click handlers. A click on any item other than the current one hides the
 * keyboard and starts that item's screen, finishing this one on every path except the ads path
 * that shows a dialog. The item positions used by the code are 0 goodness, 1 deals, 2 ads, 3
 * prized and 4 settings.
 */
package com.norreza.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.norreza.R;
import com.norreza.campaign.UserPreferences;
import com.norreza.data.responses.HomeResponse;
import com.norreza.utils.AppUtils;
import com.norreza.utils.PreferenceUtility;

import q.rorbin.badgeview.QBadgeView;

public abstract class BaseMenuActivity extends BaseActivity {

    public enum EMenuState {

        EMenuState_None,
        EMenuState_Goodness,
        EMenuState_Ads,
        EMenuState_Deals,
        EMenuState_Prized,
        EMenuState_Setting
    }
    /**
     * Stays None until a subclass or a select method sets it. Every click handler compares against
     * it so that tapping the current screen's item does nothing.
     */
    protected EMenuState menuState = EMenuState.EMenuState_None;

    private BottomNavigationViewEx bottomNavigation;

    private BottomNavigationItemView goodnessView;
    private BottomNavigationItemView adsView;
    private BottomNavigationItemView dealsView;
    private BottomNavigationItemView prizedView;
    private BottomNavigationItemView settingsView;

    /**
     * Each badge is created on its first positive count and reused after that; see
     * setAdsBadgeCount and setWinsBadgeCount.
     */
    private QBadgeView adsBadge;
    private QBadgeView winsBadge;

    @Override
    public void initViews(Bundle savedInstanceState) {

        adsView = (BottomNavigationItemView) findViewById(R.id.menu_ad_view);
        prizedView = (BottomNavigationItemView) findViewById(R.id.menu_prized_view);
        dealsView = (BottomNavigationItemView) findViewById(R.id.menu_deals_view);
        goodnessView = (BottomNavigationItemView) findViewById(R.id.menu_goodness_view);
        settingsView = (BottomNavigationItemView) findViewById(R.id.menu_settings_view);
    }

    @Override
    public void loadContent() {

        setupBottomNavigation();

        // The Goodness screen draws no badges on load.
        if (menuState != EMenuState.EMenuState_Goodness) {

            updateBadges();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Handlers are attached again on every resume. setOnClickListener replaces any earlier
        // handler and makes the view clickable again, which undoes the setClickable(false) applied
        // before navigating.
        setClickListeners();
    }

    private void setClickListeners(){

        adsView.setOnClickListener(v -> {
            onAdsClick(v);
        });

        dealsView.setOnClickListener(v -> {
            onDealsClick(v);
        });

        prizedView.setOnClickListener(v -> {
            onPrizedClick(v);
        });

        goodnessView.setOnClickListener(v -> {
            onGoodnessClick(v);
        });

        settingsView.setOnClickListener(v -> {
            onSettingsClick(v);
        });
    }

    private void onAdsClick(View v){

        if (menuState != EMenuState.EMenuState_Ads) {

            AppUtils.hideKeyboard(this);

            // Disabled before navigating so that a second tap on this view is not delivered while
            // the next screen starts.
            adsView.setClickable(false);
            navigateToAds();
        }
    }

    private void onDealsClick(View v){

        if (menuState != EMenuState.EMenuState_Deals) {

            AppUtils.hideKeyboard(this);

            selectDealsTab();

            navigateTo(FlashDealActivity.class);
            finish();
        }
    }

    private void onPrizedClick(View v){

        if (menuState != EMenuState.EMenuState_Prized) {

            AppUtils.hideKeyboard(this);

            prizedView.setClickable(false);
            selectPrizedTab();

            navigateTo(HistoryActivity.class);
            finish();
        }
    }

    private void onGoodnessClick(View v) {

        if (menuState != EMenuState.EMenuState_Goodness) {

            AppUtils.hideKeyboard(this);

            selectGoodnessTab();

            goodnessView.setClickable(false);
            Intent intent = null;

            // The flag defaults to false, so until preferences are saved the goodness item opens
            // the preference screen instead of the stories list.
            if(PreferenceUtility.getBoolean(this, "GOODNESS_PREF_SAVED", false)) {

                intent = new Intent(this, GoodnessStoriesActivity.class);
                // CLEAR_TOP brings an existing stories screen forward and removes the activities
                // above it in its task, instead of stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            else {

                intent = new Intent(this, GoodnessPreferenceActivity.class);
            }

            launchIntent(intent);
            finish();
        }
    }

    private void onSettingsClick(View v){

        if (menuState != EMenuState.EMenuState_Setting){

            AppUtils.hideKeyboard(this);

            selectSettingsTab();

            settingsView.setClickable(false);

            navigateTo(SettingActivity.class);
            finish();
        }
    }

    protected void selectGoodnessTab(){

        menuState = EMenuState.EMenuState_Goodness;

        bottomNavigation.setCurrentItem(0);

        // Goodness is the only tab recoloured here. Item 0's icon and title are tinted dark green,
        // overriding the mid-gray that setupBottomNavigation gives it.
        final int TITLE_ACTIVE_COLOR = R.color.app_dark_green;
        final int ICON_ACTIVE_COLOR = R.color.app_dark_green;

        bottomNavigation.setIconTintList(0, getResources().getColorStateList(ICON_ACTIVE_COLOR));
        bottomNavigation.setTextTintList(0, getResources().getColorStateList(TITLE_ACTIVE_COLOR));
    }

    protected void selectPrizedTab(){

        menuState = EMenuState.EMenuState_Prized;

        // Item 3 is also the item the wins badge binds to.
        bottomNavigation.setCurrentItem(3);
    }

    protected void selectDealsTab(){

        menuState = EMenuState.EMenuState_Deals;

        bottomNavigation.setCurrentItem(1);
    }

    protected void selectSettingsTab(){

        menuState = EMenuState.EMenuState_Setting;

        bottomNavigation.setCurrentItem(4);
    }

    private void navigateToAds(){

        UserPreferences userPreferences = new UserPreferences(this);
        HomeResponse homeResponse = userPreferences.getHomeResponse();

        // The ads screen opens only when the cached home response reports at least one ad. A
        // missing response, a missing result or a count of 0 shows the invite dialog instead.
        if(homeResponse != null &&
                homeResponse.result != null &&
                homeResponse.result.adsCount > 0) {

            updateAdsBadge();

            navigateTo(CampaignActivity.class);
            finish();
        }
        else{

            showEarnChancesDialog();
        }
    }

    private void showEarnChancesDialog(){

        // Skips the dialog while the activity is finishing, since showing a dialog on a finishing
        // activity can fail with a bad window token.
        if(!isFinishing()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.earn_chances))
                    .setCancelable(true)
                    .setNegativeButton(getString(R.string.no), (dialog, id) -> {
                        dialog.dismiss();
                    })
                    .setPositiveButton(getString(R.string.yes), (dialog, id) -> {

                        dialog.dismiss();

                        navigateForResult(InviteFriendActivity.class, 4);
                    });

            AlertDialog levelsDialog = builder.create();
            levelsDialog.show();
        }
    }

    protected void updateBadges(){

        UserPreferences userPreferences = new UserPreferences(this);
        HomeResponse homeResponse = userPreferences.getHomeResponse();

        // Nothing is drawn without a cached response. A count of 0 or less leaves any existing
        // badge unchanged rather than clearing it.
        if(homeResponse == null ||
                homeResponse.result == null){

            return;
        }

        if(homeResponse.result.adsCount > 0) {

            //show ads badge.
            setAdsBadgeCount(homeResponse.result.adsCount);
        }

        if(homeResponse.result.winsCount > 0) {

            //show rewards badge.
            setWinsBadgeCount(homeResponse.result.winsCount);
        }
    }

    protected void setupBottomNavigation(){

        // Must run before any select method or badge method, because this is where
        // bottomNavigation is assigned. Labels stay visible at size 10, animation and shifting
        // mode are off, and item 0 is reset to mid gray.
        final float ITEM_TITLE_SIZE = 10.0F;

        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setTextVisibility(true);
        bottomNavigation.enableAnimation(false);
        bottomNavigation.enableShiftingMode(false);

        bottomNavigation.setTextSize(ITEM_TITLE_SIZE);

        bottomNavigation.setIconVisibility(true);

        final int ICON_ACTIVE_COLOR = R.color.mid_gray;
        final int TITLE_ACTIVE_COLOR = R.color.mid_gray;

        bottomNavigation.setIconTintList(0, getResources().getColorStateList(ICON_ACTIVE_COLOR));
        bottomNavigation.setTextTintList(0, getResources().getColorStateList(TITLE_ACTIVE_COLOR));
    }

    private void createWinsBadge(int badgeCount){

        Crashlytics.log(Log.INFO, "pal", "createRewardsBadgeView");

        // Binds a new badge to item 3. setWinsBadgeCount rebinds to the same position, so the two
        // must stay in step.
        winsBadge = new QBadgeView(this);
        winsBadge.setBadgeNumber(badgeCount)
                .setGravityOffset(14.0F, 2.0F, true)
                .bindTarget(this.bottomNavigation.getBottomNavigationItemView(3))
                .setBadgeTextSize(8.0F, true)
                .setBadgePadding(2.0F, true);
    }

    private void createAdsBadge(int badgeCount){

        // Binds a new badge to item 2, the ads position also used by setAdsBadgeCount.
        adsBadge = new QBadgeView(this);
        adsBadge.setBadgeNumber(badgeCount)
                .setGravityOffset(14.0F, 2.0F, true)
                .bindTarget(this.bottomNavigation.getBottomNavigationItemView(2))
                .setBadgeTextSize(8.0F, true)
                .setBadgePadding(2.0F, true);
    }

    protected void updateWinsBadge(){

        UserPreferences userPreferences = new UserPreferences(this);
        HomeResponse homeResponse = userPreferences.getHomeResponse();

        if(homeResponse == null ||
                homeResponse.result == null){

            return;
        }
        // Refreshes only the wins badge, using the same null and non-positive rules as
        // updateBadges.
        if(homeResponse.result.winsCount > 0)
            setWinsBadgeCount(homeResponse.result.winsCount);
    }

    protected void updateAdsBadge(){

        UserPreferences userPreferences = new UserPreferences(this);
        HomeResponse homeResponse = userPreferences.getHomeResponse();

        if(homeResponse == null ||
                homeResponse.result == null){

            return;
        }
        // Refreshes only the ads badge, using the same null and non-positive rules as
        // updateBadges. navigateToAds calls it just before leaving for the campaign screen.
        if(homeResponse.result.adsCount > 0)
            setAdsBadgeCount(homeResponse.result.adsCount);
    }

    private void setAdsBadgeCount(int count){

        if(adsBadge != null){

            // Reuses the existing badge, updating its number and binding it again to item 2
            // instead of creating another badge view.
            adsBadge.setBadgeNumber(count).bindTarget(this.bottomNavigation.getBottomNavigationItemView(2));
        }
        else{

            createAdsBadge(count);
        }
    }

    private void setWinsBadgeCount(int count) {

        if (winsBadge != null) {

            // The wins counterpart of setAdsBadgeCount: it rebinds the existing badge to item 3,
            // or creates it on first use.
            winsBadge.setBadgeNumber(count).bindTarget(this.bottomNavigation.getBottomNavigationItemView(3));
        }
        else{

            createWinsBadge(count);
        }
    }
}
