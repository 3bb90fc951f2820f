/*
 * Supplies the pages of a three-page rewards pager. Each page's fragment and tab title come from a
 * RewardStateProvider indexed by position. When getItem builds a page, and again after every pager
 * update, tabs in the activity's rewardtabs TabLayout get an inflated custom_tab view titled from
 * the matching state. The state's setTabId is then called with the activity.
 */
package com.norreza.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.norreza.R;
import com.norreza.rewards.RewardStateProvider;
import com.norreza.interfaces.RewardState;
import com.norreza.ui.activities.HistoryActivity;

public class RewardsPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private TabLayout tabLayout;
    private HistoryActivity activity;
    private RewardStateProvider rewardStates;

    public RewardsPagerAdapter(final FragmentManager fm, final Context context, HistoryActivity activity) {
        super(fm);
        this.context = context;
        this.activity = activity;
        rewardStates = new RewardStateProvider();

    }

    @Override
    public Fragment getItem(final int position) {

        // The tab layout is found again on every call, so it must already be in the activity's
        // view. getTabAt(position) must return a tab, because setTabTitleView uses it directly.
        tabLayout = activity.findViewById(R.id.rewardtabs);
        setTabTitleView(tabLayout.getTabAt(position), position);
        return rewardStates.getState(position).getTabFragment();
    }

    @Override
    public void finishUpdate(final ViewGroup container) {
        super.finishUpdate(container);
        // Pages restored from saved state or not yet built never pass through getItem.
        tabLayout = activity.findViewById(R.id.rewardtabs);
        for (int i = 0; i < getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Only tabs still lacking a custom view are filled, so views set earlier by getItem
            // are not inflated again.
            if (tab != null && tab.getCustomView() == null) {
                setTabTitleView(tab, i);
            }
        }
    }

    private void setTabTitleView(final TabLayout.Tab tab, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
        tab.setCustomView(view);
        TextView tv = view.findViewById(R.id.tabTitle);
        RewardState state = rewardStates.getState(position);
        tv.setText(state.getTabName(context));
        state.setTabId(activity);
    }

    @Override
    public int getCount() {
        // The count is fixed at three, so the provider must return a state for positions 0 to 2.
        return 3;
    }

}
