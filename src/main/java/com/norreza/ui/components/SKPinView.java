/*
 * Turns taps on an eleven-key keypad into one-character strings for a listener. Both constructors
 * inflate the keypad layout into this LinearLayout and register this view as the click listener of
 * every key. onClick then maps the tapped key's id to its character and hands that character to
 * the delegate set through setDelegate. The view keeps no entered sequence itself, so collecting
 * the full PIN is left to the delegate.
 */
package com.norreza.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.norreza.R;

public class SKPinView extends LinearLayout implements View.OnClickListener {

    /**
     * Key views held after inflation; each has this view as its click listener, so a click on any
     * of them arrives in onClick.
     */
    SKTextView pinButton1;
    SKTextView pinButton2;
    SKTextView pinButton3;
    SKTextView pinButton4;
    SKTextView pinButton5;
    SKTextView pinButton6;
    SKTextView pinButton7;
    SKTextView pinButton8;
    SKTextView pinButton9;
    SKTextView pinButton0;
    SKTextView pinButtonX;

    /**
     * Receiver of every key press; it stays null until setDelegate is called, and onClick calls it
     * without a null check, so it must be set before the keypad is used.
     */
    PinDelegate delegate;

    public interface PinDelegate {
        /**
         * Called once per tap with a single character, "0" to "9" or "x"; tapping the same key
         * twice gives two calls.
         */
        public void onPinEntered(String number);
    }

    /*------------------------------------------------------------------------------
     *
     * Initialization
     *
     *------------------------------------------------------------------------------*/

    public SKPinView(Context context) {
        super(context);
        // Building the keys here and in the other constructor means the keypad exists whether the
        // view is created in code or from XML.
        initViews(context);
    }

    public SKPinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /*------------------------------------------------------------------------------
     *
     * Internal methods
     *
     *------------------------------------------------------------------------------*/

    private void initViews(Context context) {
        // Inflate and find views
        View view = View.inflate(context, R.layout.view_pins, this);

        // View.inflate with this as root attaches the layout's children to this view and returns
        // this, so the lookups search its own subtree; the cast throws at runtime if a key in the
        // layout is not an SKTextView.
        pinButton1 = (SKTextView) view.findViewById(R.id.pin_number_1);
        pinButton1.setOnClickListener(this);

        pinButton2 = (SKTextView) view.findViewById(R.id.pin_number_2);
        pinButton2.setOnClickListener(this);

        pinButton3 = (SKTextView) view.findViewById(R.id.pin_number_3);
        pinButton3.setOnClickListener(this);

        pinButton4 = (SKTextView) view.findViewById(R.id.pin_number_4);
        pinButton4.setOnClickListener(this);

        pinButton5 = (SKTextView) view.findViewById(R.id.pin_number_5);
        pinButton5.setOnClickListener(this);

        pinButton6 = (SKTextView) view.findViewById(R.id.pin_number_6);
        pinButton6.setOnClickListener(this);

        pinButton7 = (SKTextView) view.findViewById(R.id.pin_number_7);
        pinButton7.setOnClickListener(this);

        pinButton8 = (SKTextView) view.findViewById(R.id.pin_number_8);
        pinButton8.setOnClickListener(this);

        pinButton9 = (SKTextView) view.findViewById(R.id.pin_number_9);
        pinButton9.setOnClickListener(this);

        pinButton0 = (SKTextView) view.findViewById(R.id.pin_number_0);
        pinButton0.setOnClickListener(this);

        pinButtonX = (SKTextView) view.findViewById(R.id.pin_number_x);
        pinButtonX.setOnClickListener(this);
    }

    /*------------------------------------------------------------------------------
     *
     * View.OnClickListener methods
     *
     *------------------------------------------------------------------------------*/

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view, and ids outside the eleven keys fall through
        // the switch with no call; for example, tapping the view with id pin_number_7 sends "7".
        switch (v.getId()) {
            case R.id.pin_number_1:
                delegate.onPinEntered("1");
                break;
            case R.id.pin_number_2:
                delegate.onPinEntered("2");
                break;
            case R.id.pin_number_3:
                delegate.onPinEntered("3");
                break;
            case R.id.pin_number_4:
                delegate.onPinEntered("4");
                break;
            case R.id.pin_number_5:
                delegate.onPinEntered("5");
                break;
            case R.id.pin_number_6:
                delegate.onPinEntered("6");
                break;
            case R.id.pin_number_7:
                delegate.onPinEntered("7");
                break;
            case R.id.pin_number_8:
                delegate.onPinEntered("8");
                break;
            case R.id.pin_number_9:
                delegate.onPinEntered("9");
                break;
            case R.id.pin_number_0:
                delegate.onPinEntered("0");
                break;
            case R.id.pin_number_x:
                // The x key is passed as the literal "x", leaving its meaning to the delegate.
                delegate.onPinEntered("x");
                break;
        }
    }

    /*------------------------------------------------------------------------------
     *
     * Accessor methods
     *
     *------------------------------------------------------------------------------*/

    public void setDelegate(PinDelegate delegate) {
        // Replaces any earlier delegate, so only the latest one receives key presses.
        this.delegate = delegate;
    }
}
