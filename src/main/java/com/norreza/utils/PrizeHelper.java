package com.norreza.utils;

import android.content.Context;

import com.norreza.R;
import com.norreza.campaign.UserPreferences;
import com.norreza.data.responses.HomeResponse;
import com.norreza.ui.components.SKTextView;

import java.text.NumberFormat;

/**
 * The total prize money of the last home info the app stored.
 */
public class PrizeHelper {

    /**
     * Leaves the view as it is while no home info is stored.
     */
    public static void showTotalPrize(Context context, SKTextView prizeView) {
        HomeResponse homeResponse = new UserPreferences(context).getHomeResponse();
        if (homeResponse != null && homeResponse.result != null) {
            String prize = NumberFormat.getIntegerInstance().format(homeResponse.result.totalPrize);
            prizeView.setText(context.getString(R.string.total_prize_money, prize,
                    StringUtility.getUserCurrencySymbol(context)));
        }
    }
}
