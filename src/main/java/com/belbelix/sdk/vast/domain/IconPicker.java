/*
 * Chooses an icon by resource kind: static-resource icons first, otherwise HTML ones if any exist,
 * otherwise iframe ones. It returns the first qualifying icon in the input's iteration order, or
 * null if none qualifies.
 */
package com.belbelix.sdk.vast.domain;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.Collection;

@Keep
public class IconPicker implements Icon.Picker {

    private static Collection<Icon> filterIcons(Collection<Icon> icons) {
        Collection<Icon> filteredIcons = new ArrayList<Icon>();
        boolean hasHtmlResource = false;

        for (Icon icon : icons) {
            if (icon.resource.staticResource != null) {
                filteredIcons.add(icon);
            } else if (!TextUtils.isEmpty(icon.resource.htmlResource)) {
                hasHtmlResource = true;
            }
        }

        if (filteredIcons.isEmpty()) {
            for (Icon icon : icons) {
                final String s = hasHtmlResource ? icon.resource.htmlResource : icon.resource.iFrameResource;
                if (!TextUtils.isEmpty(s)) {
                    filteredIcons.add(icon);
                }
            }
        }

        return filteredIcons;
    }

    @Override
    public Icon pick(Collection<Icon> icons) {
        if (icons.isEmpty()) {
            return null;
        }

        icons = filterIcons(icons);

        if (icons.isEmpty()) {
            return null;
        }

        // Icons are not ranked by size here, unlike CompanionAdPicker; the filtered list keeps the
        // input order, so the earliest qualifying icon wins.
        return icons.iterator().next();
    }
}
