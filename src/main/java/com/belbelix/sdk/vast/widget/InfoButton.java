/*
 * Shows an info icon that stays hidden until a non-empty URL arrives, and on click hands that URL
 * to an InfoListener. setInfoUrl and setListener each rebuild the click handler from both stored
 * values, so they may be called in either order.
 */
package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import com.belbelix.sdk.vast.R;

public class InfoButton extends AppCompatImageButton {

    private String infoUrl;
    private InfoListener listener;

    public InfoButton(Context context) {
        super(context);

        setImageDrawable(context.getResources().getDrawable(R.drawable.avo_vast_ic_error_outline_24dp));
        setScaleType(ScaleType.CENTER_CROP);
        setPadding(0, 0, 0, 0);
        setBackgroundColor(Color.TRANSPARENT);
        setVisibility(GONE);
        setId(R.id.avo_vast_info);
    }

    public void setInfoUrl(String url) {
        this.infoUrl = url;

        // An empty or null URL does not hide a button that is already shown.
        if (!TextUtils.isEmpty(url)) {
            setVisibility(VISIBLE);
        }

        setListener(listener);
    }

    public void setListener(InfoListener listener) {
        this.listener = listener;

        // A handler is attached only when both a URL and a listener are present, so a click never
        // reports an empty URL.
        if (TextUtils.isEmpty(infoUrl) || listener == null) {
            setOnClickListener(null);
        } else {
            setOnClickListener(new InfoClickListener(infoUrl, listener));
        }
    }

    interface InfoListener {
        void onInfoClicked(String url);
    }

    private static class InfoClickListener implements OnClickListener {

        /**
         * Captured when the handler is wired; a later setInfoUrl installs a new handler rather
         * than changing this one.
         */
        private final String url;
        private final InfoListener listener;

        private InfoClickListener(String url, InfoListener listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            listener.onInfoClicked(url);
        }
    }
}
