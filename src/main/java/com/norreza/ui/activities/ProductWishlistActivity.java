package com.norreza.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norreza.R;
import com.norreza.data.entities.ProductDeal;
import com.norreza.data.repository.ProductDealRepository;
import com.norreza.ui.adapters.CompareProductAdapter;
import com.norreza.ui.components.SKTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The products the user marked as favourite on the compare screen, stored on the device.
 * Un-marking one removes it from the list.
 */
public class ProductWishlistActivity extends BaseActivity {

    private final List<ProductDeal> wishlist = new ArrayList<>();
    private CompareProductAdapter adapter;
    private SKTextView emptyText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_product_wishlist;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        RecyclerView recyclerView = findViewById(R.id.wishlist_recycler_view);
        emptyText = findViewById(R.id.no_data_text);
        initToolbar(toolbar, getString(R.string.wishlist));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CompareProductAdapter(this, wishlist, this::onFavouriteToggled);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void loadData() {
        // Cleared first so that reloading does not duplicate rows.
        wishlist.clear();
        for (ProductDeal deal : new ProductDealRepository(dbHelper).getItems()) {
            // Every stored row is a favourite, so each is marked before it is shown.
            deal.setFavouriteProduct(true);
            wishlist.add(deal);
        }
        showWishlist();
    }

    private void onFavouriteToggled(ProductDeal deal, int position, ImageView favView) {
        // Removed from storage and the list together, so a reload shows the same rows.
        new ProductDealRepository(dbHelper).removeItem(deal);
        wishlist.remove(deal);
        showWishlist();
    }

    private void showWishlist() {
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(wishlist.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
