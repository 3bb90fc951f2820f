package com.belbelix.sdk.nativead;

import static com.norreza.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.nativead.json2view.DynamicNativeAdView;
import com.belbelix.sdk.nativead.listeners.NativeAdCallback;
import com.belbelix.sdk.network.AdServer;
import com.belbelix.server.BelbelixAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;

/**
 * A host app loads native ads through NativeAdPool from the ad server stand-in and shows them in
 * the SDK's template views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeAdPoolTest {

    private BelbelixAdServer server;
    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() throws Exception {
        server = new BelbelixAdServer(0, BelbelixAdServer.defaultSeed());
        server.start();
        AdServer.setBaseUrl(server.baseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void exampleFeedShowsAnAdTracksItsImpressionAndOpensItsUrlOnClick() throws Exception {
        final FeedExampleActivity example = Robolectric.buildActivity(FeedExampleActivity.class).setup().get();
        await(() -> example.adView != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        final NativeAdView view = example.adView;
        assertSame(view, example.feed.getChildAt(0));
        assertEquals("Fresh roast every morning", text(view, R.id.native_ad_title));
        assertEquals("Order now", text(view, R.id.native_ad_call_to_action));
        assertTrue(text(view, R.id.native_ad_text).startsWith("Single-origin beans"));
        assertNotNull(((ImageView) view.findViewById(R.id.native_ad_icon)).getDrawable());
        assertEquals(View.VISIBLE, view.findViewById(R.id.native_ad_image).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.native_ad_star_rating).getVisibility());
        assertTrue(server.awaitHit("impression coffee feed-unit", 5000));

        view.getCallToActionView().performClick();
        final Intent opened = shadowOf(example.getApplication()).getNextStartedActivity();
        assertEquals("https://coffee.example/order", opened.getDataString());
        assertTrue(example.clicked);
        assertTrue(server.awaitHit("click coffee feed-unit", 5000));
        assertEquals(1, server.hits().stream().filter(h -> h.startsWith("impression")).count());
    }

    @Test
    public void videoAdShowsItsPlayerInTheMediaContainer() {
        final Callback callback = new Callback();
        final NativeAd ad = NativeAdPool.load(activity, "video-unit", FeedNativeAdView.BUILDER, callback);
        await(() -> callback.loaded != null || callback.failed != null);
        assertSame(ad, callback.loaded);
        final NativeAdView view = ad.renderAdView();
        root.addView(view);
        final ViewGroup media = view.getMediaContainerView();
        assertEquals(View.VISIBLE, media.getVisibility());
        assertNotNull(media.findViewById(R.id.avo_vast_native_view));
        assertEquals(View.GONE, view.findViewById(R.id.native_ad_image).getVisibility());
    }

    @Test
    public void oneAdShowsInEachTemplate() {
        final Callback callback = new Callback();
        final NativeAd ad = NativeAdPool.load(activity, "list-unit", callback);
        await(() -> callback.loaded != null);

        for (NativeAdView.Builder builder : new NativeAdView.Builder[]{FeedNativeAdView.BUILDER,
                GridNativeAdView.BUILDER, ListNativeAdView.BUILDER, FullscreenNativeAdView.BUILDER}) {
            final NativeAdView view = builder.createAdView(activity, root);
            ad.renderAdView(view);
            assertEquals("City bikes for rent", text(view, R.id.native_ad_title));
            assertEquals("Ride", text(view, R.id.native_ad_call_to_action));
            assertEquals(View.VISIBLE, view.findViewById(R.id.native_ad_choices_icon).getVisibility());
        }
        final NativeAdView list = ListNativeAdView.BUILDER.createAdView(activity, root);
        ad.renderAdView(list);
        assertEquals(View.GONE, list.findViewById(R.id.native_ad_star_rating).getVisibility());
        list.findViewById(R.id.native_ad_choices_icon).performClick();
        assertEquals("https://ads.example/choices",
                shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());

        final NativeAdView fullscreen = FullscreenNativeAdView.BUILDER.createAdView(activity, root);
        ad.renderAdView(fullscreen);
        // the close button leaves the AdChoices icon uncovered
        fullscreen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        fullscreen.layout(0, 0, 720, 1280);
        assertFalse(Rect.intersects(bounds(fullscreen, R.id.native_ad_choices_icon), bounds(fullscreen, R.id.native_ad_self_close)));
        fullscreen.findViewById(R.id.native_ad_self_close).performClick();
        assertSame(ad, callback.closed);
    }

    private static Rect bounds(ViewGroup root, int id) {
        final View view = root.findViewById(id);
        final Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        root.offsetDescendantRectToMyCoords(view, rect);
        return rect;
    }

    @Test
    public void dynamicTemplateAdIsBuiltFromTheServedLayout() {
        final Callback callback = new Callback();
        final NativeAd ad = NativeAdPool.load(activity, "dynamic-unit", DynamicNativeAdView.BUILDER, callback);
        await(() -> callback.loaded != null);
        final NativeAdView view = ad.renderAdView();
        assertTrue(view instanceof DynamicNativeAdView);
        assertEquals("Fresh roast every morning", view.getTitleView().getText().toString());
        assertEquals("Order now", view.getCallToActionView().getText().toString());
        assertNotNull(view.getCoverImageView().getDrawable());
        assertNull(view.getIconView());
    }

    @Test
    public void unknownAdUnitFails() {
        final Callback callback = new Callback();
        NativeAdPool.load(activity, "no-such-unit", callback);
        await(() -> callback.failed != null);
        assertEquals(ResponseStatus.ERROR, callback.failed);
        assertNull(callback.loaded);
    }

    @Test
    public void waterfallOfUnsupportedNetworksFails() {
        AdUnitStorage.getInstance("misconfigured-unit", AdType.NATIVE).update(null, null,
                Collections.singletonList(new AdUnitStorage.Network("unregistered", null)));
        final Callback callback = new Callback();
        NativeAdPool.load(activity, "misconfigured-unit", callback);
        await(() -> callback.failed != null);
        assertEquals(ResponseStatus.ERROR, callback.failed);
    }

    @Test
    public void layoutTitleColourStylesTheTitleWithoutLimitingItsWidth() {
        final NativeAdView view = new NativeAdView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.avoTitleTextColor, "#ff0000").build());
        final TextView title = new TextView(activity);
        view.setTitleView(title);
        view.getAttributes().apply(view);
        assertEquals(Color.RED, title.getCurrentTextColor());
        assertEquals(-1, title.getMaxEms());
    }

    @Test
    public void adUnitWithoutAdsIsNoFill() {
        final Callback callback = new Callback();
        NativeAdPool.load(activity, "empty-unit", callback);
        await(() -> callback.failed != null);
        assertEquals(ResponseStatus.NO_FILL, callback.failed);
    }

    @Test
    public void adWhoseImageCantBeLoadedFails() {
        final Callback callback = new Callback();
        final NativeAd ad = NativeAdPool.load(activity, "broken-unit", ListNativeAdView.BUILDER, callback);
        await(() -> callback.failed != null);
        assertEquals(ResponseStatus.ERROR, callback.failed);
        assertNull(ad.renderAdView());
    }

    @Test
    public void poolReusesAnAdOnlyForTheSameContextAndBuilder() {
        final NativeAd first = NativeAdPool.load(activity, "feed-unit", FeedNativeAdView.BUILDER, new Callback());
        assertSame(first, NativeAdPool.load(activity, "feed-unit", FeedNativeAdView.BUILDER, new Callback()));
        assertNotSame(first, NativeAdPool.load(activity, "feed-unit", ListNativeAdView.BUILDER, new Callback()));
        final Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        assertNotSame(first, NativeAdPool.load(other, "feed-unit", FeedNativeAdView.BUILDER, new Callback()));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static class Callback implements NativeAdCallback {

        NativeAd loaded;
        ResponseStatus failed;
        NativeAd clicked;
        NativeAd closed;

        @Override
        public void onAdLoaded(NativeAd nativeAd) {
            loaded = nativeAd;
        }

        @Override
        public void onAdFailed(NativeAd nativeAd, ResponseStatus status) {
            failed = status;
        }

        @Override
        public void onAdClicked(NativeAd nativeAd) {
            clicked = nativeAd;
        }

        @Override
        public void onAdOpened(NativeAd nativeAd) {
        }

        @Override
        public void onAdClosed(NativeAd nativeAd) {
            closed = nativeAd;
        }

        @Override
        public void onAdCompleted(NativeAd nativeAd) {
        }
    }
}
