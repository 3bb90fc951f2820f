/*
 * Shows a single-choice list of account strings taken from the fragment arguments, with OK and
 * Cancel buttons, and reports the outcome to the host activity. onAttach binds the activity as
 * both callback interfaces, onCreateDialog builds the list, and the two button listeners read the
 * checked row when pressed.
 */
package com.norreza.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.norreza.R;

public class AccountPickerDialog extends DialogFragment {

    OnGenderSelectedListener positiveListener;
    OnEmailAccountSelectedListener negativeListener;

    /**
     * OK reports the checked row index. getCheckedItemPosition gives -1 when no row is checked, so
     * OK with nothing chosen dismisses without a callback.
     */
    DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            AlertDialog alert = (AlertDialog) dialog;
            int position = alert.getListView().getCheckedItemPosition();

            if (position > -1) {
                positiveListener.onPositiveClick(position);
            }
        }
    };

    /**
     * Cancel sends onNegativeClick only when some row is checked; with no row checked it dismisses
     * without a callback.
     */
    DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            AlertDialog alert = (AlertDialog) dialog;
            int position = alert.getListView().getCheckedItemPosition();

            if (position > -1) {
                negativeListener.onNegativeClick();
            }
        }
    };

    /**
     * The host activity must implement both interfaces; a failed cast is rethrown as a
     * ClassCastException with the activity's text in the message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            this.positiveListener = (OnGenderSelectedListener) activity;
            this.negativeListener = (OnEmailAccountSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement AlertPositiveListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments holding a USER_ACCOUNTS string array must be set before the dialog is shown.
        String[] accountsToDisplay = getArguments().getStringArray("USER_ACCOUNTS");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.account_dialog_title));
        // -1 starts with no row checked, and the null item listener means tapping a row only marks
        // it checked; the choice is read when a button is pressed.
        builder.setSingleChoiceItems(accountsToDisplay, -1, null);
        builder.setPositiveButton(getString(R.string.ok), positiveClickListener);
        builder.setNegativeButton(getString(R.string.cancel), negativeClickListener);

        return builder.create();
    }

    public interface OnGenderSelectedListener {
        void onPositiveClick(int position);
    }

    public interface OnEmailAccountSelectedListener {
        void onNegativeClick();
    }

}
