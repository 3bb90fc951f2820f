package com.norreza.ui.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.norreza.R;
import com.norreza.data.entities.Referral;
import com.norreza.data.providers.ReferralProvider;
import com.norreza.data.responses.ReferralDetailsResponse;
import com.norreza.ui.adapters.ReferralAdapter;
import com.norreza.ui.components.SKTextView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the friends the user referred, each with the status of the referral, opened from the
 * invite screen.
 */
public class ReferralDetailsActivity extends BaseActivity {

    private RecyclerView referralList;
    private SKTextView noDataText;
    private SmoothProgressBar loadingBar;
    /**
     * Final because the adapter was built with this same list, so each result is cleared and
     * refilled in place rather than swapped for a new list.
     */
    private final List<Referral> referrals = new ArrayList<>();
    private ReferralAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_referral_details;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        loadingBar = findViewById(R.id.loading_bar);
        referralList = findViewById(R.id.referral_recycler_view);
        noDataText = findViewById(R.id.no_data_text);
        initToolbar(toolbar, getString(R.string.my_referrals));
        referralList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ReferralAdapter(this, referrals);
        referralList.setAdapter(adapter);
    }

    @Override
    public void loadData() {
        // Without a network nothing is requested and the progress bar is never shown.
        if (isNetworkAvailable()) {
            showProgress(loadingBar);
            Crashlytics.log(Log.DEBUG, "ReferralDetailsActivity", "Calling getUserReferrals service");
            ReferralProvider.fetchReferralDetails(this);
        }
    }

    /**
     * Provider callbacks may arrive off the main thread.
     */
    public void showReferrals(final ReferralDetailsResponse response) {
        runOnUiThread(() -> populateReferrals(response));
    }

    private void populateReferrals(ReferralDetailsResponse response) {
        hideProgress(loadingBar);
        // The list is cleared first, so a null response or a null result leaves it empty and the
        // no-referrals text appears.
        referrals.clear();
        if (response != null && response.getResult() != null) {
            referrals.addAll(response.getResult());
        }
        adapter.notifyDataSetChanged();
        noDataText.setText(R.string.no_referrals);
        noDataText.setVisibility(referrals.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void onReferralsFailed() {
        // Both failure callbacks post to the main thread, as showReferrals does, because they
        // touch views.
        runOnUiThread(() -> showLoadFailure(getString(R.string.error_generic)));
    }

    public void onNetworkError() {
        runOnUiThread(() -> showLoadFailure(getString(R.string.no_network_connection)));
    }

    private void showLoadFailure(String message) {
        hideProgress(loadingBar);
        showMessage(message);
    }
}
