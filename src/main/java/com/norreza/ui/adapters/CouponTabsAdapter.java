package com.norreza.ui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.norreza.R;
import com.norreza.ui.activities.CouponSaveActivity;
import com.norreza.ui.offers.SavedCouponsFragment;

/**
 * The {@link CouponTabsAdapter} class backs the view pager that has two
 * pages controlled by {@link com.google.android.material.tabs.TabLayout} to show Instore category and Online category
 */

public class CouponTabsAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private CouponSaveActivity activity;
    private TabLayout tabLayout;

    public CouponTabsAdapter(FragmentManager fm, Context context, CouponSaveActivity activity) {
        super(fm);
        this.context = context;
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // Looked up on every page request because the tab layout belongs to the activity, which
        // must already have its tabs created, or getTabAt returns null.
        tabLayout = (TabLayout) activity.findViewById(R.id.tabs);
        createTabView(position);
        SavedCouponsFragment fragment = new SavedCouponsFragment();
        // Page 1 gives value 1; every other position, in practice 0, gives 0.
        int offersPage = position == 1 ? 1 : 0;
        Bundle bundle = new Bundle();
        bundle.putInt("OFFER_PAGE_VALUE", offersPage);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * Creates the custom view for the tab at the given position and sets it on that tab
     */
    public View createTabView(int position) {

        View tabView = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
        // Assumes the tab layout already holds a tab at this position.
        tabLayout.getTabAt(position).setCustomView(tabView);
        TextView tv = (TextView) tabView.findViewById(R.id.tabTitle);
        tv.setText(getTabTitle(position));
        // Set while the tab row may be measuring; lay it out again once that pass is done.
        tabView.post(tabView::requestLayout);

        switch (position) {
            case 0:
                tabLayout.getTabAt(position).getCustomView().setId(R.id.tab_online_store);
                break;

            case 1:
                tabLayout.getTabAt(position).getCustomView().setId(R.id.tab_instore_store);
                break;
        }
        return tabView;

    }

    /**
     * Returns the title of the tab at the given position
     */
    private CharSequence getTabTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.Online_Store);

            case 1:
                return context.getString(R.string.Instore_Store);
        }
        // Only reached for positions other than 0 and 1, which getCount never produces.
        return null;
    }

}
