/*
 * Shows help tips grouped under collapsible category headers, backed by a local database that is
 * refreshed from the network. loadData asks ConfigApi for learnings in the saved user locale, and
 * the reply arrives through onLearningsResponse or onLearningsError, which switch to the UI
 * thread. A successful reply is written through CategoryDao and LearningDao, with old rows wiped
 * first when their locale differs. renderCategories then rebuilds the view tree from the database,
 * not from the reply itself. Nothing is drawn when the network is unavailable or the database
 * helper is closed.
 */
package com.norreza.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.crashlytics.android.Crashlytics;
import com.norreza.R;
import com.norreza.data.repository.CategoryDao;
import com.norreza.data.repository.LearningDao;
import com.norreza.data.entities.Category;
import com.norreza.data.entities.Learning;
import com.norreza.data.providers.ConfigApi;
import com.norreza.data.responses.LearningsResponse;
import com.norreza.utils.PreferenceUtility;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.Arrays;
import java.util.List;

public class HelpActivity extends BaseActivity {
    private Toolbar toolbar;
    private LinearLayout tipsLayout;
    private SmoothProgressBar loadingBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    public void loadData() {
        fetchLearnings();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        tipsLayout = findViewById(R.id.tips_linear_layout);
        initToolbar();
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        loadingBar = findViewById(R.id.loading_bar);
        setupToolbar(toolbar, getString(R.string.LEARN_TO_NORREZA));
    }

    /**
     * Builds a clickable header for each category, followed by a hidden list of its tips. Each
     * list takes its category id as its view id, which lets the header's click handler find it
     * again with findViewById, so category ids must parse as integers. Existing children are
     * removed first, so a repeat render replaces the views rather than appending to them.
     */
    private void renderCategories() {
        if (dbHelper != null && dbHelper.isOpen()) {

            CategoryDao categoryDao = new CategoryDao(dbHelper);
            List<Category> categoryList = categoryDao.getAll();

            LearningDao learningDao = new LearningDao(dbHelper);
            List<Learning> learningList = learningDao.getAll();
            tipsLayout.removeAllViews();

            for (Category category : categoryList) {
                RelativeLayout categoryRelativeLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.view_category, null);
                categoryRelativeLayout.setTag(R.string.tag_category_id, category.getId());
                final TextView categoryTextView = categoryRelativeLayout.findViewById(R.id.category_text);
                categoryTextView.setText(category.getDisplay_name());

                categoryRelativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The header carries its category id as a tag. Switching the matching list
                        // between VISIBLE and GONE expands or collapses the tips that
                        // addTipsToLayout put there.
                        String categoryid = (String) ((RelativeLayout) view).getTag(R.string.tag_category_id);
                        LinearLayout tipsListLayout = tipsLayout.findViewById(Integer.valueOf(categoryid));

                        if (tipsListLayout.getVisibility() == View.VISIBLE) {
                            tipsListLayout.setVisibility(View.GONE);
                        } else {
                            tipsListLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
                tipsLayout.addView(categoryRelativeLayout);
                LinearLayout tipsListLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.view_list_learning, null);
                tipsListLayout.setId(Integer.valueOf(category.getId()));
                addTipsToLayout(learningList, tipsListLayout, category);
                tipsLayout.addView(tipsListLayout);
            }
        } else {
            Crashlytics.log("Help Activity DB Helper is closed");
        }
    }


    /**
     * Scans every learning and keeps those whose category_ids array contains this category's id,
     * so a learning tagged with two categories appears under both. The list always starts
     * collapsed, and a category with no matching learnings still gets an empty list that toggles
     * with nothing inside.
     */
    private void addTipsToLayout(List<Learning> learningList, LinearLayout list, Category category) {

        for (Learning learning : learningList) {
            String[] ids = learning.getCategory_ids();
            if (Arrays.asList(ids).contains(category.getId())) {
                LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.view_tip, null);
                final TextView tipTextView = layout.findViewById(R.id.tip_text_view);
                tipTextView.setText(learning.getDescription());
                layout.setTag(category.getId());
                list.addView(layout);
            }
        }
        list.setVisibility(View.GONE);
    }

    private void fetchLearnings() {
        if (isNetworkAvailable()) {
            showProgress(loadingBar);
            // The locale falls back to en_US when none is saved. isLocaleChanged reads the same
            // key with the same default, so the request and the comparison agree.
            ConfigApi.getAllLearnings(this, PreferenceUtility.getString(this, "USER_LOCALE", "en_US"));
        }
    }

    public void onLearningsResponse(final LearningsResponse response) {
        runOnUiThread(() -> handleLearningsResponse(response));
    }

    private void handleLearningsResponse(LearningsResponse response) {
        hideProgress(loadingBar);
        List<Category> categoryList = response.result.getCategories();
        List<Learning> learningList = response.result.getLearnings();

        if (dbHelper != null && dbHelper.isOpen()) {
            CategoryDao categoryDao = new CategoryDao(dbHelper);
            LearningDao learningDao = new LearningDao(dbHelper);

            List<Category> db_categories = categoryDao.getAll();
            // Stored rows are cleared only when some exist and they were saved under another
            // locale. For example, rows stored as en_US with a saved preference of hi_IN are
            // deleted before the insert. Otherwise insertAll runs on the existing tables.
            if (db_categories != null && !db_categories.isEmpty() && isLocaleChanged(db_categories)) {
                categoryDao.deleteAll();
                learningDao.deleteAll();
            }

            //Add into the database
            categoryDao.insertAll(categoryList);
            learningDao.insertAll(learningList);
            renderCategories();
        } else {
            Crashlytics.log("getAllLearnings success DB Helper is closed");
            showAlert(getString(R.string.error_learning));
        }

    }

    /**
     * Judges the whole stored set by the locale of its first category, so the caller must pass a
     * non-empty list. Example: a first row stored as en_US with a saved preference of hi_IN
     * returns true.
     */
    private boolean isLocaleChanged(List<Category> categories) {
        String locale = PreferenceUtility.getString(this, "USER_LOCALE", "en_US");
        return !categories.get(0).getLocale().equals(locale);
    }

    /**
     * Called by the API layer on failure. It hides the loading bar and shows the same error text
     * used when the database is closed.
     */
    public void onLearningsError() {
        runOnUiThread(this::showLearningsError);
    }

    private void showLearningsError() {
        hideProgress(loadingBar);
        showAlert(getString(R.string.error_learning));
    }
}
