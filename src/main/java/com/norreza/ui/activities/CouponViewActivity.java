/*
 * Shows one coupon taken from the launching intent: its image, its promo code if it has one, and
 * one of two footers. The footer depends on whether the coupon has a URL. initViews binds the
 * views and reads the coupon, and loadContent then fills them, so initViews must run first. The
 * online footer opens the store URL and reports the visit. The offline footer opens a redeem
 * dialog, which calls CouponProvider.redeemCoupon. The public onRedeemSuccess and onRedeemFailure
 * methods move the outcome onto the UI thread, and both end by setting result 32 and finishing.
 */
package com.norreza.ui.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norreza.R;
import com.norreza.data.entities.Coupon;
import com.norreza.data.providers.CouponProvider;
import com.norreza.data.repository.CouponRepository;
import com.norreza.ui.components.SKTextView;
import com.norreza.ui.dialogs.CouponRedeemDialog;
import com.norreza.utils.NetworkUtility;
import com.norreza.utils.StringUtility;
import com.norreza.utils.UrlOpener;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class CouponViewActivity extends BaseActivity {

    /**
     * Chooses which footer is shown: On shows the online (visit store) footer, Off shows the
     * offline (redeem) footer.
     */
    public enum ICouponViewState {
        ICouponViewState_On,
        ICouponViewState_Off
    }

    /**
     * Read from the intent extra "EXTRA_COUPON" in initViews; every handler below dereferences it
     * without a null check.
     */
    Coupon coupon;

    ImageView backgroundImageView;
    RelativeLayout promoCodeContainer;
    RelativeLayout visitStoreView;
    LinearLayout footerView;
    LinearLayout bottomOnlineView;
    LinearLayout bottomOfflineView;
    ImageView expandImageView;
    SKTextView promoCodeTextView;

    private SmoothProgressBar loadingBar;

    /**
     * Starts false, so the footer is shown on entry; zoomIn flips it on each tap.
     */
    boolean isFullscreen;

    @Override
    public int getLayoutId() {
        return R.layout.activity_coupon_on_off;
    }

    @Override
    public void loadContent() {
        if (StringUtility.isNullOrEmptyString(coupon.getPromoCode())) {
            // No promo code: hide its container and center the visit store button
            promoCodeContainer.setVisibility(View.GONE);
            // Passing 0 as the anchor for ALIGN_PARENT_RIGHT clears that rule, so the
            // CENTER_IN_PARENT rule added next can take effect.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) visitStoreView.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            visitStoreView.setLayoutParams(params);
        } else {
            promoCodeTextView.setText(coupon.getPromoCode());
        }
        // Picasso loads the media file asynchronously, so the image may appear after the rest of
        // the screen.
        Picasso.with(this).load(coupon.getMediaFile()).into(backgroundImageView);

        // A null or empty URL means the coupon has no online store, so the offline redeem footer
        // is used; any other URL shows the visit store footer.
        if (StringUtility.isNullOrEmptyString(coupon.getUrl())) {
            updateViewState(ICouponViewState.ICouponViewState_Off);
        } else {
            updateViewState(ICouponViewState.ICouponViewState_On);
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        backgroundImageView = (ImageView) findViewById(R.id.coupon_background_imageview);
        expandImageView = (ImageView) findViewById(R.id.coupon_expand_imageview);
        bottomOnlineView = (LinearLayout) findViewById(R.id.coupon_bottom_online_view);
        bottomOfflineView = (LinearLayout) findViewById(R.id.coupon_bottom_offline_view);
        footerView = (LinearLayout) findViewById(R.id.coupon_footer);
        visitStoreView = (RelativeLayout) findViewById(R.id.coupon_online_visit_store_view);
        promoCodeContainer = (RelativeLayout) findViewById(R.id.promo_code_container);
        promoCodeTextView = (SKTextView) findViewById(R.id.coupon_online_promotion_code_textview);

        // getExtras() returning null would throw here, so callers must always pass the
        // "EXTRA_COUPON" extra.
        coupon = (Coupon) getIntent().getExtras().get("EXTRA_COUPON");

        loadingBar = (SmoothProgressBar) findViewById(R.id.loading_bar);

        bindClickListeners();
    }

    private void bindClickListeners() {
        bottomOfflineView.setOnClickListener(this::onOfflineViewClicked);
        visitStoreView.setOnClickListener(this::visitStore);
        promoCodeTextView.setOnClickListener(this::copyPromoCode);
    }

    private void onOfflineViewClicked(View v) {
        showRedeemDialog();
    }

    private void visitStore(View v) {
        // Clickability is turned off at the start and back on at the end of this same synchronous
        // method.
        visitStoreView.setClickable(false);

        Answers.getInstance().logCustom(new CustomEvent("VISIT STORE")
                .putCustomAttribute("url", coupon.getUrl()));
        Bundle bundle = new Bundle();
        bundle.putString("ACTIVITY", CouponViewActivity.class.getCanonicalName());
        bundle.putString("AD_ID", coupon.getAdSavedId());
        bundle.putString("URL", coupon.getUrl());
        // Logs a Firebase "generate_lead" event carrying the activity name, ad id and URL, after
        // the Answers event above.
        FirebaseAnalytics.getInstance(this).logEvent("generate_lead", bundle);

        // The URL is opened whether or not the device is online; only the visit report below
        // depends on connectivity.
        new UrlOpener().openUrl(CouponViewActivity.this, coupon.getUrl(), coupon.getAdSavedId(), "EVENT_VIEW_OFFER");

        if (NetworkUtility.isConnected(this)) {
            Crashlytics.log(Log.DEBUG, "CS", "Calling Visit service");
            CouponProvider.visitEstore(this, coupon.getAdSavedId());
        }

        visitStoreView.setClickable(true);
    }

    private void copyPromoCode(View v) {
        // Copies only a real code: a null or empty code, or "none" in any case (such as "NONE"),
        // leaves the clipboard untouched and shows no toast.
        if (!StringUtility.isNullOrEmptyString(coupon.getPromoCode()) && !"none".equalsIgnoreCase(coupon.getPromoCode())) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Norreza", coupon.getPromoCode());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(CouponViewActivity.this, getString(R.string.CLIP_BOARD_TEXT) + " " + coupon.getPromoCode(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Exactly one of the two footers is visible after this call; any state other than On counts as
     * Off.
     */
    private void updateViewState(ICouponViewState state) {
        if (ICouponViewState.ICouponViewState_On == state) {
            bottomOnlineView.setVisibility(View.VISIBLE);
            bottomOfflineView.setVisibility(View.GONE);
        } else {
            bottomOnlineView.setVisibility(View.GONE);
            bottomOfflineView.setVisibility(View.VISIBLE);
        }
    }

    private void showRedeemDialog() {
        // Both the redeemed and OK buttons go through redeemCoupon; the show button only displays
        // a coming soon error.
        new CouponRedeemDialog(this, new CouponRedeemDialog.CouponRedeemListener() {
            @Override
            public void onRedeemedClicked() {
                redeemCoupon();
            }

            @Override
            public void onOkClicked() {
                redeemCoupon();
            }

            @Override
            public void onShowClicked() {
                showError(getString(R.string.coming_soon));
            }
        }).show();
    }

    private void redeemCoupon() {
        // When isOnline() is false nothing is sent and no progress bar is shown, so the dialog's
        // action has no visible result here.
        if (isOnline()) {
            showProgress(loadingBar);
            Crashlytics.log(Log.DEBUG, "CS", "Calling redeem C service");
            CouponProvider.redeemCoupon(this, coupon.getAdSavedId());
        }
    }

    /**
     * Posts the handling to the UI thread so the progress bar and finish() run there, whatever
     * thread calls this.
     */
    public void onRedeemSuccess() {
        runOnUiThread(this::handleRedeemSuccess);
    }

    private void handleRedeemSuccess() {
        hideProgress(loadingBar);

        // The coupon is stored as selected only when the shared database field is set and open;
        // otherwise the failure is only logged, and the activity still finishes.
        if (database != null && database.isOpen()) {
            CouponRepository couponRepository = new CouponRepository(database);
            // Marks the coupon as selected (1) before saving, so the stored row records the
            // redemption.
            coupon.setSelected(1);
            couponRepository.save(coupon);
        } else {
            Crashlytics.log("redeemedCouponService success DB Helper is closed");
        }

        // Result code 32 is also set on failure, so the caller cannot tell success from failure by
        // the code alone.
        setResult(32);
        finish();
    }


    public void onRedeemFailure() {
        runOnUiThread(this::handleRedeemFailure);
    }

    private void handleRedeemFailure() {
        hideProgress(loadingBar);

        setResult(32);

        finish();
    }

    @Override
    public void onBackPressed() {
        // Calls finish() directly instead of super.onBackPressed(), so back never changes the
        // result set so far.
        finish();
    }

    /**
     * Toggles fullscreen: entering hides the footer and shows the exit icon, leaving restores the
     * footer and the enter icon.
     */
    public void zoomIn(View v) {
        if (isFullscreen) {
            footerView.setVisibility(View.VISIBLE);
            expandImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_white_36dp));
            isFullscreen = false;
        } else {
            footerView.setVisibility(View.GONE);
            expandImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_exit_white_36dp));
            isFullscreen = true;
        }
    }

    public void share(View v) {
        // Returns silently when the coupon fails isValidCoupon or the device is offline, so
        // nothing is logged or shared.
        if (!isValidCoupon(coupon) || !NetworkUtility.isConnected(this)) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("ACTIVITY", CouponViewActivity.class.getCanonicalName());
        bundle.putString("AD_ID", coupon.getAdSavedId());
        FirebaseAnalytics.getInstance(this).logEvent("share", bundle);

        CouponProvider.shareCoupon(this, coupon.getAdSavedId());
    }
}
