/*
 * Shows product deals as cards in a RecyclerView. Each card has a title, the offer price, a deal
 * image, a merchant logo and a favourite icon. Binding fills a card from the deal at that
 * position, loads both images through Picasso at sizes read from dimension resources, and attaches
 * two click handlers. A tap on the card logs analytics events and then opens the deal's product
 * url. A tap on the favourite icon goes to the ProductClickListener. The adapter stores the
 * caller's list reference as given, so changes to that list show only after the usual notify
 * calls.
 */
package com.norreza.ui.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norreza.R;
import com.norreza.data.entities.ProductDeal;
import com.norreza.utils.StringUtility;
import com.norreza.utils.UrlOpener;

import java.util.List;

public class CompareProductAdapter2 extends RecyclerView.Adapter<CompareProductAdapter2.CompareProductViewHolder> {

    /**
     * Used for resources, drawables, Picasso, analytics and url opening, so it must stay valid
     * while rows are bound or tapped.
     */
    private Context context;
    private List<ProductDeal> deals;
    private ProductClickListener listener;

    public CompareProductAdapter2(Context context, List<ProductDeal> deals, ProductClickListener listener) {
        this.context = context;
        this.deals = deals;
        this.listener = listener;
    }


    @Override
    public CompareProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Because there is no parent, the layout params on the row XML's root are dropped, and
        // RecyclerView supplies default layout params when it attaches the row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_compare_product_card, null, false);
        return new CompareProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CompareProductViewHolder holder, int position) {
        // The guard protects get(position). RecyclerView only binds positions below getItemCount,
        // so an empty list gets no binds at all.
        if (!deals.isEmpty()) {
            ProductDeal deal = deals.get(position);
            holder.titleText.setText(deal.getTitle());
            holder.subtitleText.setText(deal.getOfferPrice());
            // The placeholder is set before the load, so a recycled holder does not keep showing
            // the previous deal's image.
            holder.productImage.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.deal_placeholder1));
            loadDealImage(deal.getImage(), holder);
            loadMerchantLogo(deal.getMerchantLogo(), holder);
            // The icon follows the deal's favourite flag in both branches, so a recycled holder
            // never keeps the previous deal's icon.
            if (deal.isFavouriteProduct()) {
                deal.setFavouriteProduct(true);
                holder.favButton.setImageResource(R.drawable.favrourite_red);
            } else {
                deal.setFavouriteProduct(false);
                holder.favButton.setImageResource(R.drawable.favourite_unselected);
            }
            // Listeners are replaced on every bind. Their lambdas capture this bind's deal and
            // position.
            setClickListeners(deal, holder, position);
        }
    }

    private void loadDealImage(String url, CompareProductViewHolder holder) {
        if (!StringUtility.isNullOrEmptyString(url)) {
            // getDimension returns a pixel float, and the cast truncates it; for example, 120.75
            // becomes 120.
            int imageWidth = (int) context.getResources().getDimension(R.dimen.deal_image_width);
            int imageHeight = (int) context.getResources().getDimension(R.dimen.deal_image_height);
            // centerInside fits the image inside width by height while keeping its aspect ratio.
            // onlyScaleDown leaves images smaller than that box at their own size. The placeholder
            // shows until loading ends.
            Picasso.with(context)
                    .load(url)
                    .resize(imageWidth, imageHeight)
                    .centerInside()
                    .onlyScaleDown()
                    .placeholder(R.drawable.deal_placeholder1)
                    .into(holder.productImage);
        } else {
            holder.productImage.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.deal_placeholder1));
        }
    }

    /**
     * An empty logo url hides the icon with INVISIBLE, which keeps its space in the layout;
     * a later bind with a logo url makes it visible again.
     */
    private void loadMerchantLogo(String url, CompareProductViewHolder holder) {
        if (!StringUtility.isNullOrEmptyString(url)) {
            holder.productIcon.setVisibility(View.VISIBLE);
            // The logo uses the same fit rules with the brand icon dimensions but no placeholder.
            int logoWidth = (int) context.getResources().getDimension(R.dimen.brand_icon_width);
            int logoHeight = (int) context.getResources().getDimension(R.dimen.brand_icon_height);
            Picasso.with(context)
                    .load(url)
                    .resize(logoWidth, logoHeight)
                    .centerInside()
                    .onlyScaleDown()
                    .into(holder.productIcon);
        } else {
            holder.productIcon.setVisibility(View.INVISIBLE);
        }

    }

    private void setClickListeners(ProductDeal deal, CompareProductViewHolder holder, int position) {
        // The whole card opens the store, while the favourite icon has its own handler.
        holder.productLayout.setOnClickListener(view -> onCompareClick(holder, deal, view));
        holder.favButton.setOnClickListener(view -> onFavouriteClick(deal, position, holder, view));
    }

    private void onCompareClick(CompareProductViewHolder holder, ProductDeal deal, View view) {
        holder.productLayout.setClickable(false);
        openStore(deal);
        holder.productLayout.setClickable(true);
    }

    private void onFavouriteClick(ProductDeal deal, int position, CompareProductViewHolder holder, View view) {
        // The adapter does not change the deal or the icon here. The listener receives the icon
        // view so that it can update it.
        listener.onFavourite(deal, position, holder.favButton);
    }


    @Override
    public int getItemCount() {
        return deals.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a row's id changes when items are inserted or removed before
        // it.
        return position;
    }

    /**
     * Looks up each row view once by id, so that binds reuse the references.
     */
    class CompareProductViewHolder extends RecyclerView.ViewHolder {
        private ImageView productImage;
        private ImageView favButton;
        private ImageView productIcon;
        private TextView titleText;
        private TextView subtitleText;
        private CardView productLayout;

        CompareProductViewHolder(View view) {
            super(view);
            productImage = view.findViewById(R.id.product_image);
            favButton = view.findViewById(R.id.fav_product);
            productIcon = view.findViewById(R.id.product_icon);
            titleText = view.findViewById(R.id.title_text);
            subtitleText = view.findViewById(R.id.subtitle_text);
            productLayout = view.findViewById(R.id.product_layout);
        }
    }

    /**
     * Both analytics events are logged before the url check, so they are recorded even when the
     * deal has no url and nothing opens.
     */
    private void openStore(ProductDeal deal) {

        Answers.getInstance().logCustom(
                new CustomEvent("COMPARE PRODUCT VISIT STORE").putCustomAttribute("dtod", deal.getProductId()));

        // Sending an event to firebase analytics
        Bundle params = new Bundle();
        // The canonical class name is sent as the event's source.
        params.putString("ACTIVITY", CompareProductAdapter2.class.getCanonicalName());
        params.putString("AD_ID", deal.getProductId());
        params.putString("URL", deal.getProductUrl());

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent("VISIT_SEARCHED_PRODUCT", params);

        try {
            if (!StringUtility.isNullOrEmptyString(deal.getProductUrl())) {
                String url = deal.getProductUrl();
                if (!url.startsWith("http://") && !url.startsWith("https://"))
                    url = "http://" + url;
                new UrlOpener().openUrl(context, url, deal.getProductId(), "EVENT_COMPARE_PRODUCT");
            }
        } catch (ActivityNotFoundException e) {
            // Only a missing activity for the url is caught, and it is reported to Crashlytics
            // with the deal title; the tap then shows nothing to the user.
            Crashlytics.log(Log.ERROR, "ProductWishlistAdapter", "Could not open url for " + deal.getTitle());
            Crashlytics.logException(e);
        }
    }

    /**
     * Implemented by the screen that owns the list, which decides what a favourite tap changes.
     */
    public interface ProductClickListener {
        void onFavourite(ProductDeal productDeal, int position, ImageView favButton);
    }


}
