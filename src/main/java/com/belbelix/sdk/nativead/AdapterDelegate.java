package com.belbelix.sdk.nativead;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A {@link BaseAdapter} that shows a wrapped adapter's items with placed items (ads) between
 * them. Subclasses say where the placed items are and make their views.
 */
abstract class AdapterDelegate extends BaseAdapter {

    private final BaseAdapter adapter;

    AdapterDelegate(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Starts following the wrapped adapter's changes and the placed items' changes.
     */
    void initialize() {
        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                // The count is updated before notifying, so views that re-read getCount() already
                // see the adjusted size.
                setOriginalCount(adapter.getCount());
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };
        // Wrapped-adapter changes can shift where placed items go, so the original count is
        // recomputed before passing the change on.
        adapter.registerDataSetObserver(observer);
        registerPlacedDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
        // Seeds the count now, because the observer only hears about changes made after it is
        // registered.
        setOriginalCount(adapter.getCount());
    }

    public abstract void registerPlacedDataSetObserver(DataSetObserver observer);

    public abstract void setOriginalCount(int count);

    public abstract int getAdjustedCount();

    public abstract int getOriginalPosition(int position);

    public abstract boolean isPlacedPosition(int position);

    public abstract Object getPlacedItem(int position);

    public abstract long getPlacedItemId(int position);

    public abstract View getPlacedView(int position, View convertView, ViewGroup parent);

    public abstract void onBindView(View view, int position);

    public abstract boolean isViewInstantiated(View convertView);

    public abstract int getPlacedViewTypeCount();

    public abstract int getPlacedItemViewType(int position);

    @Override
    public int getCount() {
        return getAdjustedCount();
    }

    @Override
    public Object getItem(int position) {
        return isPlacedPosition(position) ? getPlacedItem(position) : adapter.getItem(getOriginalPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return isPlacedPosition(position) ? getPlacedItemId(position) : adapter.getItemId(getOriginalPosition(position));
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public int getViewTypeCount() {
        // Placed view types follow the wrapped adapter's. With 3 wrapped types and 2 placed,
        // placed type 1 becomes 4, out of 5 in all.
        return adapter.getViewTypeCount() + getPlacedViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isPlacedPosition(position)) {
            return adapter.getViewTypeCount() + getPlacedItemViewType(position);
        }
        return adapter.getItemViewType(getOriginalPosition(position));
    }

    @Override
    public boolean isEnabled(int position) {
        // Placed items are always enabled. A wrapped item is enabled only if the wrapped adapter
        // says so.
        return isPlacedPosition(position) || adapter.isEnabled(getOriginalPosition(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Must stay false while any position can be disabled, so the list asks isEnabled for each
        // position.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        if (isPlacedPosition(position)) {
            // A recycled view goes back only to the side that made it: placed views to
            // getPlacedView, others to the wrapped adapter. The other side gets null and builds a
            // fresh view.
            view = getPlacedView(position, isViewInstantiated(convertView) ? convertView : null, parent);
        } else {
            view = adapter.getView(getOriginalPosition(position),
                    isViewInstantiated(convertView) ? null : convertView, parent);
        }
        // Runs for wrapped items too, not only placed ones.
        onBindView(view, position);
        return view;
    }
}
