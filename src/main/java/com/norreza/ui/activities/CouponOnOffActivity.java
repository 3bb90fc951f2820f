package com.norreza.ui.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.image.loader.ImageLoader;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.norreza.R;
import com.norreza.data.repository.CouponRepository;
import com.norreza.data.entities.Coupon;
import com.norreza.data.providers.CouponProvider;
import com.norreza.ui.components.SKTextView;
import com.norreza.ui.dialogs.CouponRedeemDialog;
import com.norreza.utils.NetworkUtility;
import com.norreza.utils.StringUtility;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

/**
 * Displays the coupon details and allows the user to redeem coupons.
 */
public class CouponOnOffActivity extends BaseActivity {

    /**
     * Online Promotion Code TextView of the activity.
     */
    SKTextView onlinePromotionCodeTextView;
    /**
     * Coupon Online Visit Store View of the activity.
     */
    RelativeLayout onlineVisitStoreView;
    /**
     * Coupon Online View of the activity.
     */
    LinearLayout bottomOnlineView;
    /**
     * Coupon Offline View of the activity.
     */
    LinearLayout bottomOfflineView;
    /**
     * Coupon promo code RelativeLayout container.
     */
    RelativeLayout promoCodeContainer;
    /**
     * Coupon Background ImageView of the activity.
     */
    ImageView backgroundImageView;
    /**
     * Coupon object to be displayed.
     */
    Coupon coupon;
    /**
     * Zoom In enabled flag of the activity.
     */
    boolean isZoomedIn;
    /**
     * Coupon footer View.
     */
    LinearLayout footer;
    ImageView expandImageView;
    SmoothProgressBar loadingBar;

    public enum CouponViewState {
        ICouponViewState_On,
        ICouponViewState_Off
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_coupon_on_off;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

        backgroundImageView = (ImageView) findViewById(R.id.coupon_background_imageview);
        expandImageView = (ImageView) findViewById(R.id.coupon_expand_imageview);
        bottomOnlineView = (LinearLayout) findViewById(R.id.coupon_bottom_online_view);
        bottomOfflineView = (LinearLayout) findViewById(R.id.coupon_bottom_offline_view);
        footer = (LinearLayout) findViewById(R.id.coupon_footer);
        onlineVisitStoreView = (RelativeLayout) findViewById(R.id.coupon_online_visit_store_view);
        promoCodeContainer = (RelativeLayout) findViewById(R.id.promo_code_container);
        onlinePromotionCodeTextView = (SKTextView) findViewById(R.id.coupon_online_promotion_code_textview);
        loadingBar = findViewById(R.id.loading_bar);
        // The coupon comes from the launching intent under "EXTRA_COUPON"; every later step reads
        // it without a null check, so the extra must be present.
        coupon = (Coupon) getIntent().getExtras().get("EXTRA_COUPON");
        setClickListeners();

    }

    /**
     * Method to bind coupon object to the activity view.
     */
    @Override
    public void initialize() {

        // With no promo code the code box is removed and the visit store button moves from the
        // right edge to the centre, so the online footer stays balanced.
        if (StringUtility.isNullOrEmptyString(coupon.getPromoCode())) {
            promoCodeContainer.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) onlineVisitStoreView
                    .getLayoutParams();
            // A value of 0 clears the ALIGN_PARENT_RIGHT rule; it must go first, because a
            // right-aligned view would ignore the centring added next.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            // Any non-zero value switches a verb rule on; -1 matches RelativeLayout.TRUE.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            onlineVisitStoreView.setLayoutParams(layoutParams);
        } else {
            onlinePromotionCodeTextView.setText(coupon.getPromoCode());
        }

        ImageLoader.with(this)
                .load(coupon.getMediaFile()).into(backgroundImageView);

