/*
 * Chooses the companion ad that best fits the device screen. It first narrows the candidates by
 * resource kind, preferring static resources, then HTML, then iframe. Among those it returns the
 * one whose pixel area is closest to the screen's.
 */
package com.belbelix.sdk.vast.domain;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

@Keep
public class CompanionAdPicker implements Companion.Picker {

    private final int deviceArea;

    public CompanionAdPicker(Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Screen area in pixels, taken once at construction; for example, 1080 by 1920 gives
        // 2,073,600.
        this.deviceArea = metrics.widthPixels * metrics.heightPixels;
    }

    private static Collection<Companion> filterCompanions(Collection<Companion> companions) {
        Collection<Companion> filteredCompanions = new ArrayList<Companion>();
        boolean hasHtmlResource = false;

        for (Companion companion : companions) {
            if (companion.resource.staticResource != null) {
                filteredCompanions.add(companion);
            } else if (!TextUtils.isEmpty(companion.resource.htmlResource)) {
                hasHtmlResource = true;
            }
        }

        // This fallback runs only when no companion has a static resource. If any companion has
        // HTML, only HTML companions qualify, otherwise only iframe ones do; for example, one HTML
        // companion and one iframe companion leave just the HTML one.
        if (filteredCompanions.isEmpty()) {
            for (Companion companion : companions) {
                final String s = hasHtmlResource ? companion.resource.htmlResource : companion.resource.iFrameResource;
                if (!TextUtils.isEmpty(s)) {
                    filteredCompanions.add(companion);
                }
            }
        }

        return filteredCompanions;
    }

    @Override
    public Companion pick(Collection<Companion> companions) {

        if (companions.isEmpty()) {
            return null;
        }

        companions = filterCompanions(companions);

        if (companions.isEmpty()) {
            return null;
        }

        // The companion whose area is closest to the device area wins
        return Collections.max(companions, new Comparator<Companion>() {
            @Override
            public int compare(Companion left, Companion right) {
                final int leftArea = left.width * left.height;
                final int rightArea = right.width * right.height;
                // Positive when left is closer to the device area, so max returns the closest. For
                // example, against 2,073,600, a 1280x720 companion (distance 1,152,000) beats a
                // 300x250 one (distance 1,998,600).
                return Math.abs(rightArea - deviceArea) - Math.abs(leftArea - deviceArea);
            }
        });
    }
}
