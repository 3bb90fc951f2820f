/*
 * Lists referrals in a RecyclerView, each row showing a name, a phone number, a one-based serial
 * number and a status label. The status string is mapped through ReferralStatus.fromValue twice.
 * At bind time it picks the label text and background colour, and on a row tap it picks a long
 * Snackbar message. APPROVED, EXPIRED and WAITING each get a label and a message. NONE only blanks
 * the label.
 */
package com.norreza.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.norreza.R;
import com.norreza.data.types.ReferralStatus;
import com.norreza.data.entities.Referral;
import com.norreza.ui.components.SKTextView;

import java.util.List;

public class ReferralAdapter extends RecyclerView.Adapter<ReferralAdapter.ReferralViewHolder> {

    private final Context context;
    private final List<Referral> referrals;

    public ReferralAdapter(Context context, List<Referral> referralsList) {
        this.context = context;
        this.referrals = referralsList;
    }

    @Override
    public ReferralViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching keeps the row XML's own layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_referral_details_row, parent, false);
        return new ReferralViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReferralViewHolder holder, int position) {
        // The guard protects get(position). RecyclerView binds no positions when the list is
        // empty.
        if (!referrals.isEmpty()) {
            Referral referral = referrals.get(position);
            holder.referralName.setText(referral.getRefName());
            holder.referralPhone.setText(referral.getRefPhone());
            applyStatusStyle(referral.getRefStatus(), holder.referralStatusText);
            // The serial is position plus one, so the first row shows 1. %d formats with the
            // default locale.
            holder.referralSno.setText(String.format("%d", position + 1));
            // The listener is reset on each bind and captures that bind's referral, so a tap
            // reports the status the row currently shows.
            holder.itemView.setOnClickListener(view -> onReferralClick(referral, holder, view));
        }
    }

    private void onReferralClick(Referral referral, ReferralViewHolder holder, View view) {
        showStatusSnackbar(referral.getRefStatus(), holder.referralRow);
    }

    /**
     * A status that maps to none of the three branches shows no Snackbar at all.
     */
    private void showStatusSnackbar(String status, ConstraintLayout view) {
        ReferralStatus referralStatus = ReferralStatus.fromValue(status);
        Snackbar snackbar = null;
        if (referralStatus == ReferralStatus.APPROVED) {
            snackbar = Snackbar.make(view, R.string.applied_referral_info, Snackbar.LENGTH_LONG);
        } else if (referralStatus == ReferralStatus.EXPIRED) {
            snackbar = Snackbar.make(view, R.string.expired_referral_info, Snackbar.LENGTH_LONG);
        } else if (referralStatus == ReferralStatus.WAITING) {
            snackbar = Snackbar.make(view, R.string.pending_referral_info, Snackbar.LENGTH_LONG);
        }

        if (snackbar != null) {
            // The colour goes on the Snackbar's own view before it is shown, replacing its default
            // background.
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.snackbar_background));
            snackbar.show();
        }
    }

    @Override
    public int getItemCount() {
        return referrals.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever rows are inserted or removed earlier in
        // the list.
        return position;
    }

    class ReferralViewHolder extends RecyclerView.ViewHolder {
        SKTextView referralName;
        SKTextView referralPhone;
        SKTextView referralSno;
        SKTextView referralStatusText;
        ConstraintLayout referralRow;

        ReferralViewHolder(View view) {
            super(view);
            referralName = view.findViewById(R.id.referral_name);
            referralPhone = view.findViewById(R.id.referral_phone);
            referralSno = view.findViewById(R.id.referral_sno);
            referralStatusText = view.findViewById(R.id.referral_text_status);
            referralRow = view.findViewById(R.id.ref_row);
        }
    }

    /**
     * Rows are recycled, so a status outside these four branches keeps the text and colour from
     * the row's previous bind.
     */
    private void applyStatusStyle(String status, SKTextView referralStatusText) {
        ReferralStatus referralStatus = ReferralStatus.fromValue(status);
        if (referralStatus == ReferralStatus.APPROVED) {
            referralStatusText.setText(context.getString(R.string.applied));
            referralStatusText.setBackgroundColor(ContextCompat.getColor(context, R.color.app_dark_green));
        } else if (referralStatus == ReferralStatus.EXPIRED) {
            referralStatusText.setText(context.getString(R.string.expired));
            referralStatusText.setBackgroundColor(ContextCompat.getColor(context, R.color.trend_color_coral));
        } else if (referralStatus == ReferralStatus.WAITING) {
            referralStatusText.setText(context.getString(R.string.pending));
            referralStatusText.setBackgroundColor(ContextCompat.getColor(context, R.color.timer_orange));
        } else if (referralStatus == ReferralStatus.NONE) {
            referralStatusText.setText("");
            referralStatusText.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }
    }
}