        // A coupon with a URL shows the online footer (visit store, promo code); one without shows
        // the offline footer that opens the redeem dialog.
        if (StringUtility.isNullOrEmptyString(coupon.getUrl())) {
            applyViewState(CouponViewState.ICouponViewState_Off);
        } else {
            applyViewState(CouponViewState.ICouponViewState_On);
        }
    }

    /**
     * Sets the click event listeners to activity views.
     */
    private void setClickListeners() {

        bottomOfflineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRedeemDialog();
            }
        });

        onlineVisitStoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click handling is turned off while the browser intent and visit call are
                // started, and turned back on at the end of the same handler.
                onlineVisitStoreView.setClickable(false);
                Answers.getInstance().logCustom(new CustomEvent("VISIT STORE")
                        .putCustomAttribute("url", coupon.getUrl()));
                // Uri.parse takes the coupon URL as given; an empty URL never gets here, because
                // the online footer is hidden when the URL is empty.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(coupon.getUrl()));
                startActivity(intent);
                // The visit call is made only when online; the browser is opened either way.
                if (NetworkUtility.isNetworkAvailable(CouponOnOffActivity.this)) {
                    Crashlytics.log(Log.DEBUG, "CS", "Calling Visit service");
                    CouponProvider.visitEstore(CouponOnOffActivity.this, coupon.getAdSavedId());
                }
                onlineVisitStoreView.setClickable(true);
            }
        });

        onlinePromotionCodeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A promo code of "none", in any case, counts as having no code and is not copied.
                if (!StringUtility.isNullOrEmptyString(coupon.getPromoCode())
                        && !"none".equalsIgnoreCase(coupon.getPromoCode())) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // "Norreza" is the clip label only; the promo code is the copied text.
                    ClipData clip = ClipData
                            .newPlainText("Norreza", coupon.getPromoCode());
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(CouponOnOffActivity.this, getString(R.string.CLIP_BOARD_TEXT) +
                            " " + coupon.getPromoCode(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Shows the coupon redeem dialog.
     */
    private void showRedeemDialog() {
        new CouponRedeemDialog(this, new CouponRedeemDialog.CouponRedeemListener() {

            @Override
            public void onRedeemedClicked() {
                // The confirm and alternate confirm choices both take the same redeem path.
                redeemCoupon();
            }

            @Override
            public void onOkClicked() {
                redeemCoupon();
            }

            @Override
            public void onShowClicked() {
                showMessage(getString(R.string.comming_soon));
            }
        }).show();
    }

    /**
     * Makes a service call to redeem the current coupon.
     */
    private void redeemCoupon() {
        // Without a connection nothing happens here; the progress indicator is shown only when a
        // request is actually sent.
        if (hasNetworkConnection()) {
            showProgress(loadingBar);
            Crashlytics.log(Log.DEBUG, "CS", "Calling redeem C service");
            CouponProvider.redeemCoupon(this, coupon.getAdSavedId());
        }
    }

    /**
     * Called when the coupon redeem service is successful.
     */
    public void onRedeemSuccess() {
        // The service may call back off the main thread, so all view and lifecycle work is posted
        // to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress(loadingBar);
                // The redeemed coupon is stored only while the database helper is open; otherwise
                // the failure is logged and the screen still closes.
                if (dbHelper != null && dbHelper.isOpen()) {
                    CouponRepository redeemedCouponService = new CouponRepository(dbHelper);
                    coupon.setSelected(1);
                    redeemedCouponService.save(coupon);
                } else {
                    Crashlytics.log("redeemedCouponService success DB Helper is closed");
                }
                // Result code 32 is returned on both success and failure, so the caller cannot
                // tell the two apart from the code alone.
                setResult(32);
                finish();

            }
        });
    }

    /**
     * Called when the coupon redeem service returns an error.
     */
    public void onRedeemFailure() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                hideProgress(loadingBar);
                // Same result code as on success; the progress indicator is hidden before the
                // screen closes.
                setResult(32);
                finish();
            }
        });
    }


    /**
     * Sets a view state to the activity views.
     *
     * @param state View state to be set.
     */
    private void applyViewState(CouponViewState state) {

        switch (state) {
            case ICouponViewState_On:
                bottomOnlineView.setVisibility(View.VISIBLE);
                bottomOfflineView.setVisibility(View.GONE);
                break;
            case ICouponViewState_Off:
                bottomOnlineView.setVisibility(View.GONE);
                bottomOfflineView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Handles the zoom event for the coupon view.
     *
     * @param view Click event view.
     */
    public void zoomIn(View view) {
        // Toggles between full screen (footer hidden, exit icon) and normal view (footer shown,
        // fullscreen icon).
        if (isZoomedIn) {
            footer.setVisibility(View.VISIBLE);
            expandImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_fullscreen_white_36dp));
            isZoomedIn = false;
        } else {
            footer.setVisibility(View.GONE);
            expandImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_fullscreen_exit_white_36dp));
            isZoomedIn = true;
        }
    }

    /**
     * Method to share the coupon with friends.
     *
     * @param view Click event view.
     */
    public void share(View view) {
        // The share request is sent only when canShareCoupon allows it and the device is online;
        // otherwise the tap does nothing.
        if (canShareCoupon(coupon)) {
            if (NetworkUtility.isNetworkAvailable(CouponOnOffActivity.this)) {
                Crashlytics.log(Log.DEBUG, "CS", "Calling share C service");
                CouponProvider.shareCoupon(CouponOnOffActivity.this,
                        coupon.getAdSavedId());
            }
        }
    }
}
