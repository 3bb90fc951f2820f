/*
 * A text view that sets the OpenSans-Regular font from the app's assets in both constructors.
 * setCustomFont replaces it with another font given by asset file name, creating a new Typeface
 * from assets on each call.
 */
package com.norreza.ui.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class SKTextView extends AppCompatTextView {

    public SKTextView(Context context) {
        super(context);
        init();
    }

    public SKTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        applyDefaultFont();
    }

    private void applyDefaultFont() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Regular.ttf"));
    }

    public void setCustomFont(String typefaceName) {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), typefaceName));
    }
}
