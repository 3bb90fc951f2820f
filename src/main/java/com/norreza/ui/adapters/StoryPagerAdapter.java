/*
 * Supplies one StoryPageFragment per goodness to a pager and passes it the goodness, the story
 * preferences and the category title as arguments. Each getItem call also logs a Firebase
 * GOODNESS_CONTENT event for that goodness.
 */
package com.norreza.ui.adapters;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentManager;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norreza.data.entities.Goodness;
import com.norreza.ui.offers.StoryPageFragment;

import java.util.ArrayList;
import java.util.List;

public class StoryPagerAdapter extends FragmentStatePagerAdapter {

    private List<Goodness> goodnesses;
    private Context context;
    private String categoryTitle;
    private ArrayList<String> storyPreferences;

    public StoryPagerAdapter(FragmentManager fm, List<Goodness> goodnesses,String categoryTitle, ArrayList<String> storyPreferences, Context context) {
        super(fm);
        this.goodnesses = goodnesses;
        this.context = context;
        this.categoryTitle = categoryTitle;
        this.storyPreferences = storyPreferences;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new StoryPageFragment();

        final Goodness goodnessForPosition = goodnesses.get(position);
        // Ids are parsed as ints only for analytics; any failure, such as a non-numeric id, is
        // just reported to Crashlytics, so the page is still created.
        try {
            final Bundle features = new Bundle();
            features.putInt("GOODNESS_ID", Integer.parseInt(goodnessForPosition.getId()));
            features.putInt("GOODNESS_CAT_ID", Integer.parseInt(goodnessForPosition.getCategoryId()));
            features.putInt("GESTURE", 1);
            FirebaseAnalytics.getInstance(context).logEvent("GOODNESS_CONTENT", features);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        // The goodness goes in as Serializable, and every page receives the same preferences list
        // and category title.
        final Bundle bundle = new Bundle();
        bundle.putSerializable("GOODNESS_INFO", goodnessForPosition);
        bundle.putStringArrayList("EXTRA_STORY_PREFERENCES", storyPreferences);
        bundle.putString("EXTRA_GOODNESS_CAT_TITLE", categoryTitle);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int getCount() {
        return goodnesses.size();
    }

}
