/*
 * Runs a product price search. Once the typed text reaches three characters, suggestions come from
 * SuggestionProvider, and an empty field instead shows past searches stored in preferences under
 * SEARCHED_HISTORY. A search resets paging and calls CompareProductProvider, which reports back
 * through onPriceResponse or onProductsFetchFailed. Those callbacks hop to the UI thread,
 * re-enable the input, and replace or extend productDeals, the list the adapter shows. Scrolling
 * near the end requests the page index named by the last response, and the heart on each row adds
 * a deal to or removes it from a wishlist of at most 20 stored deals.
 */
package com.norreza.ui.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norreza.R;
import com.norreza.data.providers.TrackedCallback;
import com.norreza.data.providers.CompareProductProvider;
import com.norreza.data.providers.SuggestionProvider;
import com.norreza.data.entities.ProductDeal;
import com.norreza.data.responses.ComparePriceResponse;
import com.norreza.data.responses.SuggestionResponse;
import com.norreza.data.repository.ProductDealRepository;
import com.norreza.ui.adapters.CompareProductAdapter;
import com.norreza.ui.adapters.SuggestionAdapter;
import com.norreza.ui.components.SKTextView;
import com.norreza.utils.AppUtils;
import com.norreza.utils.InstantAutoCompleteTextView;
import com.norreza.utils.PreferenceUtility;
import com.norreza.utils.StringUtility;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CompareProductActivity extends BaseMenuActivity {

    private static final String TAG = "CompareProductActivity";

    private ImageView wishlistIcon;
    private RecyclerView recyclerView;
    private CompareProductAdapter productAdapter;
    /**
     * This is the same list object the adapter holds, so it is only cleared and added to, never
     * reassigned. Each change is followed by notifyDataSetChanged.
     */
    private List<ProductDeal> productDeals;
    private SKTextView searchButton;
    private LinearLayoutManager layoutManager;
    private InstantAutoCompleteTextView searchInput;
    private SmoothProgressBar loadingBar;
    private WebView noProductsWebView;
    private LinearLayout noProductsLayout;
    private ConstraintLayout productLayout;
    private SuggestionAdapter suggestionAdapter;

    private List<String> suggestions;

    /**
     * Set before any scroll or resume request and cleared by both callbacks, so scrolling does not
     * start a second page load while one is still out.
     */
    private boolean isFetching = false;
    /**
     * The page to request next. 0 means the first page, whose results replace the list; -1 means
     * the last response named no further page; any other value is the index the server returned.
     */
    private int nextPage = 0;
    private boolean isLoading = false;
    /**
     * Query passed in by the launching intent. onResume searches it once and then clears it, so
     * later resumes search the field's current text.
     */
    private String pendingSearch = "";

    private Set<String> searchHistorySet = new HashSet<>();
    private List<String> historyList = new ArrayList<>();

    /**
     * True while a chosen suggestion is written into the field, so the text watcher does not
     * request suggestions for it.
     */
    private boolean ignoreTextChange = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_compare_product;
    }

    @Override
    public void updateView() {
        super.updateView();
        searchInput.requestFocus();
        AppUtils.toggleKeyboard(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            pendingSearch = (String) bundle.get("EXTRA_SEARCHED_ITEM");
            // This text is set before setupListeners adds the text watcher, so it does not start a
            // suggestion request.
            searchInput.setText(pendingSearch);
            if (!StringUtility.isNullOrEmptyString(pendingSearch)) {
                searchInput.setSelection(pendingSearch.length());
            }
        }
        setupScrollListener();
        setupListeners();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        noProductsWebView = (WebView) findViewById(R.id.no_products_webview);
        noProductsWebView.loadUrl("file:///android_asset/not_found.gif");
        noProductsLayout = (LinearLayout) findViewById(R.id.no_products_layout);
        productLayout = (ConstraintLayout) findViewById(R.id.compare_product_layout);
        recyclerView = (RecyclerView) findViewById(R.id.compare_product_recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        wishlistIcon = (ImageView) findViewById(R.id.wishlist_toolbar_icon);
        loadingBar = (SmoothProgressBar) findViewById(R.id.loading_bar);
        productDeals = new ArrayList<>();
        searchButton = (SKTextView) findViewById(R.id.search_btn);
        suggestions = new ArrayList<>();
        searchInput = (InstantAutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
        setupTokenizer();

        setupAdapter();
        setupSuggestionAdapter();
    }

    private void setupTokenizer() {
        searchInput.setDropDownVerticalOffset(10);
        searchInput.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
    }

    private void setupSuggestionAdapter() {
        suggestionAdapter = new SuggestionAdapter(this, R.layout.suggestion_adapter_layout, suggestions, false);
        searchInput.setAdapter(suggestionAdapter);
    }

    private void setupListeners() {


        searchInput.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        String tempSearchString = searchInput.getText().toString();
                        updateSearchButton();
                        // Every change cancels the suggestion request still in flight, so only
                        // suggestions for the latest text arrive. For example, "ph" only cancels,
                        // while "pho" also starts a new request.
                        TrackedCallback.cancelByTag("SUGGESTION_FILTER_TAG");
                        if (3 <= tempSearchString.length() && !ignoreTextChange) {
                            Crashlytics.log(Log.INFO, TAG, "cancelling previous suggestion requests");
                            SuggestionProvider.fetchSuggestions(CompareProductActivity.this, tempSearchString);
                            ignoreTextChange = false;
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                }
        );

        searchInput.setOnClickListener(
                (view) -> onSearchInputClicked(view)
        );

        searchButton.setOnClickListener(
                (view) -> onSearchClicked(view)
        );

        searchInput.setOnItemClickListener(
                (adapterView, view, i, l) -> onSuggestionClicked(adapterView, view, i, l)
        );

        searchInput.setOnEditorActionListener(
                (view, i, keyEvent) -> onEditorAction(view, i, keyEvent)
        );

        wishlistIcon.setOnClickListener(
                view -> onWishlistClicked(view)
        );
    }

    private void onSearchInputClicked(View view) {
        String tempSearchString = searchInput.getText().toString();
        Set<String> historySet = PreferenceUtility.getStringSet(this, "SEARCHED_HISTORY", null);
        // History shows only for an empty field with at least one saved search. The list follows
        // the set's iteration order, not the order of searching.
        if (tempSearchString.length() == 0 && (historySet != null && !historySet.isEmpty())) {
            searchInput.setShowAlways(true);
            suggestionAdapter.setHistoryMode(true);
            historyList.clear();
            historyList.addAll(PreferenceUtility.getStringSet(this, "SEARCHED_HISTORY", null));
            showSuggestions(historyList);
        }
    }

    private void onSearchClicked(View view) {
        String searchKeyword = searchInput.getText().toString();
        // At least three characters are needed, even though the button is enabled from the first
        // character on.
        if (2 < searchKeyword.length()) {
            saveSearchHistory(searchKeyword);
            nextPage = 0;
            fetchProducts(searchKeyword);
            logSearchAnalytics(searchKeyword);
            // The input stays disabled until one of the fetch callbacks enables it again.
            disableSearchInput();
        }
    }

    private void onSuggestionClicked(AdapterView<?> adapterView, View view, int i, long l) {
        String suggestedText = (String) adapterView.getItemAtPosition(i);
        // The clear-history entry is recognised only in the last position, where showSuggestions
        // always appends it. A suggestion with the same text at any other position is searched
        // like any other.
        if (suggestedText.equals(getString(R.string.clear_search_history)) && 1 == (adapterView.getCount() - i)) {
            searchHistorySet.clear();
            // The empty set is written and then the key is removed, so a later read with a null
            // default finds no history.
            PreferenceUtility.putStringSet(this, "SEARCHED_HISTORY", searchHistorySet);
            PreferenceUtility.remove(this, "SEARCHED_HISTORY");
            searchInput.dismissDropDown();
            searchInput.setText("");
        } else {
            // setText runs the text watcher synchronously, so the flag must be raised before the
            // call and lowered after it.
            ignoreTextChange = true;
            searchInput.dismissDropDown();
            searchInput.setText(suggestedText);
            saveSearchHistory(suggestedText);
            nextPage = 0;
            fetchProducts(suggestedText);
            logSearchAnalytics(suggestedText);
            disableSearchInput();
            ignoreTextChange = false;
        }
    }

    private boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
        String searchKeyword = searchInput.getText().toString();
        if (i == EditorInfo.IME_ACTION_SEARCH && 2 < searchKeyword.length()) {
            saveSearchHistory(searchKeyword);
            nextPage = 0;
            fetchProducts(searchKeyword);
            disableSearchInput();
            logSearchAnalytics(searchKeyword);
            searchInput.dismissDropDown();
            // Returning true consumes the search key. Other actions and queries shorter than three
            // characters return false, so the default handling runs.
            return true;
        }
        return false;
    }

    private void onWishlistClicked(View view) {
        AppUtils.hideKeyboard(this);
        navigateTo(ProductWishlistActivity.class);
    }

    private void saveSearchHistory(String searchKeyword) {
        Set<String> historySet = PreferenceUtility.getStringSet(this, "SEARCHED_HISTORY", null);
        // Example: with 12 stored entries, the first 2 in the set's iteration order are dropped,
        // leaving 10, and the new keyword makes 11, or stays at 10 if it was already there. With
        // exactly 10 entries nothing is dropped, so the saved set can reach 11. Which entries go
        // depends on set order, not on age.
        int historyMaxCount = 10;
        if (historySet != null && historyMaxCount <= historySet.size()) {
            ArrayList<String> newHistoryList = new ArrayList<>(historySet);
            int fromIndex = 0;
            int toIndex = newHistoryList.size() - historyMaxCount;
            newHistoryList.subList(fromIndex, toIndex).clear();

            // The in-memory set is cleared before refilling, so only the trimmed entries plus the
            // new keyword are written.
            searchHistorySet.clear();
            searchHistorySet.addAll(newHistoryList);
        } else if (historySet != null) {
            searchHistorySet.addAll(historySet);
        }

        // If there are fewer than 10 stored entries, they are all loaded into the in-memory set
        // first, so earlier saved searches are kept.
        searchHistorySet.add(searchKeyword);
        PreferenceUtility.putStringSet(this, "SEARCHED_HISTORY", searchHistorySet);
    }

    private void logSearchAnalytics(String keyword) {
        Bundle bundle = new Bundle();
        bundle.putString("SEARCH_TEXT", keyword);
        FirebaseAnalytics.getInstance(this).logEvent("SEARCH_COMPARE_ANALYTICS", bundle);
    }

    private void disableSearchInput() {
        searchInput.setEnabled(false);
        searchInput.setClickable(false);
    }

    private void enableSearchInput() {
        searchInput.setEnabled(true);
        searchInput.setClickable(true);
    }

    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean atEnd;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can load more or show the end notice. An upward scroll
                // resets atEnd, so the notice can show again the next time the bottom is reached.
                if (dy > 0) {
                    int visibleCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if (!isFetching) {
                        if (nextPage != -1) {
                            // Start loading the next page shortly before the end of the list
                            if ((visibleCount + firstVisibleItem) >= (totalItemCount - 2)) {
                                // Example: with 20 items, the first visible at 15 and 4 on screen,
                                // the sum is 19, which is at least 18, so the next page is
                                // requested. The flag is set first so further scroll events wait
                                // for the response.
                                isFetching = true;
                                fetchProducts(searchInput.getText().toString());
                            }
                        } else {
                            // With no further page, the notice shows once when the last item is on
                            // screen, and not again until an upward scroll resets atEnd.
                            if (visibleCount + firstVisibleItem == totalItemCount && !atEnd) {
                                atEnd = true;
                                Toast.makeText(CompareProductActivity.this, getString(R.string.again_for_more_products), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } else if (dy < 0) {
                    atEnd = false;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        searchInput.dismissDropDown();
        // Every resume reloads from the first page, so coming back to this screen replaces the
        // list with fresh results for the pending or current query.
        isFetching = true;
        nextPage = 0;
        if (!StringUtility.isNullOrEmptyString(pendingSearch)) {
            fetchProducts(pendingSearch);
        } else {
            fetchProducts(searchInput.getText().toString());
        }
        pendingSearch = "";
    }

    private void updateSearchButton() {
        // The button is enabled for any non-empty text; the three-character minimum is checked
        // only when it is tapped.
        if (searchInput.length() > 0) {
            searchButton.setEnabled(true);
            searchButton.setClickable(true);
        } else {
            searchButton.setEnabled(false);
            searchButton.setClickable(false);
        }
    }

    private void setupAdapter() {
        CompareProductAdapter.ProductFavouriteListener productFavouriteListener =
                (ProductDeal productDeal, int position, ImageView imageView) -> {
                    ProductDealRepository wishlistStorage = new ProductDealRepository(dbHelper);
                    // The stored wishlist count is read before the change. With 20 stored deals,
                    // tapping a non-favourite shows the limit message; with 19, the deal is added
                    // as the 20th.
                    int existingWishlistCount = wishlistStorage.getItems().size();

                    // A favourite deal is always removed, whatever the count, and the row's icon
                    // and flag follow the stored state.
                    if (productDeal.isFavouriteProduct()) {
                        wishlistStorage.removeItem(productDeal);
                        imageView.setImageResource(R.drawable.favourite_unselected);
                        productDeal.setFavouriteProduct(false);
                    } else if (!productDeal.isFavouriteProduct() && existingWishlistCount < 20) {
                        wishlistStorage.addItem(productDeal);
                        imageView.setImageResource(R.drawable.favrourite_red);
                        productDeal.setFavouriteProduct(true);
                        Toast.makeText(CompareProductActivity.this, getString(R.string.added_to_wishlist), Toast.LENGTH_SHORT).show();
                    } else {
                        showMessage(getString(R.string.wishlist_limit));
                    }
                };

        productDeals.clear();
        productAdapter = new CompareProductAdapter(this, productDeals, productFavouriteListener);
        recyclerView.setAdapter(productAdapter);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void showResults(ComparePriceResponse response) {
        List<ProductDeal> results = response.getResult();
        // The list is replaced for the first page and added to for later pages.
        if (nextPage == 0) {
            productDeals.clear();
        }

        // An empty result leaves nextPage unchanged and shows the empty-state view.
        if (results == null || results.isEmpty()) {
            showEmptyState();
        } else {
            hideEmptyState();
            // A missing page index marks the last page, which stops scroll loads. Otherwise the
            // index must be a decimal integer string; for example, "2" makes the next scroll
            // request page 2.
            if (StringUtility.isNullOrEmptyString(response.pageIndex)) {
                nextPage = -1;
            } else {
                nextPage = Integer.parseInt(response.pageIndex);
            }
            for (ProductDeal productDeal : results) {
                // Deals without a product URL are left out, so a page can add fewer rows than it
                // returned.
                if (isValidDeal(productDeal)) {
                    productDeals.add(productDeal);
                }
            }
            productAdapter.notifyDataSetChanged();
        }
    }

    private boolean isValidDeal(ProductDeal productDeal) {
        return !StringUtility.isNullOrEmptyString(productDeal.getProductUrl());
    }

    private void showEmptyState() {
        isLoading = false;
        productLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        noProductsLayout.setVisibility(View.VISIBLE);
    }

    private void hideEmptyState() {
        isLoading = false;
        productLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.referral_grey_color));
        noProductsLayout.setVisibility(View.GONE);
    }

    private void fetchProducts(String query) {
        // A null or empty query sends no request and shows no progress bar, so neither callback
        // runs.
        if (!StringUtility.isNullOrEmptyString(query)) {
            if (nextPage == 0) {
                // isLoading is raised only for the first page; the callbacks and the empty-state
                // helpers lower it again.
                isLoading = true;
            }
            showProgress(loadingBar);

            searchInput.setSelection(query.length());
            // The page goes to the provider as a decimal string, for example "0" for a fresh
            // search.
            CompareProductProvider.fetchProducts(this, String.valueOf(nextPage), query);
        }
    }

    /**
     * Success callback when products are fetched
     */
    public void onPriceResponse(ComparePriceResponse response) {
        // The flags are cleared on the calling thread, and all view work is posted with
        // runOnUiThread, which runs at once when already on the UI thread.
        isFetching = false;
        isLoading = false;
        runOnUiThread(() -> handlePriceResponse(response));
    }

    private void handlePriceResponse(ComparePriceResponse response) {
        hideProgress(loadingBar);
        enableSearchInput();
        showResults(response);
    }

    /**
     * Failure callback when fetching products fails
     */
    public void onProductsFetchFailed() {
        isFetching = false;
        enableSearchInput();
        runOnUiThread(() -> handlePriceError());
    }

    private void handlePriceError() {
        hideProgress(loadingBar);
        // A failed later page keeps the rows already shown; only a failed first page shows the
        // empty state.
        if (nextPage == 0) {
            showEmptyState();
        }
    }

    public void onSuggestionResponse(SuggestionResponse response) {
        runOnUiThread(() -> {
            // Server suggestions turn the adapter's history mode off, while onSearchInputClicked
            // turns it on for stored searches.
            suggestionAdapter.setHistoryMode(false);
            showSuggestions(response.getResult());
        });
    }

    public void onSuggestionFailure() {
        Crashlytics.log(Log.INFO, TAG, "failure in getting suggestion list");
    }

    private void showSuggestions(List<String> results) {
        // The list is refilled in place because the adapter holds the same object. The
        // clear-history entry always goes last, where onSuggestionClicked looks for it.
        this.suggestions.clear();
        this.suggestions.addAll(results);
        this.suggestions.add(getString(R.string.clear_search_history));

        if (suggestions == null || suggestions.isEmpty()) {
            Crashlytics.log(Log.INFO, TAG, "empty suggestion list");
        } else {
            // Dismissing and then showing the dropdown again reopens it with the refreshed
            // entries.
            searchInput.dismissDropDown();
            suggestionAdapter.notifyDataSetChanged();
            searchInput.showDropDown();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        searchInput.setText("");
        finish();
    }
}
