package com.norreza.ui.offers;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.h;
import androidx.fragment.app.n;

public class TutorialPagerAdapter extends n {
    public TutorialPagerAdapter(h fm) {
        super(fm);
    }

    @Override
    public Fragment a(int position) {
        return TutorialPageFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        // Must equal the number of pages in TutorialPageFragment; a larger count makes pages.get
        // throw.
        return 4;
    }
}
