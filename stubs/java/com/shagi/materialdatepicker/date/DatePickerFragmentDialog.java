// Stand-in for the material date picker's com.shagi.materialdatepicker.date.DatePickerFragmentDialog:
// a DialogFragment around android.app.DatePickerDialog.
package com.shagi.materialdatepicker.date;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class DatePickerFragmentDialog extends DialogFragment {

    private OnDateSetListener listener;
    private int year;
    private int month;
    private int day;
    private long maxDate = -1;

    public static DatePickerFragmentDialog newInstance(OnDateSetListener listener, int year, int month, int day) {
        DatePickerFragmentDialog dialog = new DatePickerFragmentDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = month;
        dialog.day = day;
        return dialog;
    }

    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), (view, y, m, d) -> {
            year = y;
            month = m;
            day = d;
            if (listener != null) {
                listener.onDateSet(this, y, m, d);
            }
        }, year, month, day);
        if (maxDate >= 0) {
            dialog.getDatePicker().setMaxDate(maxDate);
        }
        return dialog;
    }

    public interface OnDateSetListener {
        void onDateSet(DatePickerFragmentDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }
}
