/*
 * Wraps a platform ProgressBar that starts hidden; show and hide switch it between visible and
 * gone, so while hidden it takes no layout space.
 */
package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.widget.ProgressBar;

class ProgressIndicator extends ProgressBar {

    public ProgressIndicator(Context context) {
        super(context);
        setVisibility(GONE);
    }

    void hide() {
        setVisibility(GONE);
    }

    void show() {
        setVisibility(VISIBLE);
    }
}
