/*
 * Maps popup choices on one saved-event row onto EventSaveActivity calls, passing the row position
 * fixed at construction.
 */
package com.norreza.ui.listener;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.norreza.R;
import com.norreza.ui.activities.EventSaveActivity;

public class PopupMenuListener implements PopupMenu.OnMenuItemClickListener {

    private EventSaveActivity activity;
    private int position;

    public PopupMenuListener(EventSaveActivity activity, int position) {
        this.position = position;
        this.activity = activity;
    }

    /**
     * Share ids from either menu call share with the position, while delete_all_expired calls
     * onDeleteExpiredRequested without it. Any other id returns false, so the menu treats the
     * click as unhandled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            // Both remove and delete ids go to onRemoveRequested with the row position.
            case R.id.remove_event:
            case R.id.delete_coupon:
                activity.onRemoveRequested(position);
                return true;
            case R.id.share_event:
            case R.id.share_coupon:
                activity.share(position);
                return true;
            case R.id.delete_all_expired:
                activity.onDeleteExpiredRequested();
                return true;
            default:
                return false;
        }
    }
}
