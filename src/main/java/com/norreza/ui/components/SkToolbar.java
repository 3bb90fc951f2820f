/*
 * A toolbar that styles itself in each of its three constructors. It sets a white background, an
 * elevation from resources on API 21 and up, a back navigation icon, and layout params of full
 * width with a fixed height from resources.
 */
package com.norreza.ui.components;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.norreza.R;

public class SkToolbar extends Toolbar {

    public SkToolbar(Context context) {
        super(context);
        applyStyle(context);
    }

    public SkToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(context);
    }

    public SkToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle(context);
    }

    private void applyStyle(Context context) {

        setBackground(ContextCompat.getDrawable(context, R.color.white));
        // setElevation exists only from Lollipop, so older versions skip that step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(getResources().getDimension(R.dimen.toolbar_elevation));
        }
        setNavigationIcon(ContextCompat.getDrawable(context, R.drawable.common_back_icon));

        // getDimension returns a float pixel value, and the cast truncates it to whole pixels.
        LayoutParams params =
                new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.toolbar_height));
        setLayoutParams(params);

    }
}
