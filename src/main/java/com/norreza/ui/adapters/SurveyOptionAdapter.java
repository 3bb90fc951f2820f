package com.norreza.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.norreza.R;
import com.norreza.ui.components.SKButton;

import java.util.List;

/**
 * Option list for a survey question, each option shown as a button with the custom font.
 */
public class SurveyOptionAdapter extends StringOptionAdapter {

    Context context;

    public SurveyOptionAdapter(@NonNull Context context, @NonNull List<String> options) {
        super(context, options);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated on every call without using convertView; button then refers to
        // the latest row only.
        View optView = inflater.inflate(R.layout.survey_options, null);
        button = (SKButton) optView.findViewById(R.id.survey_answer_option);
        button.setCustomFont("OpenSans-Semibold.ttf");
        button.setText(options.get(position));
        return optView;

    }

}
