package com.belbelix.sdk.nativead;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.nativead.listeners.NativeAdCallback;

/**
 * The SDK's example of use: a host app's feed screen that loads a native ad for its ad unit and
 * shows it at the top of the feed once loaded.
 */
public class FeedExampleActivity extends Activity implements NativeAdCallback {

    /**
     * Package-visible and non-final, so a test in this package can switch the unit before starting
     * the activity.
     */
    static String adUnitId = "feed-unit";

    LinearLayout feed;
    NativeAd nativeAd;
    NativeAdView adView;
    boolean clicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feed = new LinearLayout(this);
        feed.setOrientation(LinearLayout.VERTICAL);
        for (int i = 1; i <= 3; i++) {
            final TextView item = new TextView(this);
            item.setText("Post " + i);
            feed.addView(item);
        }
        setContentView(feed);
        // The activity is its own callback. onAdLoaded puts the rendered view at index 0, above
        // the three posts.
        nativeAd = NativeAdPool.load(this, adUnitId, FeedNativeAdView.BUILDER, this);
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy; nativeAd is set in onCreate.
        nativeAd.destroy();
        super.onDestroy();
    }

    @Override
    public void onAdLoaded(NativeAd ad) {
        adView = ad.renderAdView();
        feed.addView(adView, 0);
    }

    @Override
    public void onAdFailed(NativeAd ad, ResponseStatus status) {
    }

    @Override
    public void onAdClicked(NativeAd ad) {
        // Recorded so a test can assert that the click reached the host.
        clicked = true;
    }

    @Override
    public void onAdOpened(NativeAd ad) {
    }

    @Override
    public void onAdClosed(NativeAd ad) {
    }

    @Override
    public void onAdCompleted(NativeAd ad) {
    }
}
