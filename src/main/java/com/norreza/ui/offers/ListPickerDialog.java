package com.norreza.ui.offers;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norreza.R;
import com.norreza.ui.adapters.GeolocationAdapter;

import java.util.ArrayList;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnLocationPickedListener}
 * interface.
 */
public class ListPickerDialog extends DialogFragment {

    private ArrayList<String> locations;

    private OnLocationPickedListener listener;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ListPickerDialog() {
    }

    /**
     * The locations go in the arguments bundle so they come back when the framework recreates the
     * dialog through the empty constructor.
     */
    public static ListPickerDialog newInstance(ArrayList<String> locations) {
        ListPickerDialog fragment = new ListPickerDialog();
        Bundle args = new Bundle();
        args.putStringArrayList("location-list", locations);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments, locations stays null and is handed to the adapter as is.
            locations = getArguments().getStringArrayList("location-list");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_geolocation_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // listener comes from onAttach, which runs before onCreateView.
            recyclerView.setAdapter(new GeolocationAdapter(locations, listener, this));
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnLocationPickedListener makes attach throw at once.
        if (context instanceof OnLocationPickedListener) {
            listener = (OnLocationPickedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the detached dialog no longer holds the activity.
        listener = null;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnLocationPickedListener {
        void onLocationSelected(String id, String name);
    }
}
