/*
 * Wraps a list of strings for an AdapterView, indexing it by position. getOption returns the raw
 * string, and getItem returns the same value as an Object. options and button are protected so
 * subclasses can read them.
 */
package com.norreza.ui.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norreza.ui.components.SKButton;

import java.util.List;

public class StringOptionAdapter extends BaseAdapter {

    protected List<String> options;
    protected SKButton button;
    private Context context;

    public StringOptionAdapter(Context context, List<String> options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return getOption(position);
    }

    /**
     * Indexes the held list directly, so an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public String getOption(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Log.i("ComponentOptionAdapter", "getView");
        return null;
    }
}
