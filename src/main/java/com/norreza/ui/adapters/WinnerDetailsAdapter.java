/*
 * Feeds an AdapterView with winner rows showing a name and a phone number, built from the
 * WinnerDetails list given at construction. Every getView call inflates a fresh row and logs its
 * position. getItem and getWinner both index straight into that list.
 */
package com.norreza.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norreza.R;
import com.norreza.data.entities.WinnerDetails;
import com.norreza.ui.components.SKTextView;
import com.norreza.utils.AppLogger;

import java.util.List;

public class WinnerDetailsAdapter extends BaseAdapter {

    Context context;
    List<WinnerDetails> winners;

    public WinnerDetailsAdapter(Context context, List<WinnerDetails> winnerDetailsList) {
        super();
        this.context = context;
        this.winners = winnerDetailsList;
        // The list must be non-null, since its size is read here for the log line.
        AppLogger.log("WinnerDetailsAdapter", "winnerDetailsList " + winnerDetailsList.size());
    }

    @Override
    public int getCount() {
        return winners.size();
    }

    @Override
    public Object getItem(int position) {

        return getWinner(position);
    }

    /**
     * Typed accessor behind getItem; a position outside the list throws IndexOutOfBoundsException.
     */
    public WinnerDetails getWinner(int position) {

        return winners.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it carries no identity of the winner.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AppLogger.log("WinnerDetailsAdapter", "getView " + position);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so a new row is inflated for every position each time it is
        // drawn.
        View winnerDetailsItemView = inflater.inflate(R.layout.view_winner_details_row, null);

        SKTextView winnerNameTextView = (SKTextView) winnerDetailsItemView.findViewById(R.id.winner_name_textview);
        SKTextView winnerPhoneTextView = (SKTextView) winnerDetailsItemView.findViewById(R.id.winner_phone_textview);

        WinnerDetails winnerDetails = winners.get(position);
        winnerNameTextView.setText(winnerDetails.getName());
        winnerPhoneTextView.setText(winnerDetails.getPhone());

        return winnerDetailsItemView;
    }
}
