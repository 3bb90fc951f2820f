/*
 * Shows a full-width dialog with the current timestamp and three tappable texts: ok, redeemed and
 * show. Each tap calls the matching CouponRedeemListener method and then dismisses the dialog, so
 * the listener must be non-null before any tap. The constructor sets the layout before looking up
 * views and fills the date once, when the dialog is built.
 */
package com.norreza.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.norreza.R;
import com.norreza.ui.components.SKTextView;
import com.norreza.utils.DateUtils;

public class CouponRedeemDialog extends Dialog {
    SKTextView dateText;
    SKTextView redeemedText;
    SKTextView showText;
    SKTextView okText;
    CouponRedeemListener listener;

    public CouponRedeemDialog(final Context context, CouponRedeemListener listener) {
        super(context);
        // Android needs window features requested before setContentView, so this call must come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_coupon_redeem);
        setupWindow();
        this.listener=listener;
        dateText = findViewById(R.id.dialog_coupon_date_textview);
        redeemedText = findViewById(R.id.dialog_coupon_redeemed_textview);
        showText = findViewById(R.id.dialog_coupon_show_textview);
        okText = findViewById(R.id.dialog_coupon_ok_textview);
        populateDate();
        bindClickListeners();
    }

    private void setupWindow() {
        setCancelable(true);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = getWindow();
        // The current attributes are copied first so only width and height change.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    private void populateDate() {
          dateText.setText(DateUtils.currentDateTimeStamp());
    }

    private void bindClickListeners(){
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOkClicked();
                dismiss();
            }
        });
        redeemedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRedeemedClicked();
                dismiss();
            }
        });
        showText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShowClicked();
                dismiss();
            }
        });
    }


    public interface CouponRedeemListener{
        public void onShowClicked();
        public void onRedeemedClicked();
        public void onOkClicked();
    }

}
