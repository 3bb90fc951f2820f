/*
 * Shows goodness preferences as selectable cards and reports the current selection to a listener
 * after each tap. Three things record the selection and are kept in step: the isSelected flag on
 * each preference, the selectedPreferences list and the selectedIds list. Binding copies the flag
 * into both lists and the overlay. A tap toggles the selection according to selectedIds and then
 * passes selectedPreferences to onSelectionChanged.
 */
package com.norreza.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.norreza.R;
import com.norreza.data.entities.GoodnessPreference;
import com.norreza.utils.StringUtility;

import java.util.ArrayList;
import java.util.List;

public class PreferenceAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<GoodnessPreference> preferences;
    private PreferenceAdapter.OnPreferencesLoadedListener listener;
    /**
     * Ids of selected preferences, used for the membership test in togglePreference;
     * selectPreference adds an id only if it is absent, so each id appears once.
     */
    private List<String> selectedIds;
    /**
     * Selected preference objects, one per id; this list itself, not a copy, is what
     * onSelectionChanged receives.
     */
    private ArrayList<GoodnessPreference> selectedPreferences;

    public PreferenceAdapter(Context context, List<GoodnessPreference> preferences,
                             PreferenceAdapter.OnPreferencesLoadedListener listener) {
        this.context = context;
        this.preferences = preferences;
        this.listener = listener;
        this.selectedPreferences = new ArrayList<>();
        this.selectedIds = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public PreferenceAdapter.PreferenceViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row root's own layout attributes are not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_goodness_pref_row, null);
        return new PreferenceAdapter.PreferenceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PreferenceAdapter.PreferenceViewHolder preferenceViewHolder = (PreferenceAdapter.PreferenceViewHolder) holder;
        bindPreference(preferenceViewHolder, position);
    }

    public void bindPreference(PreferenceAdapter.PreferenceViewHolder holder, int position) {
        final GoodnessPreference preference = preferences.get(position);
        if (!StringUtility.isNullOrEmptyString(preference.getName())) {
            holder.title.setText(preference.getName());
        }

        // Binding also updates the selection lists, so a preference that arrives with isSelected
        // set joins the selection when its row is first bound.
        if (preference.isSelected()) {
            selectPreference(preference, holder.selectedOverlay);
        } else {
            deselectPreference(preference, holder.selectedOverlay);
        }

        // No load starts for an empty URL, and the image view keeps what it showed before.
        if (!StringUtility.isNullOrEmptyString(preference.getUrl())) {
            Picasso.with(context)
                    .load(preference.getUrl())
                    .placeholder(R.drawable.deal_placeholder1)
                    .into(holder.image);
        }
        holder.root.setOnClickListener((view) -> onPreferenceClick(holder, preference, view));
    }

    private void onPreferenceClick(PreferenceViewHolder holder, GoodnessPreference preference, View view) {
        // Handled synchronously: toggle, notify the listener, then re-enable the card.
        holder.root.setClickable(false);
        togglePreference(preference, holder.selectedOverlay);
        listener.onSelectionChanged(selectedPreferences);
        holder.root.setClickable(true);
    }

    /**
     * Removes by id rather than by object, so a different instance with the same id is removed
     * too. Breaking straight after remove ends the for-each loop before its iterator touches the
     * changed list.
     */
    private void deselectPreference(GoodnessPreference preference, FrameLayout selectedOverlay) {
        preference.setSelected(false);
        String preferenceId = preference.getId();
        for (GoodnessPreference pref : selectedPreferences) {
            if (pref.getId().equals(preferenceId)) {
                selectedPreferences.remove(pref);
                break;
            }
        }
        selectedIds.remove(preference.getId());
        selectedOverlay.setVisibility(View.GONE);
    }

    /**
     * Adds a preference only when no entry with its id exists, so repeated binds or taps never
     * duplicate it; binding a selected row twice still leaves one entry in each list. With an
     * empty list the search is skipped and the add happens directly.
     */
    private void selectPreference(GoodnessPreference preference, FrameLayout selectedOverlay) {
        preference.setSelected(true);
        if (!selectedPreferences.isEmpty()) {
            boolean contains = false;
            String id = preference.getId();
            for (GoodnessPreference pref : selectedPreferences) {
                if (pref.getId().equals(id)) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                selectedPreferences.add(preference);
            }
        } else {
            selectedPreferences.add(preference);
        }

        if (!selectedIds.contains(preference.getId())) {
            selectedIds.add(preference.getId());
        }

        selectedOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * Decides by selectedIds rather than by the preference's own flag.
     */
    private void togglePreference(GoodnessPreference preference, FrameLayout selectedOverlay) {
        String preferenceId = preference.getId();
        if (selectedIds.contains(preferenceId)) {
            deselectPreference(preference, selectedOverlay);
        } else {
            selectPreference(preference, selectedOverlay);
        }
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
        return position;
    }

    /**
     * Receives the adapter's selectedPreferences list after every tap.
     */
    public interface OnPreferencesLoadedListener {
        void onSelectionChanged(List<GoodnessPreference> selectedPreferences);
    }

    class PreferenceViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView title;
        private FrameLayout selectedOverlay;
        private CardView root;

        PreferenceViewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.preference_image);
            this.title = (TextView) itemView.findViewById(R.id.preference_title);
            this.selectedOverlay = (FrameLayout) itemView.findViewById(R.id.preference_selected);
            this.root = (CardView) itemView.findViewById(R.id.goodness_pref_root);
        }
    }
}
