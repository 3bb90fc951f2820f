/*
 * Contract for one HistoryActivity tab: it supplies its Fragment and a title resolved through a
 * Context, and receives the activity through setTabId.
 */
package com.norreza.interfaces;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.norreza.ui.activities.HistoryActivity;

public interface RewardState {
    Fragment getTabFragment();

    String getTabName(Context context);

    void setTabId(HistoryActivity activity);
}
