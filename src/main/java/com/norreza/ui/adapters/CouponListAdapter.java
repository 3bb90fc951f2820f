/*
 * Lists saved coupons in a ListView-style view using the holder-in-tag pattern. A row is inflated
 * only when no recycled row is offered, and its child views are cached in a CouponViewHolder
 * stored as the row's tag. Each bind sets the title and thumbnail, plus an expiry line whose text
 * and colour come from a three-way state. It then attaches delete and row handlers that report the
 * position to CouponActionListener.
 */
package com.norreza.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.norreza.R;
import com.norreza.data.entities.Coupon;
import com.norreza.ui.components.SKTextView;

import java.util.List;

public class CouponListAdapter extends BaseAdapter {

    Context context;
    CouponActionListener listener;
    /**
     * Held by reference; getCount and getView read it directly.
     */
    List<Coupon> coupons;

    public CouponListAdapter(Context context, List<Coupon> coupons, CouponActionListener listener) {
        this.coupons = coupons;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return getCoupon(position);
    }

    public Coupon getCoupon(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View row, ViewGroup parent) {

        Coupon coupon = coupons.get(pos);
        CouponViewHolder holder;

        // A recycled row already carries the holder that createViewHolder put in its tag.
        if (row == null) {
            //inflate the view
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_content_save, null);
            holder = createViewHolder(row);
        } else {
            holder = (CouponViewHolder)row.getTag();
        }

        bindCoupon(holder, coupon);
        // Handlers are set on every call so they carry this call's position and coupon, not those
        // from the row's earlier use.
        holder.deleteButton.setOnClickListener(view -> onDeleteClick(pos, coupon, view));
        row.setOnClickListener(view -> onItemClick(pos, view));
        return row;
    }

    private void onDeleteClick(int pos, Coupon coupon, View view) {
        // The expired flag comes straight from the coupon rather than from getExpiryState.
        listener.onDeleteRequested(pos, view, coupon.isExpired());
    }

    private void onItemClick(int pos, View view) {
        listener.onCouponSelected(pos);
    }

    private void bindCoupon(CouponViewHolder holder, Coupon coupon) {
        holder.titleView.setText(coupon.getTitle());
        loadThumbnail(coupon.getThumbnail(), holder.thumbnailView);
        bindExpiry(holder, coupon);
    }

    /**
     * State 1 replaces the date with the expired string in orange, state 2 keeps the formatted
     * date in the default rose, and state 3 shows the date in green. E.g. a coupon that is not
     * expired but isExpiringToday gives state 2 and rose text.
     */
    private void bindExpiry(CouponViewHolder holder, Coupon coupon) {
        int state = getExpiryState(coupon);
        int color = ContextCompat.getColor(context, R.color.rose);
        String text = coupon.getFormattedDateString(context);

        if(state == 1) {
            text = context.getString(R.string.expired);
            color = ContextCompat.getColor(context, R.color.orange);
        } else if(state == 3) {
            color = ContextCompat.getColor(context, R.color.app_green_color);
        }

        holder.expiryView.setText(text);
        holder.expiryView.setTextColor(color);
    }

    /**
     * Expiry is checked first, so a coupon flagged both expired and expiring today maps to 1.
     */
    private int getExpiryState(Coupon coupon) {
        if(!coupon.isExpired()) {

            if(!coupon.isExpiringToday())
                return 3; //Not expired

            return 2; //Expiring Today
        }

        return 1; //expired
    }

    private CouponViewHolder createViewHolder(View row) {
        CouponViewHolder holder = new CouponViewHolder();
        holder.titleView = (SKTextView) row.findViewById(R.id.row_content_textview);
        holder.expiryView = (SKTextView) row.findViewById(R.id.row_expiry_textview);
        holder.thumbnailView = (ImageView) row.findViewById(R.id.row_content_imageview);
        holder.deleteButton = (ImageButton) row.findViewById(R.id.row_content_delete_imagebutton);
        // getView finds this holder again through the tag when the row comes back as a recycled
        // view.
        row.setTag(holder);
        return holder;
    }

    private void loadThumbnail(String thumbnailUrl, ImageView imageView) {
        // Picasso runs the download and cancels any earlier request still bound to the same
        // ImageView.
        Picasso.with(context).load(thumbnailUrl).into(imageView);
    }

    private class CouponViewHolder {
        private SKTextView titleView;
        private SKTextView expiryView;
        private ImageView thumbnailView;
        private ImageButton deleteButton;
    }

    /**
     * Callbacks carry list positions only; the host can map them back with getCoupon.
     */
    public interface CouponActionListener {

        void onDeleteRequested(int position, View view, boolean expired);
        void onCouponSelected(int position);
    }
}
