/*
 * Backs a dropdown of string suggestions with a case-insensitive substring filter over a copy of
 * the starting items. performFiltering builds the matching list on the filter's worker thread.
 * publishResults clears the adapter, then adds either the matches or the whole original list.
 * getView draws each row and treats the last row specially, depending on the history flag.
 */
package com.norreza.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norreza.R;

import java.util.ArrayList;
import java.util.List;

public class SuggestionAdapter extends ArrayAdapter<String> {

    private boolean showClearButton;
    private List<String> originalItems;
    private LayoutInflater inflater;

    private Filter filter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return asString(resultValue);
        }

        public String asString(Object object) {
            return (String) object;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null constraint leaves the results empty, with count 0, which publishResults turns
            // into the full original list.
            if (constraint != null) {
                ArrayList<String> suggestedItems = new ArrayList<>();
                if (!originalItems.isEmpty()) {
                    for (String contact : originalItems) {
                        // Both sides are lowercased with the default locale, so the constraint
                        // "Ph" matches both "iphone" and "Phone".
                        if (contact.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            suggestedItems.add(contact);
                        }
                    }
                }
                results.values = suggestedItems;
                results.count = suggestedItems.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            clear();
            if (results != null && results.count > 0) {
                // The cast holds because performFiltering only stores an ArrayList of strings.
                addAll((ArrayList<String>) results.values);
            } else if (originalItems != null && !originalItems.isEmpty()) {
                addAll(originalItems);
            }
            notifyDataSetChanged();
        }
    };

    public SuggestionAdapter(Context con, int resource, List<String> items, boolean showClearButton) {
        super(con, resource, items);
        this.showClearButton = showClearButton;

        // ArrayAdapter's clear and addAll act on the adapter's item list. This separate copy keeps
        // the full set available for later filtering. The items list must not be null.
        if (!items.isEmpty()) {
            originalItems = new ArrayList<>(items.size());
            originalItems.addAll(items);
        } else {
            originalItems = new ArrayList<>();
        }
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The flag is only read in getView, so the change shows when rows are next drawn.
     */
    public void setHistoryMode(boolean showClearButton) {
        this.showClearButton = showClearButton;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflation happens only without a recycled row. Since rows are reused, both
            // visibilities are set on every call below.
            view = inflater.inflate(R.layout.suggestion_adapter_layout, null);
        }

        TextView suggestionText = view.findViewById(R.id.suggestion_text);
        ImageView clearBtn = view.findViewById(R.id.clear_btn);
        String item = getItem(position);

        if (showClearButton) {
            // This holds only for the last row; for example, with 5 items it is true at position
            // 4.
            if (1 == getCount() - position) {
                clearBtn.setVisibility(View.VISIBLE);
            } else {
                clearBtn.setVisibility(View.GONE);
            }
        } else {
            // Outside history mode, the last row's text is hidden while the row itself stays in
            // the list.
            if (1 == getCount() - position) {
                suggestionText.setVisibility(View.GONE);
            } else {
                suggestionText.setVisibility(View.VISIBLE);
            }
            clearBtn.setVisibility(View.GONE);
        }
        suggestionText.setText(item);
        return view;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return filter;
    }

}
