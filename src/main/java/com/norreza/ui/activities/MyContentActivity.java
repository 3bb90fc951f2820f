/*
 * Shows a placeholder screen: a WebView displaying a bundled not_found.gif asset under a toolbar
 * with an up arrow. Tapping up goes through onBackPressed, which closes the activity.
 */
package com.norreza.ui.activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.norreza.R;

public class MyContentActivity extends BaseActivity {
    private Toolbar toolbar;
    private WebView webView;


    @Override
    public int getLayoutId() {
        return R.layout.activity_my_content;
    }


    @Override
    public void loadData() {

    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.content_toolbar);
        webView = findViewById(R.id.no_content_webview);
        webView.loadUrl("file:///android_asset/not_found.gif");
        setupActionBar();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void setupActionBar() {
        setSupportActionBar(toolbar);
        // If no action bar is set, the up-arrow setup is skipped.
        if (getSupportActionBar() == null) {
            return;
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
