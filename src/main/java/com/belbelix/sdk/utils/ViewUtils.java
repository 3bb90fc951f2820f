package com.belbelix.sdk.utils;

import android.view.View;
import android.view.ViewParent;

/**
 * View tree helpers.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * @return the nearest ancestor of the view that is of the given type, or null
     */
    public static <T extends View> T getAncestor(View view, Class<T> type) {
        // The search starts at the parent, so the view itself is never returned.
        ViewParent parent = view.getParent();
        // The loop ends at the root, whose parent is null.
        while (parent != null) {
            if (type.isInstance(parent)) {
                return type.cast(parent);
            }
            parent = parent.getParent();
        }
        return null;
    }
}
