/*
 * Shows one author's profile and a paged two-column grid of that author's stories. loadContent
 * reads the author id from the launching intent, prepares the grid and its scroll listener, and
 * requests the author through GoodnessProvider. Results come back through the public methods
 * showAuthor, onAuthorError, onStoriesLoaded and onStoriesError, none of which is called inside
 * this class. showAuthor fills the header and requests the first page of stories. The scroll
 * listener requests later pages, and it shares isLoading and pageNumber with the result methods:
 * it asks for nothing while a request is marked in flight, and nothing once pageNumber is -1.
 */
package com.norreza.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.squareup.picasso.Picasso;
import com.crashlytics.android.Crashlytics;
import com.norreza.R;
import com.norreza.exception.chained.ApiErrorException;
import com.norreza.data.entities.Author;
import com.norreza.data.entities.GoodnessStory;
import com.norreza.data.providers.GoodnessProvider;
import com.norreza.ui.adapters.GoodnessStoryAdapter;
import com.norreza.ui.components.GridSpacingItemDecoration;
import com.norreza.ui.components.SKTextView;
import com.norreza.utils.StringUtility;

import de.hdodenhof.circleimageview.CircleImageView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

public class AuthorProfileActivity extends BaseActivity{

    private ConstraintLayout mainLayout;
    private CircleImageView authorImage;
    private SKTextView authorImageText;
    private SKTextView authorName;
    private SKTextView authorTitle;
    private SKTextView authorDesc;
    private SKTextView authorUrl;
    private RecyclerView storyRecyclerView;
    private SmoothProgressBar loadingBar;
    private LinearLayout authorDescLayout;
    private LinearLayout authorUrlLayout;

    /**
     * Created in setupAdapter and passed to the adapter. populateStories appends each page here
     * before calling notifyDataSetChanged, and whether this list is empty decides if a failed or
     * empty page shows the no-data text.
     */
    private List<GoodnessStory> stories;

    private GoodnessStoryAdapter storyAdapter;
    private StaggeredGridLayoutManager storyLayoutManager;

    private SKTextView noDataText;
    private String authorId;

    /**
     * Set to true when the scroll listener requests a page and cleared by the result methods. The
     * listener requests nothing while it is true.
     */
    private boolean isLoading;
    private SKTextView noAuthorText;
    private SKTextView storySectionTitle;

    /**
     * Page last requested. It starts at 1 and is incremented before each scroll-triggered request.
     * A 404 sets it to -1 to mark that no pages remain.
     */
    private int pageNumber;
    private NestedScrollView scrollView;

    public AuthorProfileActivity(){

        isLoading = false;
        pageNumber = 1;
    }

    @Override
    public int getLayoutId() {

        return R.layout.activity_author_profile;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

        mainLayout = findViewById(R.id.main_constraint);
        scrollView = findViewById(R.id.author_profile_scrollView);
        authorImage = findViewById(R.id.author_image);
        authorImageText = findViewById(R.id.author_image_text);
        authorName = findViewById(R.id.author_name);
        authorTitle = findViewById(R.id.author_title);
        storyRecyclerView = findViewById(R.id.author_story_recycler_view);
        authorDesc = findViewById(R.id.author_desc);
        authorUrl = findViewById(R.id.author_url);
        authorDescLayout = findViewById(R.id.author_desc_layout);
        authorUrlLayout = findViewById(R.id.author_url_layout);
        noDataText = findViewById(R.id.no_data_text);
        noAuthorText = findViewById(R.id.no_author_found);
        storySectionTitle = findViewById(R.id.author_story_section_title);

        //custom font
        authorImageText.setCustomFont("amaranth-regular.ttf");
        authorName.setCustomFont("amaranth-regular.ttf");
        storySectionTitle.setCustomFont("amaranth-regular.ttf");

        authorTitle.setCustomFont("amaranth-bold.ttf");
        authorUrl.setCustomFont("amaranth-bold.ttf");
        authorDesc.setCustomFont("amaranth-bold.ttf");

        setupToolbar();
    }

    private void setupToolbar(){

        Toolbar toolbar = findViewById(R.id.toolbar);
        // loadingBar is assigned here and not with the other views, so every showLoadingBar and
        // hideLoadingBar call depends on setupToolbar having run.
        loadingBar = findViewById(R.id.loading_bar);

        initToolbar(toolbar, getString(R.string.author_profile));
    }

    @Override
    public void loadContent() {

        // The author id is read straight from the extras, not from a nested bundle. Without
        // extras, authorId stays null and fetchAuthor is still called with null.
        Bundle bundle = getIntent().getExtras();

        if(bundle != null){

            authorId = bundle.getString("AUTHOR_ID");
        }

        showLoadingBar(loadingBar);

        // setupLayoutManager has to run before the scroll listener can fire, because the listener
        // reads storyLayoutManager.
        setupLayoutManager();
        setupAdapter();
        setupScrollListener();

        fetchAuthor(authorId);
    }

