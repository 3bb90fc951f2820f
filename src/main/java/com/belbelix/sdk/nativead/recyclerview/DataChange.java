/*
 * Describes one pending change to an adapter's items as an object, so a list of changes can be
 * computed first and replayed later, with dispatchTo sending each as the matching
 * RecyclerView.Adapter notification.
 */
package com.belbelix.sdk.nativead.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

abstract class DataChange {

    /**
     * Sends this change to the given adapter; the stored position must already be in that
     * adapter's own coordinates.
     */
    abstract void dispatchTo(RecyclerView.Adapter adapter);

    static class RemovedChange extends DataChange {

        final int position;

        RemovedChange(final int position) {
            this.position = position;
        }

        @Override
        void dispatchTo(final RecyclerView.Adapter adapter) {
            adapter.notifyItemRemoved(position);
        }
    }

    static class InsertedChange extends DataChange {

        final int position;

        InsertedChange(final int position) {
            this.position = position;
        }

        @Override
        void dispatchTo(final RecyclerView.Adapter adapter) {
            // an insert at the first position refreshes the whole list instead
            if (position > 0) {
                adapter.notifyItemInserted(position);
            } else {
                // Reached for position 0 and for any negative position.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
