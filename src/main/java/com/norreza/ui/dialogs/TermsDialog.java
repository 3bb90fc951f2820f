/*
 * Shows the terms as an HTML page from the app's assets in a WebView, inside a full-width dialog
 * that back or an outside tap cannot close. The accept text is enabled once the page finishes
 * loading. Accepting logs an analytics event, stores the terms version "2" in preferences, records
 * the acceptance through DatabaseInitializer and closes the dialog, which is the only way out.
 */
package com.norreza.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.norreza.R;
import com.norreza.analytics.DatabaseInitializer;
import com.norreza.utils.PreferenceUtility;

public class TermsDialog extends Dialog {
    WebView webView;
    TextView acceptText;
    Context context;

    public TermsDialog(Context context) {
        super(context);
        this.context = context;
        getWindow();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_term_condition);
        webView = findViewById(R.id.term_condition_webview);
        acceptText = findViewById(R.id.term_condition_accept_textview);
        setupWindow();
        webView.loadUrl("file:///android_asset/skrilotc_up.htm");
        setCancelable(false);
        bindListeners();
    }

    private void setupWindow() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    private void bindListeners() {
        acceptText.setOnClickListener(this::onAcceptClicked);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Enabling on load means accept cannot be tapped before the terms have been shown.
                acceptText.setEnabled(true);
            }
        });
    }

    private void onAcceptClicked(View view) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent("funnel_terms_accepted",Bundle.EMPTY);
        // The stored value is the accepted terms version, kept under KEY_T_AND_C_VERSION.
        PreferenceUtility.putString(context, "KEY_T_AND_C_VERSION", "2");
        DatabaseInitializer.trackTermsAccepted(context);
        dismiss();
    }

}
