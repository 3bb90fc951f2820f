/*
 * A checked text view that sets the OpenSans-Regular font from the app's assets in each of its
 * three constructors, including the one taking a style attribute. setCustomFont replaces it with
 * another font given by asset file name, creating a new Typeface from assets on each call.
 */
package com.norreza.ui.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

public class SkCheckedTextView extends AppCompatCheckedTextView {

    public SkCheckedTextView(Context context) {
        super(context);
        init();
    }

    public SkCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SkCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
