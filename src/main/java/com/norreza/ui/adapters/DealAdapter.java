/*
 * Binds flash deals into RecyclerView rows showing title, offer, product image, merchant logo and
 * a live countdown to expiry, plus share and visit-store actions. Each bind resets the product
 * image, then sets the expiry, the images and the click listeners, in that order. Each holder
 * keeps one DealCountdownTimer at a time in its countdown field, and the old timer is cancelled
 * before a new one replaces it. An attach listener restarts the countdown when the row returns to
 * the window and stops it when the row leaves. Sharing builds a Branch short link asynchronously;
 * visiting a store logs analytics events and opens the deal link.
 */
package com.norreza.ui.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norreza.R;
import com.norreza.data.responses.FlashDealResponse;
import com.norreza.utils.DateUtils;
import com.norreza.utils.ShareUtils;
import com.norreza.utils.StringUtility;
import com.norreza.utils.UrlOpener;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.List;

/**
 * The list is stored as passed, not copied, so changes the caller makes to it appear only after
 * the adapter is notified.
 */
public class DealAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<FlashDealResponse.Deal> deals;

    public DealAdapter(Context context, List<FlashDealResponse.Deal> deals){
        this.context = context;
        this.deals = deals;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FlashDealViewHolder holder = createHolder(parent, viewType);
        return holder;
    }

    public FlashDealViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the layout's own root layout attributes are not applied
        // against the parent, so the row gets the layout manager's default params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_flash_card, null, false);
        FlashDealViewHolder holder = new FlashDealViewHolder(view);
        // The listener stays on the view for its whole life, so it follows the holder across
        // rebinds. On re-attach it restarts the countdown for the deal now at the holder's
        // position, so a row scrolled back in shows the current remaining time. On detach it stops
        // the timer, so off-screen rows do not keep ticking.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                int position = holder.getAdapterPosition();
                // NO_POSITION is returned while the item has been removed or the data has changed
                // and layout has not yet run; skipping it keeps deals.get from being called with
                // -1.
                if (position != RecyclerView.NO_POSITION) {
                    bindExpiry(deals.get(position).getExpiry(), holder);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (holder.countdown != null) {
                    holder.countdown.cancel();
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FlashDealViewHolder flashDealViewHolder = (FlashDealViewHolder) holder;
        bindDeal(flashDealViewHolder, position);
    }

    public void bindDeal(FlashDealViewHolder holder, int position) {
        // Returns early on an empty list so deals.get is never called when there is no item to
        // read.
        if (deals.isEmpty()) {
            return;
        }
        FlashDealResponse.Deal deal = deals.get(position);
        holder.titleText.setText(deal.getTitle());
        holder.subtitleText.setText(deal.getOffer());

        // Cancels any Picasso load still running for the deal this recycled holder showed before
        // and puts up the placeholder, so an old image cannot land on the new row; bindImage then
        // starts the new load.
        Picasso.with(context).cancelRequest(holder.productImage);
        holder.productImage.setImageDrawable(ContextCompat.getDrawable(context,
                R.drawable.deal_placeholder1));

        bindExpiry(deal.getExpiry(), holder);
        bindImage(deal.getImage(), holder);
        bindBrandIcon(deal.merchantLogo, holder);
        bindClickListeners(deal, holder);
    }

    /**
     * Picks one of three states: with no expiry both timer views are hidden; with an expiry at or
     * before now the text shows expired and the clock is hidden; with a future expiry the clock
     * shows and a one-second countdown starts. The old timer is cancelled first in every case, so
     * a recycled row never keeps its previous deal's timer. A non-numeric expiry makes parseLong
     * throw NumberFormatException.
     */
    private void bindExpiry(String expiry, FlashDealViewHolder holder) {
        if (holder.countdown != null) {
            holder.countdown.cancel();
        }
        if (StringUtility.isNullOrEmptyString(expiry)) {
            holder.timeLeftText.setVisibility(View.INVISIBLE);
            holder.clockImage.setVisibility(View.INVISIBLE);
        } else {
            holder.timeLeftText.setVisibility(View.VISIBLE);
            // expiry is given in epoch seconds
            if (System.currentTimeMillis() >= (Long.parseLong(expiry) * 1000)) {
                holder.timeLeftText.setText(context.getString(R.string.expired));
                holder.clockImage.setVisibility(View.INVISIBLE);
            } else {
                holder.clockImage.setVisibility(View.VISIBLE);
                startCountdown(holder, remainingMillis(expiry), 1000);
            }
        }
    }

    /**
     * Converts the epoch-seconds expiry to milliseconds and subtracts now. For example, expiry
     * 2000 at now 1,990,000 ms gives 10,000 ms. The result would be negative after expiry, but
     * bindExpiry only calls this for future deals.
     */
    private Long remainingMillis(String expiry) {
        return ((Long.parseLong(expiry)) * 1000) - System.currentTimeMillis();
    }

    private void bindImage(String image, FlashDealViewHolder holder) {
        if (!StringUtility.isNullOrEmptyString(image)) {
            // getDimension returns pixels for the current density as a float, and the cast
            // truncates them. With centerInside and onlyScaleDown, large images shrink to fit this
            // box while smaller ones keep their size.
            int width = (int) context.getResources().getDimension(R.dimen.deal_image_width);
            int height = (int) context.getResources().getDimension(R.dimen.deal_image_height);
            Picasso.with(context)
                    .load(image)
                    .resize(width, height)
                    .centerInside()
                    .onlyScaleDown()
                    .placeholder(R.drawable.deal_placeholder1)
                    .into(holder.productImage);
        } else {
            holder.productImage.setImageDrawable(ContextCompat.getDrawable(context,
                    R.drawable.deal_placeholder1));
        }
    }

    private void bindBrandIcon(String brandIcon, FlashDealViewHolder holder) {
        if (!StringUtility.isNullOrEmptyString(brandIcon)) {
            holder.productIcon.setVisibility(View.VISIBLE);
            int width = (int) context.getResources().getDimension(R.dimen.brand_icon_width);
            int height = (int) context.getResources().getDimension(R.dimen.brand_icon_height);
            Picasso.with(context)
                    .load(brandIcon)
                    .resize(width, height)
                    .centerInside()
                    .onlyScaleDown()
                    .into(holder.productIcon);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so rows with and without a logo
            // have the same layout.
            holder.productIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Listeners are replaced on every bind, and each closure captures this deal and holder, so a
     * recycled row never acts on its previous deal.
     */
    private void bindClickListeners(FlashDealResponse.Deal deal, FlashDealViewHolder holder) {
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share button stays disabled until Branch's link callback runs, on success or
                // on error, which blocks repeated taps while a link is being made.
                holder.shareButton.setClickable(false);
                shareDeal(deal, holder.shareButton);
            }
        });
        holder.visitStoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // visitStore runs synchronously, so the layout is disabled and re-enabled within
                // the same click handler.
                holder.visitStoreLayout.setClickable(false);
                visitStore(deal);
                holder.visitStoreLayout.setClickable(true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return deals.size();
    }

    /**
     * Builds a Branch content object that carries the deal id as metadata. Its description is the
     * title, else the offer, else a fixed string resource, and it gets an image when the deal has
     * one. It then asks for a short link and, on success, shares the message and the link on
     * separate lines. The Crashlytics log lines record how far the method got.
     */
    private void shareDeal(FlashDealResponse.Deal deal, ImageButton shareButton) {

        Crashlytics.log(Log.INFO, "FlashDealsAdapter", "shareDeal");

        final String dialogTitle = context.getString(R.string.share_deal_title);
        final String dealId = deal.getId();
        BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                .setTitle(dialogTitle)
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .addContentMetadata("deal", dealId);

        if (!StringUtility.isNullOrEmptyString(deal.getTitle())) {
            branchUniversalObject.setContentDescription(deal.getTitle());
        } else if (!StringUtility.isNullOrEmptyString(deal.getOffer())) {
            branchUniversalObject.setContentDescription(deal.getOffer());
        } else {
            branchUniversalObject.setContentDescription(context.getString(R.string.value_buy));
        }

        if (!StringUtility.isNullOrEmptyString(deal.getImage())) {
            branchUniversalObject.setContentImageUrl(deal.getImage());
        }
        Crashlytics.log(Log.INFO, "FlashDealsAdapter", "BranchUniversalObject");

        final String channelName = "Deal Share";
        LinkProperties linkProperties = new LinkProperties()
                .setChannel("Flash Deal")
                .setFeature(channelName);

        Crashlytics.log(Log.INFO, "FlashDealsAdapter", "LinkProperties");

        branchUniversalObject.generateShortUrl(context, linkProperties, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                // The share flow opens only on success, and an error is only logged; either way
                // the button becomes clickable again.
                if (error == null) {
                    Crashlytics.log(Log.INFO, "FlashDealsAdapter", "URL " + url);
                    String message = context.getString(R.string.share_deal);
                    String extraText = message + "\n" + url;
                    ShareUtils.shareWithTracking(context, dialogTitle, extraText, "deal", dealId);
                } else {
                    Crashlytics.log(Log.INFO, "FlashDealsAdapter", "Error creating link " + error.getMessage());
                }
                shareButton.setClickable(true);
            }
        });
    }

    /**
     * Both analytics events, an Answers custom event and a Firebase generate_lead event, are
     * logged before the link is checked, so they are recorded even when the link is empty and
     * nothing opens.
     */
    private void visitStore(FlashDealResponse.Deal deal) {
        Answers.getInstance().logCustom(new CustomEvent("DEAL VISIT STORE")
                .putCustomAttribute("dtod", deal.getId()));
        Bundle bundle = new Bundle();
        bundle.putString("ACTIVITY", DealAdapter.class.getCanonicalName());
        bundle.putString("AD_ID", deal.getId());
        bundle.putString("URL", deal.getLink());
        FirebaseAnalytics.getInstance(context).logEvent("generate_lead", bundle);

        String dealUrl = deal.getLink();
        try {
            if (!StringUtility.isNullOrEmptyString(dealUrl)) {
                if (!dealUrl.startsWith("http://") && !dealUrl.startsWith("https://")) {
                    dealUrl = "http://" + dealUrl;
                }
                UrlOpener urlOpener = new UrlOpener();
                urlOpener.openUrl(context, dealUrl, deal.getId(), "EVENT_FLASH_DEALS");
            }
        } catch (ActivityNotFoundException anfe) {
            Crashlytics.log(Log.ERROR, "FlashDeal", "Could not open url for " + deal.getTitle());
            Crashlytics.logException(anfe);
        }
    }

    /**
     * Timer that belongs to one holder: it rewrites the time-left text on each tick and switches
     * the row to the expired state when it finishes.
     */
    private class DealCountdownTimer extends CountDownTimer {
        long millisInFuture;
        FlashDealViewHolder holder;

        DealCountdownTimer(FlashDealViewHolder holder, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.holder = holder;
            this.millisInFuture = millisInFuture;
        }


        @Override
        public void onTick(long millisUntilFinished) {
            // Adding now to millisUntilFinished gives back the absolute end time in milliseconds,
            // which is what countdownHms receives. For example, 5,000 ms left at now 1,000,000
            // passes 1,005,000.
            if (0 < millisInFuture) {
                holder.timeLeftText.setText(DateUtils.countdownHms(millisUntilFinished + System.currentTimeMillis()));
            }
        }

        @Override
        public void onFinish() {
            holder.clockImage.setVisibility(View.INVISIBLE);
            holder.timeLeftText.setText(context.getString(R.string.expired));
            holder.countdown.cancel();
        }
    }


    /**
     * Keeps one timer per holder by cancelling the running one before the new timer takes its
     * place in holder.countdown.
     */
    private void startCountdown(FlashDealViewHolder holder, long millisInFuture, long countDownInterval) {
        if (holder.countdown != null) {
            holder.countdown.cancel();
        }
        holder.countdown = new DealCountdownTimer(holder, millisInFuture, countDownInterval);
        holder.countdown.start();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Looks up the row's views once. countdown is the holder's only changing state, and
     * bindExpiry, startCountdown and the attach listener manage it.
     */
    class FlashDealViewHolder extends RecyclerView.ViewHolder {
        private ImageView productImage;
        private ImageView productIcon;
        private TextView titleText;
        private TextView subtitleText;
        private TextView timeLeftText;
        private ImageView clockImage;
        private ImageButton shareButton;
        private RelativeLayout visitStoreLayout;
        DealCountdownTimer countdown;

        FlashDealViewHolder(View itemView) {
            super(itemView);
            this.productImage = (ImageView) itemView.findViewById(R.id.product_image);
            this.productIcon = (ImageView) itemView.findViewById(R.id.product_icon);
            this.titleText = (TextView) itemView.findViewById(R.id.title_text);
            this.subtitleText = (TextView) itemView.findViewById(R.id.subtitle_text);
            this.timeLeftText = (TextView) itemView.findViewById(R.id.time_left_text);
            this.clockImage = (ImageView) itemView.findViewById(R.id.clock_image);
            this.shareButton = (ImageButton) itemView.findViewById(R.id.share_button);
            this.visitStoreLayout = (RelativeLayout) itemView.findViewById(R.id.visit_store);
        }
    }
}
