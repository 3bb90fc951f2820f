/*
 * Builds a borderless image button that shows the close icon, fills its bounds with center-crop,
 * and carries a fixed view id so layouts and listeners can find it.
 */
package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.graphics.Color;

import androidx.appcompat.widget.AppCompatImageButton;

import com.belbelix.sdk.vast.R;

public class CloseButton extends AppCompatImageButton {

    public CloseButton(Context context) {
        super(context);

        setImageDrawable(context.getResources().getDrawable(R.drawable.avo_vast_ic_highlight_off_24dp));
        setScaleType(ScaleType.CENTER_CROP);
        setPadding(0, 0, 0, 0);
        setBackgroundColor(Color.TRANSPARENT);
        setId(R.id.avo_vast_close);
    }

}
