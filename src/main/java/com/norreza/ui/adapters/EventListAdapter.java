/*
 * Lists saved events in the same row layout as coupons, caching child views in an EventViewHolder
 * stored as the row's tag. Title and expiry come from the event's info object, which may be null.
 * getEventStatus maps each event to 1 (expired or no info), 2 (expiring today) or 3 (later). That
 * state picks the expiry text and colour, and also the expired flag sent with delete requests. Row
 * and delete taps are reported to EventActionListener by position.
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
import com.norreza.data.entities.Event;
import com.norreza.ui.components.SKTextView;

import java.util.List;

public class EventListAdapter extends BaseAdapter {

    private Context context;
    private EventActionListener listener;
    /**
     * Held by reference; getCount and getView read it directly.
     */
    private List<Event> events;

    public EventListAdapter(Context context, List<Event> events, EventActionListener listener) {
        this.events = events;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return getEvent(position);
    }

    public Event getEvent(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View row, ViewGroup parent) {

        Event event = events.get(pos);
        EventViewHolder holder;

        // A row is inflated only when none is offered for reuse; otherwise the holder comes from
        // the row's tag.
        if (row == null) {
            //inflate the view
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_content_save, null);
            holder = createViewHolder(row);
        } else {
            holder = (EventViewHolder)row.getTag();
        }

        bindEvent(holder, event);
        // Re-attached on each call so the handlers capture this position and event.
        holder.deleteButton.setOnClickListener(view -> onDeleteClick(pos, event, view));
        row.setOnClickListener(view -> onItemClick(pos, view));
        return row;
    }

    private void onDeleteClick(int pos, Event event, View view) {
        // Uses getEventStatus, which treats null info as expired.
        listener.onDeleteRequested(pos, view, getEventStatus(event) == 1);
    }

    private void onItemClick(int pos, View view) {
        listener.onEventSelected(pos);
    }

    private void bindEvent(EventViewHolder holder, Event event) {
        // Missing event info leaves the title empty.
        holder.titleView.setText(event.getEventInfo() != null ? event.getEventInfo().getEventTitle() : "");
        loadThumbnail(event.getThumbnail(), holder.thumbnailView);
        bindExpiry(holder, event);
    }

    /**
     * The text is the info's formatted next date and its start time joined by one space. With null
     * info the text starts empty, but state 1 then replaces it with the expired string in orange.
     * State 2 keeps rose and state 3 uses green.
     */
    private void bindExpiry(EventViewHolder holder, Event event) {
        int state = getEventStatus(event);
        int color = ContextCompat.getColor(context, R.color.rose);
        String startTime = event.getEventInfo() != null ? event.getEventInfo().getEventStartTime() : null;
        String text = event.getEventInfo() == null ? "" : String.format("%s %s", event.getEventInfo().getFormattedtNextDate(context), startTime);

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
     * Null info falls through to 1, so an event without info counts as expired on screen and in
     * delete requests. An expired info also returns 1 before isExpiringToday is checked.
     */
    private int getEventStatus(Event event) {
        if(event.getEventInfo() != null && !event.getEventInfo().isExpired()) {

            if(!event.getEventInfo().isExpiringToday())
                return 3; //Not expired

            return 2; //Expiring Today
        }

        return 1; //expired
    }

    private EventViewHolder createViewHolder(View row) {
        EventViewHolder holder = new EventViewHolder();
        holder.titleView = (SKTextView) row.findViewById(R.id.row_content_textview);
        holder.expiryView = (SKTextView) row.findViewById(R.id.row_expiry_textview);
        holder.thumbnailView = (ImageView) row.findViewById(R.id.row_content_imageview);
        holder.deleteButton = (ImageButton) row.findViewById(R.id.row_content_delete_imagebutton);
        // getView reads this tag to reuse the holder when the row is recycled.
        row.setTag(holder);
        return holder;
    }

    private void loadThumbnail(String thumbnailUrl, ImageView imageView) {
        // Picasso runs the download and cancels any earlier request still bound to the same
        // ImageView.
        Picasso.with(context).load(thumbnailUrl).into(imageView);
    }

    private class EventViewHolder {
        private SKTextView titleView;
        private SKTextView expiryView;
        private ImageView thumbnailView;
        private ImageButton deleteButton;
    }

    /**
     * Positions index the constructor's list; getEvent maps one back to its Event.
     */
    public interface EventActionListener {

        void onEventSelected(int position);
        void onDeleteRequested(int position, View view, boolean expired);
    }
}