    private void setupAdapter(){

        // Opening a story passes the story and its author id inside a nested Bundle under the
        // BUNDLE extra, which differs from the flat AUTHOR_ID extra this activity reads.
        GoodnessStoryAdapter.OnStoryClickListener storyClickListener = new GoodnessStoryAdapter.OnStoryClickListener() {
            @Override
            public void onStoryClick(GoodnessStory story) {

                Intent intent = new Intent(AuthorProfileActivity.this, GoodnessStoryContentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("GOODNESS_STORY", story);
                bundle.putString("AUTHOR_ID", story.getAuthorInfo().getAuthorId());
                intent.putExtra("BUNDLE", bundle);
                startActivity(intent);
            }

            @Override
            public void onAuthorClick(GoodnessStory story) {

                //do nothing.
            }
        };

        // The grid sits inside a NestedScrollView, so the RecyclerView's own nested scrolling is
        // turned off and the outer view does the scrolling. This is why paging listens on
        // scrollView and not on the RecyclerView.
        storyRecyclerView.setNestedScrollingEnabled(false);

        stories = new ArrayList<>();
        storyAdapter = new GoodnessStoryAdapter(this, stories, storyClickListener);
        storyRecyclerView.setAdapter(storyAdapter);
    }

    private void setupLayoutManager() {

        int mNumOfColumns = 2;
        int columnSpacing = getResources().getDimensionPixelSize(R.dimen.margin_8);
        boolean includeEdge = true;

        storyLayoutManager = new StaggeredGridLayoutManager(mNumOfColumns, StaggeredGridLayoutManager.VERTICAL);
        // Two columns, spaced by the margin_8 dimension in pixels. The column count must match the
        // two slots of the array passed to findFirstVisibleItemPositions in the scroll listener,
        // because that array needs one slot per span.
        storyRecyclerView.addItemDecoration(new GridSpacingItemDecoration(mNumOfColumns, columnSpacing, includeEdge, 0));
        storyRecyclerView.setLayoutManager(storyLayoutManager);
    }

    private void setupScrollListener(){

        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (view, scrollX, scrollY, oldScrollX, oldScrollY) -> {

            // Acts only when the scroll view has a child, the scroll is downward, and scrollY has
            // reached the bottom, meaning the last child's measured height minus the viewport
            // height.
            if (view.getChildAt(view.getChildCount() - 1) != null) {

                if ((scrollY >= (view.getChildAt(view.getChildCount() - 1).getMeasuredHeight() - view.getMeasuredHeight())) &&
                        scrollY > oldScrollY) {

                    int visibleItemCount = storyLayoutManager.getChildCount();
                    int totalItemCount = storyLayoutManager.getItemCount();
                    int[] firstVisibleItems = new int[2];
                    // With two spans, one first-visible position is filled per column, and [0]
                    // takes the first column's.
                    int pastVisiblesItems = storyLayoutManager.findFirstVisibleItemPositions(firstVisibleItems)[0];

                    if (!isLoading && pageNumber != -1) {
                        // Requests the next page when the visible window comes within two items of
                        // the end. For example, 4 visible items starting at position 5 of 10 gives
                        // 9 >= 8, so the next page is fetched.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount - 2) {
                            isLoading = true;
                            showLoadingBar(loadingBar);
                            // Incremented before the request, so onStoriesError compares against
                            // the page that actually failed.
                            pageNumber++;
                            fetchStories(authorId, pageNumber);
                        }
                    }
                }
            }
        });
    }

    private void fetchAuthor(String authorId){

        GoodnessProvider.fetchAuthorDetails(this, authorId);
    }

    public void showAuthor(Author author){

        // A null author leaves the screen as it is, and no stories are requested.
        if (null != author) {

            mainLayout.setVisibility(View.VISIBLE);

            showAuthorImage(author);
            showAuthorNameAndTitle(author);
            showAuthorDesc(author);
            showAuthorUrl(author);
            // Starts story loading with the current pageNumber, which is 1 on a fresh screen.
            fetchStories(author.getAuthorId(), pageNumber);
        }
    }

    private void fetchStories(String authorId, int pageNumber){

        GoodnessProvider.fetchAuthorStories(this, authorId, String.valueOf(pageNumber));

    }

    private void showAuthorUrl(Author author){

        // Each optional field follows the same rule: a non-empty value is trimmed and shown,
        // otherwise its row is set to GONE so it takes no space.
        if (!StringUtility.isNullOrEmptyString(author.getAuthorWebsite())) {
            authorUrl.setText(author.getAuthorWebsite().trim());
            authorUrlLayout.setVisibility(View.VISIBLE);
        }
        else {
            authorUrlLayout.setVisibility(View.GONE);
        }
    }

    private void showAuthorDesc(Author author){

        if (!StringUtility.isNullOrEmptyString(author.getAuthorDesc())) {
            authorDesc.setText(author.getAuthorDesc().trim());
            authorDescLayout.setVisibility(View.VISIBLE);
        }
        else {
            authorDescLayout.setVisibility(View.GONE);
        }
    }

    private void showAuthorNameAndTitle(Author author){

        if(!StringUtility.isNullOrEmptyString(author.getAuthorName())){

            authorName.setText(author.getAuthorName().trim());
            authorName.setVisibility(View.VISIBLE);
        }
        else{
            authorName.setVisibility(View.GONE);
        }

        if(!StringUtility.isNullOrEmptyString(author.getAuthorTitle())){

            authorTitle.setText(author.getAuthorTitle().trim());
            authorTitle.setVisibility(View.VISIBLE);
        }
        else{
            authorTitle.setVisibility(View.GONE);
        }
    }

    private void showAuthorImage(Author author){

        // Without an image URL the circle is hidden and the author's initial is shown instead.
        if (!StringUtility.isNullOrEmptyString(author.getAuthorImgUrl())) {

            Picasso.with(this).load(author.getAuthorImgUrl()).placeholder(R.drawable.icon_image_default).into(authorImage);
            authorImage.setVisibility(View.VISIBLE);
        }
        else {

            authorImage.setVisibility(View.GONE);
            showAuthorInitial(author);
        }
    }

    private void showAuthorInitial(Author author){

        if(!StringUtility.isNullOrEmptyString(author.getAuthorName())){

            // Upper-cases the name, then takes its first character; for example, "maria" gives
            // "M".
            String txt = author.getAuthorName().toUpperCase().substring(0, 1);
            authorImageText.setText(txt);
            authorImageText.setVisibility(View.VISIBLE);
        }else{

            // With neither an image URL nor a name, the initial is hidden and the default drawable
            // is loaded into authorImage.
            authorImageText.setVisibility(View.GONE);

            Picasso.with(this).load(R.drawable.icon_image_default).
                    placeholder(R.drawable.icon_image_default).
                    into(authorImage);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    ////// Error Handling

    public void onAuthorError(int statusCode){

        // Hides the whole profile and shows the not-found text. It then logs a non-fatal
        // ApiErrorException carrying the status code and shows the retry message.
        mainLayout.setVisibility(View.GONE);

        noAuthorText.setVisibility(View.VISIBLE);

        Crashlytics.logException(new ApiErrorException("Unable to fetch author profile - " + statusCode));

        showMessage(getString(R.string.retry_share));
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    ////// Callbacks

    public void onStoriesLoaded(List<GoodnessStory> list){

        populateStories(list);
    }

    private void populateStories(List<GoodnessStory> list){

        Crashlytics.log(Log.INFO, "AuthorProfileActivity", "populateUI");

        hideLoadingBar(loadingBar);

        // Stories are appended, not replaced, so each page extends the grid. An empty or null page
        // hides the grid only when no pages are already shown.
        if(null != list && !list.isEmpty()){

            stories.addAll(list);
            storyAdapter.notifyDataSetChanged();
            isLoading = false;

            storyRecyclerView.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
        }
        else if(stories.isEmpty()){

            storyRecyclerView.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    public void onStoriesError(int statusCode){

        hideLoadingBar(loadingBar);

        // A 304 shows the no-data text and hides the grid, even if earlier pages are already
        // shown.
        if(304 == statusCode){

            Crashlytics.log(Log.INFO, "AuthorProfileActivity", "Unmodified");

            noDataText.setVisibility(View.VISIBLE);
            storyRecyclerView.setVisibility(View.GONE);
        }
        else if(404 == statusCode){

            // On a 404, page 1 failing means the author has no stories at all. In every 404 case
            // pageNumber becomes -1, which stops the scroll listener from asking again.
            if(pageNumber == 1){

                noDataText.setVisibility(View.VISIBLE);
                storyRecyclerView.setVisibility(View.GONE);
            }

            pageNumber = -1;

            Crashlytics.log(Log.INFO, "AuthorProfileActivity", "end of pages");
        }
        else if(stories.isEmpty()){

            noDataText.setVisibility(View.VISIBLE);
            storyRecyclerView.setVisibility(View.GONE);
        }

        Crashlytics.log(Log.ERROR, "AuthorProfileActivity", "Failed to fetch goodness stories");

        // Cleared on every error path. After a 404 the listener still requests nothing, because
        // pageNumber is -1.
        isLoading = false;
    }
}
