/*
 * A multi-token auto-complete field that can show its suggestion dropdown before anything is
 * typed. When showAlways is set, enoughToFilter always passes. That lets the list open when the
 * view attaches to a window while focused, and when a click listener is set.
 */
package com.norreza.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;

@SuppressLint("AppCompatCustomView")
public class InstantAutoCompleteTextView extends MultiAutoCompleteTextView {
    private boolean showAlways;
    public InstantAutoCompleteTextView(Context context) {
        super(context);
    }
    public InstantAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InstantAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public InstantAutoCompleteTextView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    public void setShowAlways(boolean showAlways) {
        this.showAlways = showAlways;
    }

    @Override
    public boolean enoughToFilter() {
        // With showAlways false, this falls back to the platform's threshold check.
        return showAlways || super.enoughToFilter();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Filtering and the dropdown run at the moment a listener is set, not when the view is
        // clicked, and are skipped unless the window is visible.
        super.setOnClickListener(l);
        filterAndShowDropDown();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    private void showDropDownIfFocused() {
        if (enoughToFilter() && isFocused() && getWindowVisibility() == View.VISIBLE) {
            showDropDown();
        }
    }

    /**
     * Filters against the whole current text, then shows the dropdown; keyCode 0 stands for no key
     * event.
     */
    private void filterAndShowDropDown() {
        if (enoughToFilter() && getWindowVisibility() == View.VISIBLE) {
            performFiltering(getText(), 0);
            showDropDown();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On attach the list opens only if this field already has focus.
        showDropDownIfFocused();
    }
}
