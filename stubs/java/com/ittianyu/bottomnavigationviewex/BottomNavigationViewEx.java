// Stand-in for the BottomNavigationViewEx library's BottomNavigationViewEx: the calls the app
// makes, on material's BottomNavigationView and its item views.
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

import java.util.ArrayList;
import java.util.List;

public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationMenuView getBottomNavigationMenuView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BottomNavigationMenuView) {
                return (BottomNavigationMenuView) getChildAt(i);
            }
        }
        return null;
    }

    public BottomNavigationItemView getBottomNavigationItemView(int position) {
        return (BottomNavigationItemView) getBottomNavigationMenuView().getChildAt(position);
    }

    public int getItemCount() {
        return getMenu().size();
    }

    public void setCurrentItem(int index) {
        setSelectedItemId(getMenu().getItem(index).getItemId());
    }

    public void setIconTintList(int index, ColorStateList tint) {
        getBottomNavigationItemView(index).setIconTintList(tint);
    }

    public void setTextTintList(int index, ColorStateList tint) {
        getBottomNavigationItemView(index).setTextColor(tint);
    }

    public void setIconVisibility(boolean visibility) {
        for (int i = 0; i < getItemCount(); i++) {
            for (View view : children(getBottomNavigationItemView(i), ImageView.class)) {
                view.setVisibility(visibility ? VISIBLE : GONE);
            }
        }
    }

    public void setTextVisibility(boolean visibility) {
        setLabelVisibilityMode(visibility ? LabelVisibilityMode.LABEL_VISIBILITY_LABELED
                : LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED);
    }

    /** Without animation the selected label keeps the size of the others. */
    public void enableAnimation(boolean enable) {
        if (!enable) {
            for (int i = 0; i < getItemCount(); i++) {
                List<View> labels = children(getBottomNavigationItemView(i), TextView.class);
                float size = Float.MAX_VALUE;
                for (View label : labels) {
                    size = Math.min(size, ((TextView) label).getTextSize());
                }
                for (View label : labels) {
                    ((TextView) label).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                }
            }
        }
    }

    public void enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_SELECTED
                : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        setItemHorizontalTranslationEnabled(enable);
    }

    public void setTextSize(float sp) {
        for (int i = 0; i < getItemCount(); i++) {
            for (View label : children(getBottomNavigationItemView(i), TextView.class)) {
                ((TextView) label).setTextSize(sp);
            }
        }
    }

    private static List<View> children(View view, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(children(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
