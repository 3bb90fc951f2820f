/*
 * Shows one page of a four-page onboarding tutorial. newInstance stores the position in the "page"
 * argument, onCreate reads it back, and onCreateView takes the matching TutorialPage from a list
 * that every instance builds in its constructor. It fills the text, colours, images and button
 * label, and hides the intro headings on all pages but the first. The start button posts a "next"
 * ValueBox on the default EventBus for pages 0 to 2, while on the last page, or from the cross
 * button on any page, completeTutorial records the event, opens LoginActivity and finishes the
 * host activity.
 */
package com.norreza.ui.offers;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.norreza.R;
import com.norreza.analytics.DatabaseInitializer;
import com.norreza.analytics.ValueBox;
import com.norreza.ui.activities.LoginActivity;
import com.norreza.ui.components.SKTextView;
import com.norreza.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class TutorialPageFragment extends Fragment {

    private int pageIndex;

    /**
     * The order of this list sets which page each pager position shows; the last entry uses the
     * start label instead of the next label.
     */
    private final List<TutorialPage> pages = new ArrayList<>();

    public TutorialPageFragment() {
        pages.add(new TutorialPage(R.color.green_tutorial, R.drawable.tutorial_1_icon,
                R.drawable.tutorial_bottom, R.string.tutorial_one_title, R.string.tutorial_one_description, R.string.tutorial_next));
        pages.add(new TutorialPage(R.color.grey_tutorial, R.drawable.tutorial_3_icon,
                R.drawable.tutorial_bottom_2, R.string.tutorial_two_title, R.string.tutorial_two_description, R.string.tutorial_next));
        pages.add(new TutorialPage(R.color.green_tutorial, R.drawable.tutorial_2_icon,
                R.drawable.tutorial_bottom, R.string.tutorial_three_title, R.string.tutorial_three_description, R.string.tutorial_next));
        pages.add(new TutorialPage(R.color.grey_tutorial, R.drawable.tutorial_4_india_icon,
                R.drawable.tutorial_bottom_4, R.string.tutorial_four_title, R.string.tutorial_four_description, R.string.start));
    }

    /**
     * Holds resource ids only, resolved against the inflater's context when the page view is
     * built.
     */
    public class TutorialPage {
        private final int backgroundColor;
        private final int iconRes;
        private final int bottomImageRes;
        private final int titleRes;
        private final int descriptionRes;
        private final int buttonTextRes;

        TutorialPage(int color, int icon, int bottomImage, int title,
                     int description, int buttonText) {
            this.backgroundColor = color;
            this.iconRes = icon;
            this.bottomImageRes = bottomImage;
            this.titleRes = title;
            this.descriptionRes = description;
            this.buttonTextRes = buttonText;
        }
    }

    /**
     * The position goes through arguments rather than a field, so the framework still has it when
     * it recreates the fragment with the no-arg constructor.
     */
    public static TutorialPageFragment newInstance(int position) {
        TutorialPageFragment fragment = new TutorialPageFragment();
        Bundle args = new Bundle();
        args.putInt("page", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null when the fragment was not created through newInstance, and an
        // index outside 0 to 3 makes pages.get throw in onCreateView.
        pageIndex = getArguments().getInt("page");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.view_tutorial_page, container, false);

        final TutorialPage page = pages.get(pageIndex);

        SKTextView titleOne = root.findViewById(R.id.tutorial_title1_textview);
        SKTextView titleThree = root.findViewById(R.id.tutorial_title3_textview);
        SKTextView subTitle = root.findViewById(R.id.tutorial_title2_textview);
        SKTextView description = root.findViewById(R.id.tutorial_body1_textview);
        // The page's title string goes into the first body text view and its description into the
        // second.
        description.setText(inflater.getContext().getString(page.titleRes));

        SKTextView subDescription = root.findViewById(R.id.tutorial_body2_textview);
        subDescription.setText(inflater.getContext().getString(page.descriptionRes));

        ImageView icon = root.findViewById(R.id.tutorial_body3_imageview);
        icon.setImageResource(page.iconRes);

        SKTextView number = root.findViewById(R.id.tutorial_number_textview);
        // Shows the index as a 1-based number, so position 0 reads "1". Locale.US keeps the digits
        // ASCII.
        number.setText(String.format(Locale.US, "%d", pageIndex + 1));

        FontUtils.applyPrizeFont(inflater.getContext(), titleOne, titleThree, number);
        FontUtils.applyCaviarDreams(inflater.getContext(), subTitle, description, subDescription);

        LinearLayout container1 = root.findViewById(R.id.container);
        container1.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), page.backgroundColor));
        ImageView bottomImage = root.findViewById(R.id.tutorial_bottom_image);
        bottomImage.setImageResource(page.bottomImageRes);

        ImageButton crossButton = root.findViewById(R.id.tutorial_cross_button);
        crossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeTutorial(inflater);
            }
        });

        Button startButton = root.findViewById(R.id.tutorial_start_button);
        startButton.setText(inflater.getContext().getString(page.buttonTextRes));
        startButton.setVisibility(View.VISIBLE);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 3 is the last of the four pages, so only there does the button leave the
                // tutorial instead of asking to move to the next page.
                if (pageIndex == 3) {
                    completeTutorial(inflater);
                } else {
                    EventBus.getDefault().post(new ValueBox("next"));
                }
            }
        });

        // Only the first page shows the intro title block. titleOne is INVISIBLE rather than GONE,
        // so it still takes up space in the layout.
        if (pageIndex != 0) {
            root.findViewById(R.id.tutorial_title3_linearlayout).setVisibility(View.GONE);
            titleOne.setVisibility(View.INVISIBLE);
            subTitle.setVisibility(View.GONE);
        }

        if (pageIndex == 3) {
            icon.setImageResource(R.drawable.tutorial_4_india_icon);
        }

        return root;
    }

    /**
     * The inflater's context is the one captured by the click listeners. getActivity must not be
     * null here, since it is used both for analytics and to finish the host screen.
     */
    private void completeTutorial(LayoutInflater inflater) {
        DatabaseInitializer.trackStartClicked(inflater.getContext());
        FirebaseAnalytics.getInstance(getActivity()).logEvent("funnel_tutorial_completed", Bundle.EMPTY);
        Intent loginIntent = new Intent(inflater.getContext(), LoginActivity.class);
        inflater.getContext().startActivity(loginIntent);
        getActivity().finish();
    }
}
