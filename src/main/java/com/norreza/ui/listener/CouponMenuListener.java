/*
 * Maps popup-menu choices for one saved-coupon row onto SavedCouponsFragment actions, using the
 * row position captured when the listener is created.
 */
package com.norreza.ui.listener;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.norreza.R;
import com.norreza.ui.offers.SavedCouponsFragment;

public class CouponMenuListener implements PopupMenu.OnMenuItemClickListener {

    private SavedCouponsFragment callback;
    private int position;

    public CouponMenuListener(SavedCouponsFragment fragment, int position) {
        this.position = position;
        this.callback = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.remove_event:
            case R.id.delete_coupon:
                callback.promptDeleteCoupon(position);
                return true;
            case R.id.share_event:
            case R.id.share_coupon:
                callback.share(position);
                return true;
            case R.id.delete_all_expired:
                callback.promptDeleteAllExpired();
                return true;
            default:
                return false;
        }
    }
}
