package com.norreza.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.norreza.R;
import com.norreza.data.providers.DealProvider;
import com.norreza.data.responses.FlashDealResponse;
import com.norreza.ui.adapters.DealAdapter;
import com.norreza.ui.components.SKTextView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The deals tab: today's flash deals, page by page as the list scrolls. A deal link or push may
 * name one product ("EXTRA_PRODUCT_ID"); the filter screen returns the chosen preference ids
 * ("USER_FILTER_LIST", result 258), which reload the list from its first page.
 */
public class FlashDealActivity extends BaseMenuActivity {

    /**
     * Also the result code the filter screen answers with.
     */
    private static final int REQUEST_FILTER = 258;

    private RecyclerView dealList;
    private SKTextView noDataText;
    private SmoothProgressBar loadingBar;
    private final List<FlashDealResponse.Deal> deals = new ArrayList<>();
    private DealAdapter adapter;
    private String productId;
    /**
     * Never null; a filter result without the extra becomes an empty list.
     */
    private ArrayList<String> userFilterList = new ArrayList<>();
    /**
     * Starts at 1. A reply for page 1 replaces the list, and later pages append.
     */
    private int page = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_flash_deal;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        menuState = EMenuState.EMenuState_Deals;
        Toolbar toolbar = findViewById(R.id.toolbar);
        loadingBar = findViewById(R.id.loading_bar);
        dealList = findViewById(R.id.flash_deal_recycler_view);
        noDataText = findViewById(R.id.no_data_text);
        findViewById(R.id.deal_filter_button).setOnClickListener(this::onFilterClick);
        initToolbar(toolbar, getString(R.string.flash_deals));

        if (getIntent().getExtras() != null) {
            // A named product narrows the request until a filter is applied, which clears it.
            productId = getIntent().getExtras().getString("EXTRA_PRODUCT_ID");
        }
        dealList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DealAdapter(this, deals);
        dealList.setAdapter(adapter);
        startPaging();
    }

    /** Pages on from the first page, with a new listener that counts the list afresh. */
    private void startPaging() {
        // The old listener keeps its own page count; left in place, it would go on asking for
        // pages past the reset.
        dealList.clearOnScrollListeners();
        dealList.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) dealList.getLayoutManager()) {
            @Override
            public void onLoadMore(int nextPage, int totalItemsCount, RecyclerView view) {
                // loadDeals reads page, so page is set first.
                page = nextPage;
                loadDeals();
            }
        });
    }

    @Override
    public void loadContent() {
        super.loadContent();
        selectDealsTab();
        loadDeals();
    }

    private void loadDeals() {
        // Offline, nothing is requested and the list keeps what it has.
        if (isNetworkAvailable()) {
            showProgress(loadingBar);
            Crashlytics.log(Log.DEBUG, "FlashDealActivity", "Calling getDealsOfTheDay service");
            DealProvider.getDealsOfTheDay(this, String.valueOf(page), productId, userFilterList);
        }
    }

    /**
     * The body may be null even for a successful reply; an empty first page shows the no-deals
     * text.
     */
    public void handleFlashDeal(final FlashDealResponse response) {
        runOnUiThread(() -> showDeals(response));
    }

    private void showDeals(FlashDealResponse response) {
        hideProgress(loadingBar);
        // The list is cleared only when the reply arrives, so old rows stay visible while page 1
        // reloads.
        if (page == 1) {
            deals.clear();
        }
        if (response != null && response.getResult() != null) {
            deals.addAll(response.getResult());
        }
        // A full refresh, because page 1 can both remove and add rows.
        adapter.notifyDataSetChanged();
        noDataText.setVisibility(deals.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void showLoadError() {
        runOnUiThread(() -> {
            hideProgress(loadingBar);
            showMessage(getString(R.string.error_flash_deals));
        });
    }

    private void onFilterClick(View view) {
        Intent intent = new Intent(this, DealFilterActivity.class);
        intent.putStringArrayListExtra("USER_FILTER_LIST", userFilterList);
        launchIntentForResult(intent, REQUEST_FILTER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The filter screen answers with result code 258 and the chosen ids; a new filter shows
        // every product again from the first page.
        if (requestCode == REQUEST_FILTER && resultCode == REQUEST_FILTER && data != null) {
            ArrayList<String> filters = data.getStringArrayListExtra("USER_FILTER_LIST");
            userFilterList = filters != null ? filters : new ArrayList<>();
            productId = null;
            page = 1;
            startPaging();
            loadDeals();
        }
    }
}
