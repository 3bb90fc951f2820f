/*
 * Shows product deals as cards in a RecyclerView and routes each card's taps either to the store
 * or to the favourite listener. Binding fills the title, offer price, product image, merchant logo
 * and favourite icon from the ProductDeal at that position, then attaches click handlers that
 * capture that deal and position. A card tap logs the visit to Answers and Firebase Analytics and
 * then opens the product URL through UrlOpener. A heart tap goes unchanged to
 * ProductFavouriteListener, which owns the actual toggle.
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

public class CompareProductAdapter extends RecyclerView.Adapter<CompareProductAdapter.ProductViewHolder> {

    private Context context;
    /**
     * The caller's list, kept by reference; getItemCount and binding read it directly, so changes
     * the caller makes appear only after a RecyclerView notify call.
     */
    private List<ProductDeal> deals;
    /**
     * Receives heart taps; this adapter never flips the favourite flag itself.
     */
    private ProductFavouriteListener listener;

    public CompareProductAdapter(Context context, List<ProductDeal> deals, ProductFavouriteListener listener) {
        this.context = context;
        this.deals = deals;
        this.listener = listener;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View productView = layoutInflater.inflate(R.layout.row_compare_product_card, null, false);
        ProductViewHolder viewHolder = new ProductViewHolder(productView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ProductViewHolder holder, final int position) {

        // Binding is skipped when the list is empty, which leaves the holder's previous content in
        // place.
        if (!deals.isEmpty()) {
            ProductDeal deal = deals.get(position);
            holder.titleText.setText(deal.getTitle());
            holder.subtitleText.setText(deal.getOfferPrice());

            //setting default image
            holder.productImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.deal_placeholder1));
            // Both loads are asynchronous through Picasso; the placeholder set just above stays
            // until the product image arrives.
            loadProductImage(deal.getImage(), holder);
            loadMerchantLogo(deal.getMerchantLogo(), holder);

            // The icon is chosen on every bind because holders are recycled; a row that last
            // showed a red heart must be reset for a non-favourite deal.
            if (deal.isFavouriteProduct()) {
                deal.setFavouriteProduct(true);
                holder.favouriteIcon.setImageResource(R.drawable.favrourite_red);
            } else {
                deal.setFavouriteProduct(false);
                holder.favouriteIcon.setImageResource(R.drawable.favourite_unselected);
            }
            // Listeners are replaced on each bind so they capture this deal and this bind's
            // position.
            setClickListeners(deal, holder, position);
        }
    }

    /**
     * A non-empty URL is loaded to fit the deal_image dimensions. centerInside keeps the aspect
     * ratio inside that box, and onlyScaleDown leaves smaller images at their own size. A null or
     * empty URL shows the placeholder directly and makes no request.
     */
    private void loadProductImage(String imageUrl, ProductViewHolder holder) {
        if (!StringUtility.isNullOrEmptyString(imageUrl)) {
            // getDimension returns pixels as a float; the cast drops the fraction, e.g. 120.75
            // becomes 120.
            int width = (int) context.getResources().getDimension(R.dimen.deal_image_width);
            int height = (int) context.getResources().getDimension(R.dimen.deal_image_height);
            Picasso.with(context)
                    .load(imageUrl)
                    .resize(width, height)
                    .centerInside()
                    .onlyScaleDown()
                    .placeholder(R.drawable.deal_placeholder1)
                    .into(holder.productImage);
        } else {
            holder.productImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.deal_placeholder1));
        }
    }

    /**
     * Same sizing rules as the product image, but against the brand_icon dimensions and with no
     * placeholder.
     */
    private void loadMerchantLogo(String logoUrl, ProductViewHolder holder) {
        if (!StringUtility.isNullOrEmptyString(logoUrl)) {
            // INVISIBLE in the other branch keeps the logo's space, so rows with and without a
            // logo have the same layout.
            holder.merchantLogo.setVisibility(View.VISIBLE);
            int width = (int)context.getResources().getDimension(R.dimen.brand_icon_width);
            int height = (int)context.getResources().getDimension(R.dimen.brand_icon_height);
            Picasso.with(context)
                    .load(logoUrl)
                    .resize(width, height)
                    .centerInside()
                    .onlyScaleDown()
                    .into(holder.merchantLogo);
        } else {
            // Hidden here; the branch above shows it again when a recycled row gets a deal with a
            // logo.
            holder.merchantLogo.setVisibility(View.INVISIBLE);
        }
    }

    private void setClickListeners(final ProductDeal deal, final ProductViewHolder holder, final int position) {
        holder.productCard.setOnClickListener(view -> onCardClicked(holder, deal, view));
        holder.favouriteIcon.setOnClickListener(view -> onFavouriteClicked(deal, position, holder, view));
    }

    /**
     * The card is unclickable only while openStore runs on the calling thread.
     */
    private void onCardClicked(ProductViewHolder holder, ProductDeal deal, View view) {
        holder.productCard.setClickable(false);
        openStore(deal);
        holder.productCard.setClickable(true);
    }

    private void onFavouriteClicked(ProductDeal deal, int position, ProductViewHolder holder, View view) {
        // The heart ImageView is passed along so the listener can update the icon after toggling.
        listener.onFavouriteToggled(deal, position, holder.favouriteIcon);
    }

    @Override
    public int getItemCount() {
        return deals.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Looks up the six child views once per inflated row, so binding does not search the view tree
     * each time.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder {
        private ImageView productImage;
        private ImageView favouriteIcon;
        private ImageView merchantLogo;
        private TextView titleText;
        private TextView subtitleText;
        private CardView productCard;

        ProductViewHolder(View itemView) {
            super(itemView);

            productImage = (ImageView) itemView.findViewById(R.id.product_image);
            favouriteIcon = (ImageView) itemView.findViewById(R.id.fav_product);
            merchantLogo = (ImageView) itemView.findViewById(R.id.product_icon);
            titleText = (TextView) itemView.findViewById(R.id.title_text);
            subtitleText = (TextView) itemView.findViewById(R.id.subtitle_text);
            productCard = (CardView) itemView.findViewById(R.id.product_layout);
        }
    }

    /**
     * Implemented by the host, which decides what a heart tap does to the deal and its icon.
     */
    public interface ProductFavouriteListener {

        void onFavouriteToggled(ProductDeal deal, int position, ImageView favView);
    }

    /**
     * Both analytics events are logged before the URL is checked, so a deal with no URL still
     * counts as a visit but opens nothing.
     */
    private void openStore(ProductDeal deal){
        Answers.getInstance().logCustom((new CustomEvent("COMPARE PRODUCT VISIT STORE")).putCustomAttribute("dtod", deal.getProductId()));

        Bundle params = new Bundle();
        params.putString("ACTIVITY", CompareProductAdapter.class.getCanonicalName());
        params.putString("AD_ID", deal.getProductId());
        params.putString("URL", deal.getProductUrl());
        FirebaseAnalytics.getInstance(context).logEvent("VISIT_SEARCHED_PRODUCT", params);

        try {
            if (!StringUtility.isNullOrEmptyString(deal.getProductUrl())) {
                String productUrl = deal.getProductUrl();
                if (!productUrl.startsWith("http://") && !productUrl.startsWith("https://"))
                    productUrl = "http://" + productUrl;
                new UrlOpener().openUrl(context, productUrl, deal.getProductId(),"EVENT_COMPARE_PRODUCT");
            }
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught, which is raised when nothing can handle
            // the URL. It is logged to Crashlytics with the deal title and nothing is shown to the
            // user.
            Crashlytics.log(Log.ERROR, "CompareProductAdapter", "Could not open url for " + deal.getTitle());
            Crashlytics.logException(e);
        }
    }
}
