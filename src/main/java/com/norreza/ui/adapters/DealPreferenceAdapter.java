/*
 * Shows deal preferences as selectable rows and keeps the chosen ids in selectedIds, where "-1" is
 * the All entry and "-2" is the id that selectMine sets. onItemClick edits that list by the rules
 * in the toggle methods and then calls notifyDataSetChanged. getView then derives each row's icon
 * and text colour from whether the row's id is in the list. The constructor's list is the one
 * edited, so the caller sees every change.
 */
package com.norreza.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.norreza.R;
import com.norreza.data.entities.Preference;
import com.norreza.ui.components.SKTextView;

import java.util.List;

public class DealPreferenceAdapter extends BaseAdapter {

    private Context context;
    private List<String> selectedIds;
    private List<Preference> preferences;

    public DealPreferenceAdapter(Context context, List<Preference> preferences, List<String> selectedIds) {
        this.context = context;
        this.preferences = preferences;
        this.selectedIds = selectedIds;
    }

    @Override
    public int getCount() {
        return preferences.size();
    }

    @Override
    public Object getItem(int position) {
        return preferences.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Counts raw entries, the special ids "-1" and "-2" included.
     */
    public int getSelectedCount() {
        return selectedIds.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row;
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        row = layoutInflater.inflate(R.layout.row_deal_pref, null);

        ImageView imageView = (ImageView) row.findViewById(R.id.pref_icon);
        SKTextView skTextView = (SKTextView) row.findViewById(R.id.pref_text);
        skTextView.setText(preferences.get(position).getName());
        int txtColor = R.color.app_text_grey_color;

        // Icon names follow pref_<id>_of or pref_<id>_on, e.g. id "7" gives "pref_7_of", or
        // "pref_7_on" when selected. Id "-2" uses "pref_my_of" and "pref_my_on" instead.
        String imageName = "pref_"+preferences.get(position).getId()+"_of";
        if("-2".equalsIgnoreCase(preferences.get(position).getId())) {
            imageName = "pref_my_of";
        }

        //All is selected
        if(selectedIds.size() == 1 && selectedIds.contains("-1")) {
            // A lone "-1" means All was stored without the ids; it is expanded during binding,
            // which also changes getSelectedCount.
            selectAllPreferences();
        }

        // Ids are compared without regard to case.
        for(String selectedId : selectedIds){

            if(selectedId.equalsIgnoreCase(preferences.get(position).getId())){
                // selected
                imageName = "pref_"+preferences.get(position).getId()+"_on";
                txtColor = R.color.black;

                if(selectedId.equalsIgnoreCase("-2"))
                    imageName = "pref_my_on";

            }

        }
        // getIdentifier returns 0 when no drawable has that name, and the row then keeps the
        // layout's default icon.
        int imageId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());

        if(imageId != 0){
            imageView.setImageResource(imageId);
        }

        skTextView.setTextColor(ContextCompat.getColor(context,txtColor));


        return row;
    }

    /**
     * Every tap ends in notifyDataSetChanged, so all rows are redrawn from the updated
     * selectedIds.
     */
    public void onItemClick(View view, int position) {
        Preference pref = preferences.get(position);
        switch (pref.getId()) {
            case "-1":
                toggleAll();
                break;

            case "-2":
                selectMine();
                break;

            default:
                toggleSelection(pref.getId());
                break;
        }
        notifyDataSetChanged();
    }

    /**
     * Tapping All while "-1" is present clears every selection; otherwise it adds "-1" and then
     * every preference id.
     */
    private void toggleAll() {
        if(selectedIds.contains("-1")) {
            selectedIds.clear();
            return;
        }

        selectedIds.add("-1");
        selectAllPreferences();
    }

    /**
     * Replaces the whole selection with "-2" alone.
     */
    private void selectMine() {
        selectedIds.clear();
        selectedIds.add("-2");
    }

    /**
     * Any single change drops "-1", because the selection no longer matches All; adding an id also
     * drops "-2". E.g. ["-2"] followed by a tap on "3" gives ["3"].
     */
    private void toggleSelection(String pref) {
        if(selectedIds.contains(pref)) {
            selectedIds.remove(pref);
            selectedIds.remove("-1");
        } else {
            selectedIds.add(pref);
            selectedIds.remove("-1");
            selectedIds.remove("-2");
        }
    }

    /**
     * Adds only ids not already present, so repeated calls leave no duplicates.
     */
    private void selectAllPreferences(){

        for(Preference pref: preferences){
            if(!selectedIds.contains(pref.getId()))
                selectedIds.add(pref.getId());
        }

    }
}
