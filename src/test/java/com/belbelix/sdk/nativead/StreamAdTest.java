package com.belbelix.sdk.nativead;

import static com.norreza.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.nativead.listeners.StreamNativeAdCallback;
import com.belbelix.sdk.nativead.mediation.NativeMediationAdapterRegistry;
import com.belbelix.sdk.nativead.recyclerview.StreamAdRecyclerAdapter;
import com.belbelix.sdk.network.AdServer;
import com.belbelix.server.BelbelixAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A host app's list adapters wrapped by the SDK show ads at the positions the ad server serves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StreamAdTest {

    private BelbelixAdServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new BelbelixAdServer(0, BelbelixAdServer.defaultSeed());
        server.start();
        AdServer.setBaseUrl(server.baseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void exampleListShowsAdsAtServedPositionsAndKeepsThemOnInsert() {
        final StreamExampleActivity example = example("stream-unit", 10);
        final StreamAdRecyclerAdapter adapter = example.adapter;
        final RecyclerView recyclerView = example.recyclerView;
        final StreamExampleActivity.PostsAdapter items = example.posts;

        // fixed positions 1 and 40: the one past the list's end is left out
        await(() -> adapter.getItemCount() == 11);
        // Views exist for findViewByPosition only after measure and layout.
        layout(recyclerView);
        final View ad = recyclerView.getLayoutManager().findViewByPosition(1);
        assertTrue(ad instanceof NativeAdView);
        assertTrue(((TextView) ad.findViewById(R.id.native_ad_title)).getText().length() > 0);
        assertEquals("item 1", text(recyclerView, 2));
        // Adapter position 2 maps to original 1 because the ad sits at position 1.
        assertEquals(1, adapter.getOriginalPosition(2));
        assertTrue(server.requests().contains("handshake stream-unit"));
        // the unit's waterfall tries facebook first; its no fill leaves the ad to the Belbelix server
        assertEquals(-99 + NativeMediationAdapterRegistry.BELBELIX_NATIVE_UNIQUE_ID - 1, adapter.getItemViewType(1));

        // Inserting at 0 shifts the content but the ad stays at position 1: "new item" at 0, the
        // ad at 1, "item 0" at 2, and the count grows from 11 to 12.
        items.items.add(0, "new item");
        items.notifyItemInserted(0);
        layout(recyclerView);
        assertEquals(12, adapter.getItemCount());
        assertEquals("new item", text(recyclerView, 0));
        assertTrue(recyclerView.getLayoutManager().findViewByPosition(1) instanceof NativeAdView);
        assertEquals("item 0", text(recyclerView, 2));

        // Removing the row brings the count back to 11.
        items.items.remove(0);
        items.notifyItemRemoved(0);
        layout(recyclerView);
        assertEquals(11, adapter.getItemCount());
        assertEquals("item 0", text(recyclerView, 0));
    }

    @Test
    public void scrollingReachesTheNextAdPositionAndPlacesAnotherAd() {
        final StreamExampleActivity example = example("scroll-unit", 60);
        final StreamAdRecyclerAdapter adapter = example.adapter;
        final RecyclerView recyclerView = example.recyclerView;
        // 60 items plus the ad at position 1 give 61. Scrolling toward 50 places a second ad at
        // 40, giving 62.
        await(() -> adapter.getItemCount() == 61);

        recyclerView.smoothScrollToPosition(50);
        await(() -> adapter.getItemCount() == 62);
        final ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        // Idling for one second lets the smooth scroll finish before the positions are read.
        looper.idleFor(Duration.ofSeconds(1));
        assertTrue(recyclerView.getLayoutManager().findViewByPosition(40) instanceof NativeAdView);
        // With ads at 1 and 40, position 39 is original 38 and position 41 is original 39.
        assertEquals("item 38", text(recyclerView, 39));
        assertEquals("item 39", text(recyclerView, 41));
    }

    @Test
    public void expiredPoolAdsAreDroppedAndFreshOnesPlaced() {
        final StreamExampleActivity example = example("expiry-unit", 60);
        final StreamAdRecyclerAdapter adapter = example.adapter;
        final RecyclerView recyclerView = example.recyclerView;
        await(() -> adapter.getItemCount() == 61);
        // Counts only requests equal to "expiry-unit", taken before the ads expire.
        final long requestsBefore = server.requests().stream().filter("expiry-unit"::equals).count();

        // the unit's ads live 10 minutes
        final ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        // Advancing the paused main looper 11 minutes takes the pooled ads past their 10-minute
        // life. The next placement must request again, so the count grows.
        looper.idleFor(Duration.ofMinutes(11));
        recyclerView.smoothScrollToPosition(50);
        await(() -> adapter.getItemCount() == 62);
        assertTrue(server.requests().stream().filter("expiry-unit"::equals).count() > requestsBefore);
    }

    @Test
    public void baseAdapterShowsAdsAtServedPositions() {
        final ArrayAdapter<String> items = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items(10));
        final StreamAdBaseAdapter adapter = new StreamAdBaseAdapter.Builder()
                .setAdapter(items).setAdUnitId("list-stream-unit").setViewBuilder(ListNativeAdView.BUILDER)
                .setStreamNativeAdCallback(new Callback()).build(activity);
        final ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        activity.setContentView(listView);
        // The wrapper requests nothing until loadAd is called.
        adapter.loadAd();

        await(() -> adapter.getCount() > 10);
        assertTrue(adapter.isPlacedPosition(1));
        final View ad = adapter.getView(1, null, listView);
        assertEquals("City bikes for rent", ((TextView) ad.findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals("item 1", adapter.getItem(2));
        assertEquals(adapter.getViewTypeCount() - 9 + 2, adapter.getItemViewType(1));

        final int count = adapter.getCount();
        // ArrayAdapter notifies on change by default, so the wrapper sees the insert without an
        // explicit notify.
        items.insert("new item", 0);
        assertEquals(count + 1, adapter.getCount());
        assertEquals("new item", adapter.getItem(0));
        assertTrue(adapter.isPlacedPosition(1));
        assertEquals("item 0", adapter.getItem(2));
    }

    @Test
    public void unknownStreamAdUnitFails() {
        final Callback callback = new Callback();
        final StreamAdRecyclerAdapter adapter = new StreamAdRecyclerAdapter.Builder()
                .setAdapter(new StreamExampleActivity.PostsAdapter(items(3))).setAdUnitId("no-such-unit")
                .setViewBuilder(FeedNativeAdView.BUILDER).setStreamNativeAdCallback(callback).build(activity);
        adapter.loadAd();
        await(() -> callback.streamFailed);
        // After the failure the wrapped adapter's 3 items show unchanged, with no ad rows.
        assertEquals(3, adapter.getItemCount());
    }

    private List<String> items(int count) {
        final List<String> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            items.add("item " + i);
        }
        return items;
    }

    private static StreamExampleActivity example(String adUnitId, int items) {
        // The unit and item count reach the example activity as intent extras.
        return Robolectric.buildActivity(StreamExampleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StreamExampleActivity.class)
                        .putExtra("adUnitId", adUnitId).putExtra("items", items))
                .setup().get();
    }

    private static String text(RecyclerView recyclerView, int position) {
        // The cast assumes a content row; ad rows are NativeAdView, so call this only for content
        // positions.
        return ((TextView) recyclerView.getLayoutManager().findViewByPosition(position)).getText().toString();
    }

    private static void layout(RecyclerView recyclerView) {
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        // Idling before layout runs pending adapter updates, and idling after runs work the layout
        // posted.
        looper.idle();
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 2000);
        looper.idle();
    }

    /**
     * Only onStreamAdLoadFailed is recorded; the other callbacks are ignored.
     */
    private static class Callback implements StreamNativeAdCallback {

        boolean streamFailed;

        @Override
        public void onStreamAdLoadFailed() {
            streamFailed = true;
        }

        @Override
        public void onAdLoaded(NativeAd nativeAd) {
        }

        @Override
        public void onAdFailed(NativeAd nativeAd, ResponseStatus status) {
        }

        @Override
        public void onAdClicked(NativeAd nativeAd) {
        }

        @Override
        public void onAdOpened(NativeAd nativeAd) {
        }

        @Override
        public void onAdClosed(NativeAd nativeAd) {
        }

        @Override
        public void onAdCompleted(NativeAd nativeAd) {
        }
    }
}
