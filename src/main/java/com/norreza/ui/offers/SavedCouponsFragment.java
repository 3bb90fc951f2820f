/*
 * Shows the saved coupons for one tab of CouponSaveActivity, online or in store, in an animated
 * list. On creation it asks CouponProvider for saved coupons, passing 0 and 150 as its last two
 * arguments. onCouponsLoaded stores the returned coupons through CouponRepository, sets both tab
 * titles from counts read back from the database, and loads the current tab. Taps and item menus
 * lead to share, open and delete requests. The public result methods then update the database,
 * reload the tab, and clear the loading flag and progress bar set when each request started.
 */
package com.norreza.ui.offers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.norreza.R;
import com.norreza.data.DatabaseHelper;
import com.norreza.data.entities.Coupon;
import com.norreza.data.providers.CouponProvider;
import com.norreza.data.repository.CouponRepository;
import com.norreza.data.responses.BaseResponse;
import com.norreza.data.responses.CouponSaveResponse;
import com.norreza.ui.activities.CouponSaveActivity;
import com.norreza.ui.activities.CouponViewActivity;
import com.norreza.ui.adapters.CouponListAdapter;
import com.norreza.ui.components.SKTextView;
import com.norreza.ui.listener.CouponMenuListener;
import com.norreza.utils.ShareUtils;
import com.norreza.utils.StringUtility;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SavedCouponsFragment extends Fragment {

    private SKTextView emptyView;
    protected SmoothProgressBar progressBar;
    private ListView listView;
    private CouponListAdapter adapter;

    private CouponSaveActivity saveActivity;
    private DatabaseHelper dbHelper;
    /**
     * Holds the coupons of the current tab. It is the list the adapter was built on, so every show
     * and refresh method changes it in place rather than replacing it, and the adapter always sees
     * its current content.
     */
    private List<Coupon> coupons;
    /**
     * Set while a fetch or delete request is outstanding. While it is true, showItemMenu never
     * opens a menu.
     */
    private boolean loading = false;
    /**
     * Read once from the fragment arguments; it picks both the fetch argument and the tab that
     * gets shown.
     */
    private int offerPage;
    private TabLayout tabLayout;
    private TextView instoreTitle;
    private TextView onlineTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the fragment is not attached, no view is inflated and null is returned.
        if (isAdded()) {

            final View rootView = inflater.inflate(R.layout.fragment_myoffers, container, false);

            // initViews must run first: setupAdapter needs listView, and fetchCoupons needs
            // saveActivity and progressBar.
            initViews(rootView);
            initCoupons();
            return rootView;
        }
        return null;
    }

    private void initViews(View rootView) {

        // The host must be a CouponSaveActivity, or this cast throws ClassCastException.
        saveActivity = (CouponSaveActivity) getActivity();
        // The tabs live in the activity's layout, not the fragment's, which is why onCouponsLoaded
        // finds the tab title views through this field.
        tabLayout = saveActivity.findViewById(R.id.tabs);

        Bundle args = getArguments();
        // getArguments() must not be null here. A missing key yields 0.
        offerPage = args.getInt("OFFER_PAGE_VALUE");

        listView = rootView.findViewById(R.id.content_save_listview);
        emptyView = rootView.findViewById(R.id.no_saved_offers_view);
        progressBar = rootView.findViewById(R.id.loading_bar);

        dbHelper = saveActivity.getDatabaseHelper();
    }

    private void fetchCoupons(int offerPage) {
        loading = true;
        saveActivity.showProgress(progressBar);
        // Page 0 passes 1 as the second argument and every other page passes 0. The 0 and 150
        // after it are the same in both cases.
        if (offerPage == 0) {
            CouponProvider.saveCoupon(this, 1, 0, 150);
        } else {
            CouponProvider.saveCoupon(this, 0, 0, 150);
        }
    }

    /**
     * Receives the fetch result. The response must be a CouponSaveResponse, or the cast throws.
     */
    public void onCouponsLoaded(BaseResponse response, int offerPage) {
        CouponSaveResponse savedCoupons = (CouponSaveResponse) response;
        List<Coupon> savedCouponList = savedCoupons.result.getCoupons();

        // When the database is closed or the fragment is detached, nothing is saved and no view is
        // touched, but loading is still cleared below.
        if (dbHelper != null && dbHelper.isOpen() && isAdded()) {
            final CouponRepository cr = new CouponRepository(dbHelper);
            cr.saveAll(savedCouponList);
            /*

             Saved Coupons
             1 - Online
             0 - InStore

            */

            List<Coupon> onlineCoupons = cr.getOnlineCoupons("-1");
            // Both counts are read whatever the current page, so both tab titles show fresh
            // totals.
            List<Coupon> instoreCoupons = cr.getInStoreCoupons("-1");

            View myView = tabLayout.findViewById(R.id.tab_instore_store);
            // If the in-store tab view cannot be found, the host activity is finished and the
            // method stops here.
            if (myView == null) {
                getActivity().finish();
                return;
            }

            instoreTitle = myView.findViewById(R.id.tabTitle);
            // This assignment of instoreTitle, and the matching one of onlineTitle, must happen
            // before showInStoreCoupons or showOnlineCoupons, which write to these fields.
            String instoreTabTitle = String.format(saveActivity.getString(R.string.tab_instore_offers), instoreCoupons.size());
            instoreTitle.setText(instoreTabTitle);

            View myView1 = tabLayout.findViewById(R.id.tab_online_store);
            if (myView1 == null) {
                getActivity().finish();
                return;
            }

            onlineTitle = myView1.findViewById(R.id.tabTitle);
            String onlineTabTitle = String.format(saveActivity.getString(R.string.tab_online_offers), onlineCoupons.size());
            onlineTitle.setText(onlineTabTitle);

            // A page value of 1 shows online coupons. Any other value shows in-store coupons.
            if (1 == offerPage) {
                showOnlineCoupons();
            } else {
                showInStoreCoupons();
            }
        } else {
            Crashlytics.log("getAllSaveCouponService success DB Helper is closed");
        }
        loading = false;
        saveActivity.hideProgress(progressBar);
    }

    private void initCoupons() {
        coupons = new ArrayList<>();
        setupAdapter();
        fetchCoupons(offerPage);
    }

    /**
     * Reverses the list, then moves expired coupons to the end in their reversed order. For
     * example, [A, B(expired), C] becomes [C, B, A], then [C, A], and finally [C, A, B].
     */
    public void refreshList() {
        Collections.reverse(coupons);
        List<Coupon> expiredCoupons = getExpiredCoupons(coupons);
        // removeAll drops every element equal to an expired one before they are appended again, so
        // none appears twice.
        coupons.removeAll(expiredCoupons);
        coupons.addAll(expiredCoupons);
        // The adapter wraps the same list, so notifying it is enough to redraw the new order.
        adapter.notifyDataSetChanged();
        listView.invalidate();
    }

    /**
     * Returns the expired coupons in the order they appear in the given list. An empty input
     * yields an empty list.
     */
    private List<Coupon> getExpiredCoupons(List<Coupon> allCoupons) {
        List<Coupon> expiredCoupons = new ArrayList<>();
        for (Coupon coupon : allCoupons) {
            if (coupon.isExpired()) {
                expiredCoupons.add(coupon);
            }
        }
        return expiredCoupons;
    }

    public void share(int position) {
        // position indexes the coupons list, so an out-of-range value throws here, before the
        // attachment check.
        final Coupon coupon = coupons.get(position);

        if (saveActivity != null && isAdded()) {
            final String shareMessage = saveActivity.getString(R.string.norreza_offers);

            String shareText = buildShareText(coupon);
            ShareUtils.shareText(saveActivity, shareMessage, shareText);


            Crashlytics.log(Log.DEBUG, "CS", "Calling shareMedia service");

            // After the share chooser is started, the coupon's saved id is passed to
            // deleteCouponById.
            deleteCouponById(coupons.get(position).getAdSavedId());
        }
    }

    public String buildShareText(Coupon coupon) {
        String url;
        url = coupon.getUrl();

        //Building share message
        String shareText = saveActivity.getString(R.string.share_coupon);
        String promoCode = coupon.getPromoCode();
        // The promo code is added only when it is non-empty and not "none" in any letter case. For
        // example, "SAVE10" adds the promo-code label and the code, while "NONE" adds nothing.
        if (!StringUtility.isNullOrEmptyString(promoCode) && !"none".equalsIgnoreCase(promoCode)) {
            shareText += " " + getString(R.string.Use_Promo_code) + " " + promoCode;
        }
        // The URL always follows on a new line. Java string concatenation writes a null URL as the
        // text "null".
        shareText += "\n" + url;
        return shareText;
    }

    /**
     * Sets up the animated coupon list adapter and its item callbacks.
     */
    private void setupAdapter() {
        CouponListAdapter.CouponActionListener listener = new CouponListAdapter.CouponActionListener() {
            @Override
            public void onDeleteRequested(int position, View view, boolean isExpired) {
                // A delete request from a row opens the item menu rather than deleting anything
                // directly.
                showItemMenu(position, view, isExpired, getActivity());
            }

            @Override
            public void onCouponSelected(int position) {
                openCoupon(position);
            }
        };
        adapter = new CouponListAdapter(getContext(), coupons, listener);
        // The animation adapter wraps the real one and must be told about the list view before it
        // is set as that view's adapter.
        SwingBottomInAnimationAdapter animatedAdapter = new SwingBottomInAnimationAdapter(adapter);
        animatedAdapter.setAbsListView(listView);
        listView.setAdapter(animatedAdapter);
    }

    public void refreshCurrentTab() {
        if (isAdded()) {
            // Page 0 shows the online list here and any other page shows the in-store list.
            if (offerPage == 0) {
                showOnlineCoupons();
            } else {
                showInStoreCoupons();
            }
        }
    }

    public void showOnlineCoupons() {

        // Clearing first means an empty query leaves the shared list empty, while only the empty
        // view is shown.
        coupons.clear();
        final CouponRepository crepo = new CouponRepository(dbHelper);
        List<Coupon> onlineCoupons = crepo.getOnlineCoupons("-1");
        String onlineTabTitle = String.format(saveActivity.getString(R.string.tab_online_offers), onlineCoupons.size());
        // onlineTitle is only assigned in onCouponsLoaded, so this call needs that callback to
        // have run.
        onlineTitle.setText(onlineTabTitle);
        if (onlineCoupons.isEmpty()) {
            listView.setVisibility(View.GONE);
            emptyView.setText(getString(R.string.you_have_not_saved_any_offers, "Online"));
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            coupons.addAll(onlineCoupons);
            // refreshList reorders the newly added coupons and notifies the adapter.
            refreshList();
        }
    }

    public void showInStoreCoupons() {
        // Mirrors showOnlineCoupons, using the in-store query, the in-store tab title and the "In
        // Store" empty text.
        coupons.clear();
        final CouponRepository crepo = new CouponRepository(dbHelper);
        List<Coupon> instoreCoupons = crepo.getInStoreCoupons("-1");
        String instoreTabTitle = String.format(saveActivity.getString(R.string.tab_instore_offers), instoreCoupons.size());
        instoreTitle.setText(instoreTabTitle);
        if (instoreCoupons.isEmpty()) {
            listView.setVisibility(View.GONE);
            emptyView.setText(getString(R.string.you_have_not_saved_any_offers, "In Store"));
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            coupons.addAll(instoreCoupons);
            refreshList();
        }
    }

    public void showItemMenu(int position, View anchorView, boolean isExpired, Context ctx) {
        PopupMenu popupMenu = new PopupMenu(ctx, anchorView);
        CouponMenuListener popupItemListener = new CouponMenuListener(this, position);
        popupMenu.setOnMenuItemClickListener(popupItemListener);
        popupMenu.inflate(R.menu.menu_saved_coupon_action);
        // While a request is in flight, the menu is neither configured nor shown.
        if (!loading) {
            // An expired row hides Share and shows Delete all expired. An active row does the
            // reverse. Other menu items keep their inflated state.
            if (isExpired) {
                popupMenu.getMenu().findItem(R.id.share_coupon).setEnabled(false);
                popupMenu.getMenu().findItem(R.id.share_coupon).setVisible(false);
                popupMenu.getMenu().findItem(R.id.delete_all_expired).setEnabled(true);
                popupMenu.getMenu().findItem(R.id.delete_all_expired).setVisible(true);
            } else {
                popupMenu.getMenu().findItem(R.id.share_coupon).setEnabled(true);
                popupMenu.getMenu().findItem(R.id.share_coupon).setVisible(true);
                popupMenu.getMenu().findItem(R.id.delete_all_expired).setEnabled(false);
                popupMenu.getMenu().findItem(R.id.delete_all_expired).setVisible(false);
            }
            popupMenu.show();
        }
    }

    protected void deleteCoupons(String[] couponIds) {
        // The provider reports back through onExpiredDeleted or onDeleteFailed, which clear
        // loading.
        CouponProvider.deleteExpiredCoupons(this, couponIds);
    }

    public void deleteCouponById(String adId) {
        // Sends only the coupon's saved id to CouponProvider.shareCoupon, using the fragment's
        // context.
        CouponProvider.shareCoupon(getContext(), adId);
    }

    public void promptDeleteCoupon(int position) {
        showDeleteDialog(position);
    }

    public void promptDeleteAllExpired() {
        showDeleteAllDialog();
    }

    protected void deleteCoupon(Coupon coupon) {
        CouponProvider.deleteCoupon(this, coupon);
    }

    public void openCoupon(int position) {

        // The coupon is read before any branch, so an invalid position throws before analytics are
        // logged.
        final Coupon coupon = coupons.get(position);

        Bundle bundle = new Bundle();
        bundle.putString("ACTIVITY", CouponSaveActivity.class.getCanonicalName());
        bundle.putString("AD_ID", coupon.getAdSavedId());

        // Expired coupons get the clean-up dialog. Only active coupons get STATUS=ACTIVE and open
        // the detail screen. The activity's offers are refreshed in both cases.
        if (coupon.isExpired()) {
            showExpiredDialog(position);
            saveActivity.refreshOffers();
        } else {
            bundle.putString("STATUS", "ACTIVE");
            openCouponView(coupon);
            saveActivity.refreshOffers();
        }

        // The view_item event is logged for expired and active coupons alike; only the STATUS
        // entry differs.
        FirebaseAnalytics.getInstance(getContext()).logEvent("view_item", bundle);
    }

    protected void showExpiredDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.item_expired))
                .setMessage(getString(R.string.lets_cleanup))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.Remove_All_Expired), (dialog, which) -> {
                    dialog.dismiss();
                    removeAllExpired();
                })
                .setNegativeButton(getString(R.string.Remove), (dialog, id) -> {
                    dialog.dismiss();
                    removeCoupon(position);
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void removeAllExpired() {
        // Without a connection nothing happens and no message is shown.
        if (saveActivity.hasConnection()) {
            loading = true;
            saveActivity.showProgress(progressBar);

            // Only coupons in the current tab's list are considered, not those of the other tab.
            List<Coupon> expiredCoupons = getExpiredCoupons(coupons);
            String[] couponIds;
            if (!expiredCoupons.isEmpty()) {
                // Collects the saved ids in list order, one for each expired coupon.
                couponIds = new String[expiredCoupons.size()];
                for (int i = 0; i < expiredCoupons.size(); i++) {
                    couponIds[i] = expiredCoupons.get(i).getAdSavedId();
                }
                Crashlytics.log(Log.DEBUG, "CS", "Calling delete all expired service");
                deleteCoupons(couponIds);
            }
        }
    }

    private void removeCoupon(int position) {
        if (saveActivity.hasConnection()) {
            loading = true;
            saveActivity.showProgress(progressBar);
            Crashlytics.log(Log.DEBUG, "CS", "Calling delete CS service");
            // The coupon is looked up when the button is pressed, so the position is read against
            // the list as it is at that moment.
            deleteCoupon(coupons.get(position));
        }
    }

    /**
     * Clears the loading state even when the fragment is detached, but shows the error only while
     * it is attached.
     */
    public void onDeleteFailed() {
        loading = false;
        saveActivity.hideProgress(progressBar);
        if (isAdded()) {
            saveActivity.showError(getString(R.string.error_delete_content));
        }
    }

    public void onExpiredDeleted() {
        if (dbHelper != null && dbHelper.isOpen()) {
            // The expired set is recomputed from the current list, so only expired coupons of this
            // tab are removed locally.
            deleteCouponsFromDb(dbHelper, getExpiredCoupons(coupons));
        } else {
            Crashlytics.log("deleteExpiredContents success DB Helper is closed");
        }
        // The tab is reloaded from the database even when the local delete was skipped.
        refreshCurrentTab();
        loading = false;
        saveActivity.hideProgress(progressBar);
    }

    protected void deleteCouponsFromDb(DatabaseHelper dbHelper, List<Coupon> expiredCoupons) {
        CouponRepository crepo = new CouponRepository(dbHelper);
        crepo.deleteAll(expiredCoupons);
    }


    /**
     * Deletes one coupon locally when the database is open. It then reloads the tab and clears the
     * loading state either way.
     */
    public void removeCouponFromDb(Coupon coupon) {
        if (dbHelper != null && dbHelper.isOpen()) {
            CouponRepository crepo = new CouponRepository(dbHelper);
            crepo.delete(coupon);
        } else {
            Crashlytics.log("deleteCouponService success DB Helper is closed");
        }
        refreshCurrentTab();
        loading = false;
        saveActivity.hideProgress(progressBar);
    }

    /**
     * Same handling as onDeleteFailed, but with the retrieval error message.
     */
    public void onRetrieveFailed() {
        loading = false;
        saveActivity.hideProgress(progressBar);
        if (isAdded()) {
            saveActivity.showError(getString(R.string.error_retrieving_content));
        }
    }

    protected void openCouponView(Coupon coupon) {
        Intent viewIntent = new Intent(getContext(), CouponViewActivity.class);
        viewIntent.putExtra("EXTRA_COUPON", coupon);
        // Opens the detail screen with request code 32 and the coupon attached as the EXTRA_COUPON
        // extra.
        startActivityForResult(viewIntent, 32);
    }

    /**
     * Asks for confirmation before removing the coupon at the given position.
     *
     * @param position the position of the coupon in the list
     */
    public void showDeleteDialog(final int position) {
        // The dialog is not built when the host is gone, finishing, or the fragment is detached.
        if (saveActivity == null || saveActivity.isFinishing() || !isAdded()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.delete_content_confirm))
                .setCancelable(true)
                .setNegativeButton(getString(R.string.cancel), (dialog, id) -> dialog.dismiss())
                .setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                    dialog.dismiss();
                    // The same check is repeated on confirm, because the fragment may detach while
                    // the dialog is open.
                    if (saveActivity == null || saveActivity.isFinishing() || !isAdded()) {
                        return;
                    }
                    removeCoupon(position);
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showDeleteAllDialog() {
        // Unlike showDeleteDialog, this builds the dialog without checking the host first. The
        // host is checked only when OK is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.delete_all_exp_confirm))
                .setCancelable(true)
                .setNegativeButton(getString(R.string.cancel), (dialog, id) -> dialog.dismiss())
                .setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                    dialog.dismiss();
                    if (saveActivity == null || saveActivity.isFinishing() || !isAdded()) {
                        return;
                    }
                    removeAllExpired();
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
