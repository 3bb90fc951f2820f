/*
 * Lets the user pick English or Hindi and saves the choice through LocaleUtils. initViews must run
 * before loadData, which pre-checks the radio button for the saved locale. The submit button
 * starts unclickable and is enabled by the checked-change listener, which maps the checked button
 * to a locale code. Submitting applies the locale and finishes with result code 10.
 */
package com.norreza.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import com.norreza.R;
import com.norreza.ui.components.SKButton;
import com.norreza.utils.LocaleUtils;
import com.norreza.utils.StringUtility;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class LanguageActivity extends BaseActivity {
    private SKButton submitButton;
    private RadioButton englishButton;
    private RadioButton hindiButton;
    private RadioGroup languageGroup;
    private String selectedLanguage;
    private SmoothProgressBar loadingBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_language;
    }

    @Override
    public void loadData() {
        String systemLocale = LocaleUtils.getSavedLocale(this);
        // Any saved value other than hi_IN, including none, falls back to English. When this check
        // changes the selection, the listener set in initViews fires, setting selectedLanguage and
        // the button state.
        if (!StringUtility.isNullOrEmptyString(systemLocale) && "hi_IN".equals(systemLocale)) {
            languageGroup.check(hindiButton.getId());
        } else {
            languageGroup.check(englishButton.getId());
        }
    }


    @Override
    public void initViews(Bundle savedInstanceState) {
        submitButton = findViewById(R.id.language_submit_button);
        englishButton = findViewById(R.id.english_choice);
        hindiButton = findViewById(R.id.hindi_choice);
        languageGroup = findViewById(R.id.language_radio);
        loadingBar = findViewById(R.id.loading_bar);
        setupListeners();
    }

    private void setupListeners() {
        setupSubmitButton();
        setupLanguageGroupListener();
    }

    private void setupLanguageGroupListener() {
        languageGroup.setOnCheckedChangeListener((group, checkedId) -> onLanguageChecked(group, checkedId));
    }

    private void onLanguageChecked(RadioGroup group, int checkedId) {
        selectLanguageById(checkedId);
        updateSubmitState();
    }

    private void setupSubmitButton() {
        submitButton.setOnClickListener(this::onSubmitClick);
        // This must follow setOnClickListener, which would otherwise leave the button clickable
        // before any language is chosen.
        submitButton.setClickable(false);
    }

    private void onSubmitClick(View view) {
        showProgress(loadingBar);
        // Disabled at once so a second tap cannot apply the locale again before the activity
        // finishes.
        submitButton.setClickable(false);
        LocaleUtils.setLocale(this, selectedLanguage);
        finishWithResult();
    }

    private void finishWithResult() {
        // Result code 10 with an empty intent tells the caller that a language was submitted.
        setResult(10, new Intent());
        finish();
    }

    /**
     * Only the Hindi button's id maps to hi_IN. Every other id, including -1 from a cleared group,
     * gives en_US.
     */
    public void selectLanguageById(int id) {
        if (id == hindiButton.getId())
            this.selectedLanguage = "hi_IN";
        else {
            this.selectedLanguage = "en_US";
        }
    }

    /**
     * Grey and unclickable while no language is set, green and clickable once one is.
     */
    private void updateSubmitState() {
        if (StringUtility.isNullOrEmptyString(this.selectedLanguage)) {
            submitButton.setClickable(false);
            submitButton.setBackgroundColor(ContextCompat.getColor(this, R.color.app_button_grey));
        } else {
            submitButton.setClickable(true);
            submitButton.setBackgroundColor(ContextCompat.getColor(this, R.color.app_green_color));
        }

    }
}
