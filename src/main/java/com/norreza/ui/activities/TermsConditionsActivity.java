/*
 * Shows a bundled HTML terms page in a WebView under a titled toolbar; populateViews loads into
 * the WebView that bindViews found.
 */
package com.norreza.ui.activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.norreza.R;

/**
 * <p>
 * This activity shows the terms and conditions page
 * </p>
 *
 */

public class TermsConditionsActivity extends BaseActivity {

    private WebView webView;
    private Toolbar toolbar;

    @Override
    public void populateViews() {
        webView.loadUrl("file:///android_asset/skrilotc_up.htm");
        setupToolbar();
    }

    private void setupToolbar(){
        toolbar = findViewById(R.id.toolbar);
        setToolbarTitle(toolbar, getString(R.string.terms_and_conditions));
    }

    @Override
    public void bindViews(Bundle savedInstanceState) {
        webView = findViewById(R.id.term_condition_webview);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_terms_conditions;
    }
}
