/*
 * Shows a list of location strings inside a ListPickerDialog. Tapping a row reports that location
 * to the listener, together with the dialog's tag, and then closes the dialog. Each holder keeps
 * the location it was last bound to, so the click reports that value without reading the list
 * again.
 */
package com.norreza.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norreza.R;
import com.norreza.ui.offers.ListPickerDialog;

import java.util.List;

public class GeolocationAdapter extends RecyclerView.Adapter {
    private final ListPickerDialog.OnLocationPickedListener selectionListener;
    private final List<String> locations;
    private final ListPickerDialog dialog;

    public GeolocationAdapter(List<String> locations, ListPickerDialog.OnLocationPickedListener selectionListener, ListPickerDialog dialog) {
        this.locations = locations;
        this.selectionListener = selectionListener;
        this.dialog = dialog;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public LocationViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_geolocation, parent, false);
        return new LocationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LocationViewHolder locationViewHolder = (LocationViewHolder) holder;
        bindLocation(locationViewHolder, position);
    }

    public void bindLocation(LocationViewHolder holder, int position) {
        // Stored on the holder because the click lambda reads it later; rebinding a recycled
        // holder replaces it with the new row's value.
        holder.selectedLocation = locations.get(position);
        holder.locationText.setText(locations.get(position));
        holder.root.setOnClickListener((view) -> onLocationClick(holder, view));
    }

    /**
     * With a null listener the tap does nothing and the dialog stays open; otherwise the dialog is
     * dismissed only after the listener has run.
     */
    private void onLocationClick(LocationViewHolder holder, View view) {
        if (null != selectionListener) {
            selectionListener.onLocationSelected(dialog.getTag(), holder.selectedLocation);
            dialog.dismiss();
        }
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    public class LocationViewHolder extends RecyclerView.ViewHolder {
        String selectedLocation;
        final View root;
        final TextView locationText;

        LocationViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            locationText = (TextView) itemView.findViewById(R.id.location);
        }

        /**
         * Appends the shown location, in quotes, to the default holder description.
         */
        @Override
        public String toString() {
            return super.toString() + " '" + locationText.getText() + "'";
        }
    }
}
