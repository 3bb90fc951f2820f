/*
 * Shows one goodness story: author details, title, description, preference chips, tags, a
 * ViewPager of content pages, and a like button with its count. updateView reads the story from
 * the intent bundle, binds it, and builds the pager. onResume then shows the story's pages cached
 * in the local table and asks GoodnessProvider for content, conditionally with stored
 * Last-Modified and ETag values when a cache exists and unconditionally otherwise, and it also
 * asks for the like status. Fetched pages are written to the table with the current page number
 * and read back from it for display. The story field set in setClickListeners is read by onResume,
 * setupPager and most other methods, so it has to be set before they run.
 */
package com.norreza.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;
import com.crashlytics.android.Crashlytics;
import com.google.android.flexbox.FlexboxLayout;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.shuhart.bubblepagerindicator.BubblePageIndicator;
import com.norreza.R;
import com.norreza.data.providers.GoodnessProvider;
import com.norreza.data.repository.GoodnessDao;
import com.norreza.data.repository.PreferenceDao;
import com.norreza.data.entities.Goodness;
import com.norreza.data.entities.GoodnessPreference;
import com.norreza.data.entities.GoodnessStory;
import com.norreza.ui.adapters.StoryPagerAdapter;
import com.norreza.ui.components.LockableViewPager;
import com.norreza.ui.components.SKTextView;
import com.norreza.ui.offers.StoryPageFragment;
import com.norreza.utils.PreferenceUtility;
import com.norreza.utils.StringUtility;

