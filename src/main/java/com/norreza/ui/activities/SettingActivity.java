package com.norreza.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.norreza.R;

/**
 * The settings tab: the same entries as the drawer of the goodness stories (search, deal
 * preferences, saved offers and events, profile, terms, language, help, referral), each opening
 * its screen.
 */
public class SettingActivity extends BaseMenuActivity {

    /** The language screen's result recreates this screen in the chosen language. */
    private static final int REQUEST_LANGUAGE = 10;

    /**
     * Every id must exist in activity_setting, or findViewById returns null in initViews and the
     * loop throws. Every id also needs a branch in onEntryClick, or its click does nothing.
     */
    private static final int[] ENTRY_IDS = {R.id.setting_search_view, R.id.setting_preferences_view,
            R.id.setting_offers, R.id.setting_events, R.id.setting_profile_view, R.id.setting_terms,
            R.id.setting_language_view, R.id.setting_learn_to_norreza, R.id.setting_referral};

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        menuState = EMenuState.EMenuState_Setting;
        Toolbar toolbar = findViewById(R.id.toolbar);
        initToolbar(toolbar, getString(R.string.settings));
        for (int id : ENTRY_IDS) {
            findViewById(id).setOnClickListener(this::onEntryClick);
        }
    }

    @Override
    public void loadContent() {
        super.loadContent();
        selectSettingsTab();
    }

    private void onEntryClick(View view) {
        int id = view.getId();
        if (id == R.id.setting_search_view) {
            openActivity(CompareProductActivity.class);
        } else if (id == R.id.setting_preferences_view) {
            openActivity(DealPrefActivity.class);
        } else if (id == R.id.setting_offers) {
            openActivity(CouponSaveActivity.class);
        } else if (id == R.id.setting_events) {
            openActivity(EventSaveActivity.class);
        } else if (id == R.id.setting_profile_view) {
            openActivity(ProfileActivity.class);
        } else if (id == R.id.setting_terms) {
            openActivity(TermsConditionsActivity.class);
        } else if (id == R.id.setting_language_view) {
            // Only the language entry opens for a result; onActivityResult matches on
            // REQUEST_LANGUAGE.
            openActivityForResult(LanguageActivity.class, REQUEST_LANGUAGE);
        } else if (id == R.id.setting_learn_to_norreza) {
            openActivity(HelpActivity.class);
        } else if (id == R.id.setting_referral) {
            openActivity(InviteFriendActivity.class);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code recreates the screen, so backing out of the language screen also
        // rebuilds it.
        if (requestCode == REQUEST_LANGUAGE) {
            recreate();
        }
    }
}
