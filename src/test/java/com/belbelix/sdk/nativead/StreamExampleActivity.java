package com.belbelix.sdk.nativead;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbelix.sdk.nativead.recyclerview.StreamAdRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's example of ads in a list: a host app's RecyclerView adapter of "items" (Intent extra,
 * default 10) posts, wrapped by a StreamAdRecyclerAdapter that places the ads of the ad unit
 * "adUnitId" (Intent extra, default stream-unit) in it.
 */
public class StreamExampleActivity extends Activity {

    /**
     * The wrapping adapter is what the RecyclerView shows; posts stays the host's own adapter,
     * which it wraps.
     */
    PostsAdapter posts;
    StreamAdRecyclerAdapter adapter;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<String> items = new ArrayList<>();
        // getIntExtra is read again on every pass, with 10 when the extra is absent; 0 or a
        // negative value leaves the list empty.
        for (int i = 0; i < getIntent().getIntExtra("items", 10); i++) {
            items.add("item " + i);
        }
        posts = new PostsAdapter(items);
        // The ad unit falls back to stream-unit only when the extra is absent, not when it is
        // present but null.
        adapter = new StreamAdRecyclerAdapter.Builder()
                .setAdapter(posts)
                .setAdUnitId(getIntent().hasExtra("adUnitId") ? getIntent().getStringExtra("adUnitId") : "stream-unit")
                .setViewBuilder(ListNativeAdView.BUILDER)
                .build(this);
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);
        // Ads are requested only after the wrapping adapter is attached and on screen, so the
        // posts show first.
        adapter.loadAd();
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy(), while the activity is still valid.
        adapter.destroy();
        super.onDestroy();
    }

    static class PostsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        final List<String> items;

        PostsAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract in RecyclerView, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
