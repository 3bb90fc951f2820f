/*
 * Gives a pager four tutorial pages, creating each TutorialPageFragment from its position. The
 * count must match the four pages TutorialPageFragment builds.
 */
package com.norreza.ui.offers;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class TutorialPagerAdapter extends FragmentStatePagerAdapter {
    public TutorialPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return TutorialPageFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return 4;
    }
}
