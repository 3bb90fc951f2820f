package com.norreza.utils;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * The count on the app's launcher icon. Launchers without badge support ignore it.
 */
public class BadgeUtils {

    /**
     * A count of 0 removes the badge.
     */
    public static void setBadgeCount(Context context, int count) {
        // The boolean result of applyCount is dropped, so an unsupported launcher is not reported.
        ShortcutBadger.applyCount(context, count);
    }
}
