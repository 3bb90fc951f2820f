/*
 * Applies typefaces from the app's asset fonts to views and colors part of a string. Each apply
 * method creates its Typeface from assets on every call; applyPrizeFont, applyCaviarDreams and
 * applyOpenSansSemibold set it only on SKTextView and SKEditText instances and skip any other view
 * type, while applyFont sets it on every TextView passed.
 */
package com.norreza.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norreza.R;
import com.norreza.ui.components.SKEditText;
import com.norreza.ui.components.SKTextView;

public class FontUtils {

    public static void applyPrizeFont(Context context, View... views) {
        Typeface caviarDreamsBold;
        caviarDreamsBold = Typeface.createFromAsset(context.getAssets(),
                "CaviarDreams_Bold.ttf");

        for (View view : views) {
            if (view instanceof SKTextView) {
                ((SKTextView) view).setTypeface(caviarDreamsBold);
            } else if (view instanceof SKEditText) {
                ((SKEditText) view).setTypeface(caviarDreamsBold);
            }
        }
    }

    /**
     * Loads the regular CaviarDreams.ttf asset, not the bold one.
     */
    public static void applyCaviarDreams(Context context, View... views) {
        Typeface caviarDreamsBold;
        caviarDreamsBold = Typeface.createFromAsset(context.getAssets(),
                "CaviarDreams.ttf");
        for (View view : views) {

            if (view instanceof SKTextView) {
                ((SKTextView) view).setTypeface(caviarDreamsBold);
            } else if (view instanceof SKEditText) {
                ((SKEditText) view).setTypeface(caviarDreamsBold);
            }
        }
    }

    public static void applyOpenSansSemibold(Context context, View... views) {
        Typeface caviarDreamsBold;
        caviarDreamsBold = Typeface.createFromAsset(context.getAssets(),
                "OpenSans-Semibold.ttf");
        for (View view : views) {

            if (view instanceof SKTextView) {
                ((SKTextView) view).setTypeface(caviarDreamsBold);
            } else if (view instanceof SKEditText) {
                ((SKEditText) view).setTypeface(caviarDreamsBold);
            }
        }
    }

    /**
     * Colors only the first occurrence of toHightlight with app_green_color: for "Rs 500" and "Rs"
     * the span covers indexes 0 to 2. If the substring is absent the method returns before
     * setText, so the view keeps its previous text; with exclusive bounds, text later inserted at
     * either edge of the span is not colored.
     */
    public static void styleCurrencySymbol(Context context, TextView textView, String string, String toHightlight) {
        Spannable spannableString = new SpannableString(string);
        int startIndex = string.indexOf(toHightlight);
        if (startIndex == -1) {
            return;
        }
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.app_green_color)),
                startIndex, startIndex + toHightlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    /**
     * Buttons and other text views take the semibold Open Sans face.
     */
    public static void applyFont(Context context, TextView... views) {
        Typeface openSansSemibold = Typeface.createFromAsset(context.getAssets(),
                "OpenSans-Semibold.ttf");
        for (TextView view : views) {
            view.setTypeface(openSansSemibold);
        }
    }
}
