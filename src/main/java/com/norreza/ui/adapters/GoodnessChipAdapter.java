/*
 * Shows goodness preferences as single-choice chips in a RecyclerView. A selected chip gets a
 * fixed highlight colour, white bold text and is disabled; other chips get a fixed neutral colour
 * with black regular text. The current chip is tracked in selectedView, and every holder marked
 * selected so far is kept in selectedHolders. A tap restyles all of those as unselected, then
 * notifies ChipSelectionListener, then highlights the tapped chip.
 */
package com.norreza.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norreza.R;
import com.norreza.data.entities.GoodnessPreference;
import com.norreza.ui.components.SKTextView;

import java.util.ArrayList;
import java.util.List;

public class GoodnessChipAdapter extends RecyclerView.Adapter<GoodnessChipAdapter.ChipViewHolder> {

    private Context context;
    private List<GoodnessPreference> preferences;
    private ChipSelectionListener listener;
    /**
     * The chip text last marked selected; binding any other row re-applies the selected style to
     * it.
     */
    private SKTextView selectedView;
    /**
     * Holders marked selected so far, restyled by resetChips on the next tap; the same list object
     * is handed to the listener.
     */
    private List<ChipViewHolder> selectedHolders = new ArrayList<>();
    private boolean selectionAllowed = true;

    public GoodnessChipAdapter(Context context, List<GoodnessPreference> preferences, ChipSelectionListener listener) {
        this.listener = listener;
        this.preferences = preferences;
        this.context = context;
    }

    @Override
    public ChipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View chipView = layoutInflater.inflate(R.layout.chip_layout,parent,false);
        ChipViewHolder viewHolder = new ChipViewHolder(chipView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ChipViewHolder holder, int position) {


        if(!preferences.isEmpty()) {
            // Re-read from the listener at every bind.
            selectionAllowed = listener.isSelectionAllowed();
            final GoodnessPreference preference = preferences.get(position);
            if (preference != null) {

                // the "9999999" entry is shown selected while a selection is still allowed
                if(preference.getId().equals("9999999") && selectionAllowed){
                    selectionAllowed = false;
                    selectedHolders.add(holder);
                    markChipSelected(holder.chipText);
                    selectedView = holder.chipText;
                } else {

                    applyUnselectedStyle(holder);
                    // If this holder is itself the selected one, the unselected style just applied
                    // is overwritten at once, so a rebound selected chip stays highlighted.
                    if (selectedView != null) {
                        markChipSelected(selectedView);
                    }
                }

                holder.chipText.setText(preference.getName());
            }

            // Set even when the preference is null, in which case the listener receives null.
            holder.chipText.setOnClickListener(view -> onChipClicked(preference, holder, view));
        }
    }

    /**
     * The listener sees selectedHolders before the tapped holder is added, so it can act on the
     * previous selection. After that the tapped chip is recorded and highlighted.
     */
    private void onChipClicked(GoodnessPreference preference, ChipViewHolder holder, View view) {
        resetChips(selectedHolders);
        listener.onChipSelected(preference, selectedHolders, holder);
        selectedView = holder.chipText;
        selectedHolders.add(holder);
        markChipSelected(holder.chipText);
    }

    public void selectChip(ChipViewHolder holder) {
        markChipSelected(holder.chipText);
    }

    private void markChipSelected(SKTextView holder) {
        // Disabling the selected chip means a second tap on it does nothing.
        holder.setEnabled(false);
        holder.setClickable(false);
        // The colour filter tints the existing background drawable in place rather than replacing
        // it.
        holder.getBackground().setColorFilter(Color.parseColor("#BF360C"), PorterDuff.Mode.SRC_ATOP);
        holder.setTextColor(context.getResources().getColor(R.color.white));
        holder.setCustomFont("OpenSans-Bold.ttf");
    }

    /**
     * Re-enables taps on the given holders without changing their style.
     */
    public void enableChips(List<ChipViewHolder> holders) {
        for (ChipViewHolder holder : holders) {
            holder.chipText.setEnabled(true);
            holder.chipText.setClickable(true);
        }
    }

    public void disableChips(List<ChipViewHolder> holders) {
        for (ChipViewHolder holder : holders) {
            holder.chipText.setEnabled(false);
            holder.chipText.setClickable(false);
        }
    }

    public void disableChip(ChipViewHolder holder) {
            holder.chipText.setEnabled(false);
            holder.chipText.setClickable(false);
    }

    /**
     * Leaves earlier chips disabled as well as restyled; only enableChips makes them tappable
     * again.
     */
    private void resetChips(List<ChipViewHolder> holders) {
        for (ChipViewHolder holder : holders) {
            holder.chipText.setClickable(false);
            holder.chipText.setEnabled(false);
            applyUnselectedStyle(holder);
        }
    }

    private void applyUnselectedStyle(ChipViewHolder holder) {

        holder.chipText.getBackground().setColorFilter(Color.parseColor("#E0E0E0"), PorterDuff.Mode.SRC_ATOP);
        holder.chipText.setTextColor(context.getResources().getColor(R.color.black));
        holder.chipText.setCustomFont("OpenSans-Regular.ttf");
    }

    @Override
    public int getItemCount() {
        return preferences.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // With the position as view type, a holder is reused only for the same position, so stored
        // holders stay tied to one chip.
        return position;
    }

    public class ChipViewHolder extends RecyclerView.ViewHolder {

        private SKTextView chipText;

        ChipViewHolder(View itemView) {
            super(itemView);
            chipText = (SKTextView) itemView.findViewById(R.id.chipItem);
        }
    }

    public interface ChipSelectionListener {

        void onChipSelected(GoodnessPreference preference, List<ChipViewHolder> selectedHolders, ChipViewHolder holder);
        boolean isSelectionAllowed();
    }
}
