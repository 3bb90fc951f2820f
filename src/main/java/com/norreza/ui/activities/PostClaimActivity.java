package com.norreza.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.norreza.R;
import com.norreza.ui.components.SKTextView;
import com.norreza.utils.StringUtility;

/**
 * Confirms a sent prize claim: the prize, how it is paid, the fee or tax taken and the amount the
 * user will receive, as the claim screens pass them ("WIN_PRIZE", "PAYMENT_TYPE", "PAYMENT_FEE",
 * "FINAL_TRANSFER"). Done returns to the rewards screen.
 */
public class PostClaimActivity extends BaseActivity {

    private SKTextView prizeText;
    private SKTextView paymentTypeText;
    private SKTextView feeText;
    private SKTextView finalTransferText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_post_claim;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        prizeText = findViewById(R.id.post_claim_prize);
        paymentTypeText = findViewById(R.id.post_claim_payment_type);
        feeText = findViewById(R.id.post_claim_fee);
        finalTransferText = findViewById(R.id.post_claim_final_transfer);
        setupPlainToolbar(toolbar, getString(R.string.claim_submitted));
        findViewById(R.id.post_claim_done).setOnClickListener(v -> openRewards());
    }

    @Override
    public void populateViews() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            prizeText.setText(getString(R.string.post_claim_prize,
                    StringUtility.getPrizeWithFormat(this, String.valueOf(extras.get("WIN_PRIZE")))));
            // getString gives null when the extra is absent.
            paymentTypeText.setText(getString(R.string.post_claim_payment_type, extras.getString("PAYMENT_TYPE")));
            feeText.setText(getString(R.string.post_claim_fee, String.valueOf(extras.get("PAYMENT_FEE"))));
            finalTransferText.setText(getString(R.string.post_claim_final_transfer,
                    StringUtility.getPrizeWithFormat(this, String.valueOf(extras.get("FINAL_TRANSFER")))));
        }
    }

    private void openRewards() {
        Intent intent = new Intent(this, HistoryActivity.class);
        // CLEAR_TOP returns to a rewards screen already in the stack and closes the claim screens
        // above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntentAndFinish(intent);
    }

    @Override
    public void onBackPressed() {
        // Back also goes to rewards, so the sent claim's forms cannot be reached again.
        openRewards();
    }
}
