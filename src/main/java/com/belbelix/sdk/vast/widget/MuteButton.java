/*
 * Shows a mute toggle whose icon comes from a state selector driven by the view's selected flag.
 * select and deselect set that flag directly without notifying anyone, while a click flips it and
 * reports the new state to a MuteListener.
 */
package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import com.belbelix.sdk.vast.R;

public class MuteButton extends AppCompatImageButton {

    public MuteButton(Context context) {
        super(context);

        setImageDrawable(context.getResources().getDrawable(R.drawable.avo_vast_selector_mute));
        setEnabled(true);
        setPadding(0, 0, 0, 0);
        setScaleType(ScaleType.CENTER_CROP);
        setBackgroundColor(Color.TRANSPARENT);
        setId(R.id.avo_vast_mute);
    }

    public void select() {
        setSelected(true);
    }

    public void deselect() {
        setSelected(false);
    }

    public void setListener(final MuteListener listener) {
        setOnClickListener(listener != null ? new MuteClickListener(listener) : null);
    }

    interface MuteListener {
        void onMuted();

        void onUnmuted();
    }

    private static class MuteClickListener implements OnClickListener {

        private final MuteListener listener;

        private MuteClickListener(MuteListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // The new state is worked out first: becoming selected reports onMuted and becoming
            // unselected reports onUnmuted. Only then is the view updated, so during the callback
            // the view still shows its old selected state.
            final boolean selected = !v.isSelected();
            if (selected) {
                listener.onMuted();
            } else {
                listener.onUnmuted();
            }
            v.setSelected(selected);
        }
    }
}
