/*
 * Builds quiz answer rows on top of StringOptionAdapter. Each row is an SKButton in a custom font
 * showing the option text at that position.
 */
package com.norreza.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.norreza.R;
import com.norreza.ui.components.SKButton;

import java.util.List;

public class QuizOptionAdapter extends StringOptionAdapter {

    Context context;

    public QuizOptionAdapter(@NonNull Context context, @NonNull List<String> options) {
        super(context, options);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, and convertView is not reused. The inherited button
        // field is overwritten each time, so it refers to the last row built.
        View optView = inflater.inflate(R.layout.quiz_options, null);
        button = (SKButton) optView.findViewById(R.id.quiz_answer_option);
        button.setCustomFont("OpenSans-Semibold.ttf");
        button.setText(options.get(position));


        return optView;
    }
}
