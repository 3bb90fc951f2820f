package com.norreza.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.norreza.R;
import com.norreza.rewards.RewardStateProvider;
import com.norreza.interfaces.RewardState;
import com.norreza.ui.activities.HistoryActivity;

/**
 * Pager for the three reward tabs; each page's fragment and tab title come from
 * RewardStateProvider by position.
 */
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

        // Assigns a custom title view to the tab at this position, so the tab with id rewardtabs
        // must already exist in the activity and hold at least getCount tabs, or getTabAt returns
        // null.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
        tabLayout = activity.findViewById(R.id.rewardtabs);
        tabLayout.getTabAt(position).setCustomView(view);
        TextView tv = view.findViewById(R.id.tabTitle);

        RewardState state = rewardStates.getState(position);
        tv.setText(state.getTabName(context));
        state.setTabId(activity);
        return state.getTabFragment();
    }

    @Override
    public int getCount() {
        // Must match the number of tabs in rewardtabs and the states RewardStateProvider serves.
        return 3;
    }

}
