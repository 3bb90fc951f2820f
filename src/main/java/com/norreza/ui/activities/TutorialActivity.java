/*
 * Pages through tutorial fragments in a ViewPager: Back steps one page back until the first page,
 * and a "next" ValueBox event moves one page forward.
 */
package com.norreza.ui.activities;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.norreza.R;
import com.norreza.analytics.ValueBox;
import com.norreza.ui.offers.TutorialPagerAdapter;

import org.greenrobot.eventbus.Subscribe;

public class TutorialActivity extends BaseActivity {
    private ViewPager viewPager;

    @Override
    public void populateViews() {
        // Turns off the over-scroll effect at the first and last pages.
        viewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        TutorialPagerAdapter adapter = new TutorialPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }

    @Override
    public void bindViews(Bundle savedInstanceState) {
        viewPager = findViewById(R.id.tutorial_container);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tutorial;
    }

    @Override
    public void onBackPressed() {
        // Back leaves the activity only from the first page; on any later page it moves one page
        // back instead.
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    @Subscribe
    public void onMessageEvent(ValueBox messageEvent) {
        if ("next".equals(messageEvent.value)) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

}
