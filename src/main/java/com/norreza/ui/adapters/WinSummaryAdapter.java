/*
 * Lists a user's wins in a RecyclerView, each row showing an amount, a date, a one-based serial
 * number and a win-type label. The label comes from mapping the summary's type string through
 * DrawType.fromValue. Daily draws and daily leaderboard draws each get their own winner string.
 * Every other value gets an empty label, so recycled rows never keep an old one.
 */
package com.norreza.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norreza.R;
import com.norreza.data.types.DrawType;
import com.norreza.data.entities.UserWinSummary;
import com.norreza.ui.components.SKTextView;

import java.util.List;

public class WinSummaryAdapter extends RecyclerView.Adapter<WinSummaryAdapter.WinSummaryViewHolder> {

    private final Context context;
    private final List<UserWinSummary> summaries;

    public WinSummaryAdapter(Context context, List<UserWinSummary> summaries) {
        this.context = context;
        this.summaries = summaries;
    }

    @Override
    public WinSummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching keeps the row XML's own layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_win_history_details_row, parent, false);
        return new WinSummaryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WinSummaryViewHolder holder, int position) {
        // The guard protects get(position). RecyclerView binds no positions when the list is
        // empty.
        if (!summaries.isEmpty()) {
            UserWinSummary summary = summaries.get(position);
            holder.winAmount.setText(summary.getWinAmount());
            holder.winDate.setText(summary.getWinDate());
            setWinTypeText(summary.getWinType(), holder.winType);
            // The serial is position plus one, so the first row shows 1. %d formats with the
            // default locale.
            holder.winSno.setText(String.format("%d", position + 1));
        }
    }

    private void setWinTypeText(String winType, SKTextView winTypeText) {
        DrawType drawType = DrawType.fromValue(winType);
        if (drawType == DrawType.DRAW_TYPE_DAILY) {
            winTypeText.setText(context.getResources().getString(R.string.lucky_draw_winner));
        } else if (drawType == DrawType.DRAW_TYPE_LEADERBOARD_DAILY) {
            winTypeText.setText(context.getResources().getString(R.string.leaderboard_draw_winner));
        } else {
            winTypeText.setText("");
        }

    }

    @Override
    public int getItemCount() {
        return summaries.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when rows are inserted or removed before them.
        return position;
    }

    class WinSummaryViewHolder extends RecyclerView.ViewHolder {
        SKTextView winAmount;
        SKTextView winSno;
        SKTextView winDate;
        SKTextView winType;

        WinSummaryViewHolder(View view) {
            super(view);
            winAmount = view.findViewById(R.id.user_win_amount);
            winSno = view.findViewById(R.id.user_win_sno);
            winDate = view.findViewById(R.id.user_win_date);
            winType = view.findViewById(R.id.user_win_type);
        }
    }

}