import de.hdodenhof.circleimageview.CircleImageView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class GoodnessStoryContentActivity extends BaseMenuActivity {

    /**
     * The adapter's page list, changed in place and followed by notifyDataSetChanged.
     */
    private List<Goodness> pages = new ArrayList<>();
    private StoryPagerAdapter pagerAdapter;
    private LockableViewPager pager;
    private BubblePageIndicator pageIndicator;
    private Toolbar toolbar;
    private GoodnessStory story;
    private SmoothProgressBar progressBar;
    private ScrollView scrollView;
    private CircleImageView authorImage;
    private SKTextView likeCountText;
    private SKTextView authorName;
    private SKTextView authorTitle;
    private SKTextView titleText;
    private SKTextView descriptionText;
    private SKTextView emptyText;
    private FlexboxLayout tagsLayout;
    private FlexboxLayout prefLayout;
    /**
     * The page number stamped on rows by writePagesToDb; it takes the last cached row's page in
     * onResume and is reset to 1 on a successful fetch.
     */
    private int currentPage;
    private SKTextView paginationText;
    private int pageCount;
    /**
     * Static, so it is shared by every instance; it is set true in updateView and false once any
     * page is selected.
     */
    public static boolean isActive = false;
    /**
     * A 1-based position for the pagination label, where the pager itself counts from 0.
     */
    private int currentPosition = 1;
    private LinearLayout authorLayout;
    private LikeButton likeButton;
    private List<GoodnessPreference> preferences = new ArrayList<>();
    /**
     * Filled by loadPreferenceNames and passed to the pager adapter.
     */
    private ArrayList<String> prefNames = new ArrayList<>();
    /**
     * Seeded from the story by loadLikeCount and then moved by one per like or unlike tap.
     */
    private int likeCount = 0;
    private boolean liked = false;

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        scrollView = findViewById(R.id.story_content_scrollview);
        emptyText = findViewById(R.id.no_data_text);
        pager = findViewById(R.id.pager);
        pageIndicator = findViewById(R.id.indicator);
        authorImage = findViewById(R.id.author_image);
        paginationText = findViewById(R.id.pagination);
        authorName = findViewById(R.id.author_name);
        authorTitle = findViewById(R.id.author_title);
        likeCountText = findViewById(R.id.like_count);
        likeButton = findViewById(R.id.like_button);
        titleText = findViewById(R.id.story_content_title);
        tagsLayout = findViewById(R.id.story_tags);
        prefLayout = findViewById(R.id.story_pref);
        authorName.setCustomFont("OpenSans-Semibold.ttf");
        paginationText.setCustomFont("OpenSans-Bold.ttf");
        titleText.setCustomFont("OpenSans-Semibold.ttf");
        descriptionText = findViewById(R.id.story_content_desc);
        authorLayout = findViewById(R.id.author_details_layout);
        initToolbarAndProgress();
    }

    @Override
    public void updateView() {
        super.updateView();
        showProgress(progressBar);
        // setClickListeners must run before setupPager, because the pager adapter reads the story
        // title.
        selectGoodnessTab();
        setClickListeners();
        setupPager();
        setupPageListeners();
        isActive = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Needs a story with a non-null id array, or this call throws.
        loadPreferenceNames(story.getPreferencesId());
        if (pages != null && !pages.isEmpty()) {
            pages.clear();
        }
        // This local list shadows the field; its rows are copied into the field so the adapter
        // keeps the same list.
        List<Goodness> pages = readPagesFromDb();
        if (hasItems(pages)) {
            emptyText.setVisibility(View.GONE);
            Crashlytics.log(Log.INFO,"GoodnessStoryContentActivity","DB Size"+pages.size());
            for (Goodness goodness : pages) {
                this.pages.add(goodness);
                // After the loop, currentPage holds the page of the last cached row. For example,
                // rows on pages 1, 1, 2 leave it at 2.
                currentPage = goodness.getPage();
            }
            pagerAdapter.notifyDataSetChanged();
            fetchPagesConditional();
        } else {
            Crashlytics.log(Log.INFO,"GoodnessStoryContentActivity","no cache");
            fetchPagesUnconditional();
        }
        // The like status is requested on every resume, with or without a cache.
        fetchPagesFromServer();
    }

    private void fetchPagesFromServer() {
        GoodnessProvider.fetchStoryLikes(this, story.getId());
    }

    private void loadPreferenceNames(String[] preferenceArray) {
        // Ids with no row in the preference table add no name.
        if (preferenceArray.length > 0) {
            for (String preferenceId : preferenceArray) {
                if (dbHelper != null && dbHelper.isOpen()) {
                    GoodnessPreference preference = new PreferenceDao(dbHelper).getById(preferenceId);
                    if (preference != null) {
                        String preferenceName = preference.getName();
                        prefNames.add(preferenceName);
                    }
                }
            }
        }
    }

    private void fetchPagesConditional() {
        String lastModifiedDate = PreferenceUtility.getString(this, "GOODNESS_STORY_CONTENT_LAST_MODIFIED", null);
        String etagValue = PreferenceUtility.getString(this, "GOODNESS_STORY_CONTENT_ETAG", null);
        // The content request always asks for page "1".
        String defaultPage = "1";
        GoodnessProvider.fetchGoodnessStoryContent(this, lastModifiedDate, etagValue, story.getId(), defaultPage);

    }

    private void fetchPagesUnconditional() {
        String defaultPage = "1";
        GoodnessProvider.fetchGoodnessStoryItems(this, story.getId(), defaultPage);
    }

    private void initToolbarAndProgress() {
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.loading_bar);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_goodness_card, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves menu item handling to the default processing.
        return false;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The result code is set before the back handling so the caller receives 100.
        setResult(100);
        super.onBackPressed();
        finish();
    }

    public void setClickListeners() {
        Bundle bundle = getIntent().getBundleExtra("BUNDLE");
        // Without a bundle the story stays null and nothing is bound.
        if (bundle != null) {
            story = (GoodnessStory) bundle.getSerializable("GOODNESS_STORY");
            bindStory();
        }
    }

    private void bindStory() {
        if(story!=null){
            bindAuthor();
            populateStoryDetails();
            loadLikeCount();
            // The toolbar title is the story title unless loadStoryPreferences, run inside
            // populateStoryDetails, found preferences; then the first preference's name is used
            // instead.
            String defaultPref = story.getTitle();
            String title = defaultPref;
            if(preferences!=null && !preferences.isEmpty()){
                GoodnessPreference preference = preferences.get(0);
                title = preference.getName();
            }
            setupMenuToolbar(toolbar,title);
        }
    }

    /**
     * All or nothing: if any id has no row, a full preference fetch is requested and nothing is
     * added. For example, ids a and b with b missing give no chips and the story title in the
     * toolbar.
     */
    private boolean loadStoryPreferences() {
        if(dbHelper.isOpen()){
            String[] preferenceIds = story.getPreferencesId();
            List<GoodnessPreference> preferenceList = new ArrayList<>();
            for (String preferenceId : preferenceIds) {
                GoodnessPreference goodnessPreference = new PreferenceDao(dbHelper).getById(preferenceId);
                if(goodnessPreference == null) {
                    GoodnessProvider.fetchGoodnessPreferences(this);
                    return false;
                }
                preferenceList.add(goodnessPreference);
            }
            preferences.addAll(preferenceList);
            return true;
        }
        return false;
    }

    private void populateStoryDetails() {
        if (!StringUtility.isNullOrEmptyString(story.getTitle())) {
            titleText.setText(story.getTitle().trim());
            titleText.setVisibility(View.VISIBLE);
        }else {
            titleText.setVisibility(View.GONE);
        }
        if (!StringUtility.isNullOrEmptyString(story.getDescription())) {
            descriptionText.setText(story.getDescription().trim());
            descriptionText.setVisibility(View.VISIBLE);
        }else {
            descriptionText.setVisibility(View.GONE);
        }

        // Chips are added only when every preference of the story was found locally.
        if(loadStoryPreferences()){
            addPreferenceTags();
        }

        if (story.getStoryTags() != null) {
            String[] tags = story.getStoryTags();
            for (String tag : tags) {
                // Null or empty tags are skipped.
                if (!StringUtility.isNullOrEmptyString(tag)) {
                    SKTextView skTextView = new SKTextView(this);
                    skTextView.setCustomFont("OpenSans-Semibold.ttf");
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // LayoutParams margins are in pixels, not dp.
                    layoutParams.setMargins(8, 8, 8, 8);
                    skTextView.setLayoutParams(layoutParams);
                    skTextView.setBackground(getResources().getDrawable(R.drawable.chipview));
                    skTextView.setText(tag);
                    tagsLayout.addView(skTextView);
                }
            }
        }
    }

    private void addPreferenceTags() {
        for (GoodnessPreference preference : preferences) {
            // Inflated with no parent; each chip is appended to prefLayout in list order.
            RelativeLayout prefView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_pref_tag, null);
            SKTextView prefName = prefView.findViewById(R.id.pref_name);
            ImageView prefImg = prefView.findViewById(R.id.pref_image);
            // With no URL the image view keeps whatever the layout gives it.
            if (preference.getUrl() != null) {
                Picasso.with(this).load(preference.getUrl()).placeholder(R.drawable.deal_placeholder1).into(prefImg);
            }
            prefName.setText(preference.getName());
            prefLayout.addView(prefView);
        }
    }

    private void bindAuthor() {
        // Each author field is shown only when non-empty, and the info object must be non-null.
        if (!StringUtility.isNullOrEmptyString(story.getAuthorInfo().getAuthorName())) {
            authorName.setText(story.getAuthorInfo().getAuthorName().trim());
            authorName.setVisibility(View.VISIBLE);
        }else {
            authorName.setVisibility(View.GONE);
        }
        if (!StringUtility.isNullOrEmptyString(story.getAuthorInfo().getAuthorTitle())) {
            authorTitle.setText(story.getAuthorInfo().getAuthorTitle().trim());
            authorTitle.setVisibility(View.VISIBLE);
        }else {
            authorTitle.setVisibility(View.GONE);
        }
        if (!StringUtility.isNullOrEmptyString(story.getAuthorInfo().getAuthorImgUrl())) {
            Picasso.with(this).load(story.getAuthorInfo().getAuthorImgUrl()).placeholder(R.drawable.icon_image_default).into(authorImage);
        } else {
            // Without an author image URL the default drawable is loaded through Picasso, the same
            // way as a URL.
            Picasso.with(this).load(R.drawable.icon_image_default).placeholder(R.drawable.icon_image_default).into(authorImage);
        }
    }

    private void setupPager() {
        final FragmentManager supportFragmentManager = getSupportFragmentManager();
        // The adapter gets the pages and prefNames field lists, which are later changed in place.
        pagerAdapter = new StoryPagerAdapter(supportFragmentManager, pages, story.getTitle(), prefNames, this);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        pageIndicator.setViewPager(pager);
    }

    public void onPagesFetched(List<Goodness> goodnessList) {
        hideProgress(progressBar);
        writePagesToDb(goodnessList);
        // Fetched pages are added to what is already shown, unlike onPagesFetchSuccess, which
        // replaces it.
        pages.addAll(goodnessList);
        updatePagination();
        pagerAdapter.notifyDataSetChanged();
        scrollView.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
    }

    /**
     * The count moves one step at once, before any server reply. For example, 4 becomes 5 on a
     * like and 3 on an unlike.
     */
    public void applyLikeChange() {
        if (liked) {
            likeCount++;
        } else {
            likeCount--;
        }
        showLikeState();
    }

    public void showLikeState() {
        updateLikedIcon();
        updateLikeCountText();
        // Re-enables the button that the like listener disabled.
        likeButton.setEnabled(true);
    }

    private void updateLikedIcon() {
        if (liked) {
            likeButton.setLiked(true);
        } else {
            likeButton.setLiked(false);
        }
    }

    private void updateLikeCountText() {
        // A zero count hides the label entirely.
        if (likeCount == 0) {
            Crashlytics.log(Log.INFO, "GoodnessStoryContentActivity", "Zero likes");
            likeCountText.setText("");
            likeCountText.setVisibility(View.GONE);
        } else {
            // The quantity string is picked for the count and placed after the number.
            String likes = getResources().getQuantityString(R.plurals.plural_likes_string, likeCount);
            likeCountText.setText(String.format("%d %s", likeCount, likes));
            likeCountText.setVisibility(View.VISIBLE);
        }
    }

    public void loadLikeCount() {
        // parseInt throws NumberFormatException when the story's count is null or not numeric.
        likeCount = Integer.parseInt(story.getLikeCount());
        updateLikeCountText();
    }

    public void onPagesFetchSuccess(List<Goodness> pages,String lastModified,String eTagValue) {
        PreferenceUtility.putString(this,"GOODNESS_STORY_CONTENT_LAST_MODIFIED",lastModified);
        PreferenceUtility.putString(this,"GOODNESS_STORY_CONTENT_ETAG",eTagValue);
        // Reset first, so every freshly fetched row is stamped as page 1.
        currentPage = 1;
        clearPagesTable();
        writePagesToDb(pages);
        this.pages.clear();
        this.pages.addAll(pages);
        // The pager shows what the table returns for this story, not the list passed in.
        reloadPagesFromDb();
    }

    private void reloadPagesFromDb() {
        if (dbHelper != null && dbHelper.isOpen()) {
            List<Goodness> pages = readPagesFromDb();
            // When nothing is read back, the progress bar stays and the views are left as they
            // were.
            if (pages != null && !pages.isEmpty()) {
                this.pages.clear();
                this.pages.addAll(pages);
                updatePagination();
                pagerAdapter.notifyDataSetChanged();
                scrollView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                hideProgress(progressBar);
            }
        }
    }

    /**
     * A 304 means the cached pages are still current and are reloaded; any other status shows the
     * error view on the UI thread.
     */
    public void createWinsBadge(int statusCode) {
        if(HttpURLConnection.HTTP_NOT_MODIFIED == statusCode){
            reloadPagesFromDb();
        }else{
            runOnUiThread(()->{
                showError();
            });
        }
    }

    private void showError() {
        scrollView.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        hideProgress(progressBar);
    }

    private void clearPagesTable() {
        if (dbHelper != null && dbHelper.isOpen()) {
            new GoodnessDao(dbHelper).deleteAll();
        }
    }

    private boolean hasItems(List<Goodness> goodnessList) {
        return goodnessList != null && !goodnessList.isEmpty();
    }

    private List<Goodness> readPagesFromDb() {
        List<Goodness> pages = new ArrayList<>();
        if (dbHelper != null && dbHelper.isOpen()) {
            GoodnessDao dao = new GoodnessDao(dbHelper);
            Crashlytics.log(Log.INFO,"robin","goodnessstory- " + story + "goodnessStory id- "+story.getId());
            // Returns an empty list when the helper is missing or closed.
            pages = dao.getByStoryId(story.getId());
        }
        return pages;
    }

    private void writePagesToDb(List<Goodness> goodnessList) {
        Crashlytics.log(Log.INFO, "GoodnessStoryContentActivity", "writeToDb");
        if (dbHelper != null && dbHelper.isOpen()) {
            GoodnessDao dao = new GoodnessDao(dbHelper);
            // Stamps the passed objects with currentPage before inserting them; existing rows are
            // not removed here.
            for(Goodness goodness : goodnessList){
                goodness.setPage(currentPage);
            }
            dao.insertAll(goodnessList);
        }
    }

    private void setupPageListeners() {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Converts the 0-based position to the 1-based label. For example, position 2 of 5
                // pages shows "3/5".
                currentPosition = position + 1;
                updatePagination();
                isActive = false;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Once scrolling stops, the fragment at the current item is taken from the adapter
                // and told it is visible; the cast requires the adapter's items to be
                // StoryPageFragment.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    ((StoryPageFragment) pagerAdapter.instantiateItem(pager, pager.getCurrentItem())).onPageVisible();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        authorLayout.setOnClickListener(this::onAuthorClick);
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // The button is disabled until showLikeState enables it again, which
                // blocks repeated taps while the like update is pending.
                GoodnessStoryContentActivity.this.likeButton.setEnabled(false);
                liked = true;
                GoodnessProvider.updateStoryLikeStatus(GoodnessStoryContentActivity.this, story.getId(), true);
                applyLikeChange();
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                GoodnessStoryContentActivity.this.likeButton.setEnabled(false);
                liked = false;
                // Same order as liked: disable, set state, send the request, then adjust the count
                // locally.
                GoodnessProvider.updateStoryLikeStatus(GoodnessStoryContentActivity.this, story.getId(), false);
                applyLikeChange();
            }
        });
    }

    private void onAuthorClick(View view) {
        Intent intent = new Intent(this, AuthorProfileActivity.class);
        // The profile screen receives the author's id as an extra.
        intent.putExtra("AUTHOR_ID", story.getAuthorInfo().getAuthorId());
        launchActivity(intent);
    }

    private void updatePagination() {
        pageCount = pages.size();
        // With zero or one page the label is left unchanged.
        if (pageCount > 1) {
            paginationText.setVisibility(View.VISIBLE);
            paginationText.setText(String.format("%d/%d", currentPosition, pageCount));
        }
    }

    public void savePreferences(List<GoodnessPreference> goodnessPreferences) {
        // Public entry that replaces the preference table with the given list.
        savePreferencesToDb(goodnessPreferences);
    }

    /** Without the preference list the story keeps its title and shows no chips. */
    public void onPreferencesFetchFailure(int statusCode) {
        Crashlytics.log(Log.INFO, "GoodnessStoryContentActivity", "preferences failure " + statusCode);
    }

    private void savePreferencesToDb(List<GoodnessPreference> goodnessPreferences){
        Crashlytics.log(Log.INFO,"GoodnessStoryContentActivity","populateDB");
        if(dbHelper!=null && dbHelper.isOpen()){
            PreferenceDao dao = new PreferenceDao(dbHelper);
            // Emptied first, so the table holds exactly the given list.
            dao.deleteAll();
            dao.insertAll(goodnessPreferences);
        }else {
            Crashlytics.log("GoodnessPreferenceActivity PopulateDB DB Helper is closed");
        }
    }

    public void onLikesLoaded(GoodnessStory.Likes likes) {
        // Only the icon is updated; the count keeps the story's value.
        liked = likes.isLiked();
        Crashlytics.log(Log.INFO,"kim","hasUserLiked "+liked);
        updateLikedIcon();
    }

    public void onUserLikeChanged(boolean isLiked) {
       // Does nothing with the value; liked and likeCount change only through the like listener,
       // onLikesLoaded and loadLikeCount.
       return;
    }

    public void onError(String errorMessage) {
        return;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_goodness_story_content;
    }

    public void setAdsBadgeCount(int count) {
        return;
    }

    public void createAdsBadge(int statusCode) {
        return;
    }
}
