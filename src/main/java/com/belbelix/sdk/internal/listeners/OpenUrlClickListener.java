package com.belbelix.sdk.internal.listeners;

import android.view.View;

import com.belbelix.sdk.nativeassets.model.NativeAdData;

/**
 * Opens a url when the view is clicked.
 */
public class OpenUrlClickListener implements View.OnClickListener {

    private final String url;

    public OpenUrlClickListener(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        // Takes the context from the clicked view, so the listener holds none itself.
        NativeAdData.openUrl(view.getContext(), url);
    }
}
