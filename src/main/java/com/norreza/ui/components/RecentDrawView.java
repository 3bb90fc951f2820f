/*
 * Shows one recent draw summary as a date and a prize line. The constructor inflates the layout,
 * and bindSummary fills it, adding the winner count to the prize text when the count is above one.
 */
package com.norreza.ui.components;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.norreza.R;
import com.norreza.data.responses.WinnerSummaryResponse;
import com.norreza.utils.AppLogger;
import com.norreza.utils.StringUtility;

public class RecentDrawView extends LinearLayout implements View.OnClickListener {

    SKTextView dateView;
    SKTextView priceView;
    Context context;

    public RecentDrawView(Context context) {
        super(context);
        this.context = context;
        findViews(context);
    }

    private void findViews(Context context) {
        View v = inflate(context, R.layout.view_recent_draw, this);
        dateView = v.findViewById(R.id.recent_draw_date_textview);
        priceView = v.findViewById(R.id.recent_draw_price_textview);
    }

    public void bindSummary(WinnerSummaryResponse.Summary summary, String formattedDate) {

        // An empty date returns before any text is set, so a reused view keeps its earlier
        // contents.
        if (StringUtility.isNullOrEmptyString(formattedDate)) return;

        String prize = StringUtility.getPrizeWithFormat(context, summary.getPrizeAmount());
        dateView.setText(formattedDate);
        // getCount is parsed with Integer.parseInt, so a non-numeric count throws
        // NumberFormatException. Example: count 1 shows the prize alone, while count 3 fills
        // recent_draw_prize_text with 3 and the prize.
        if (Integer.parseInt(summary.getCount()) <= 1) {
            priceView.setText(prize);
            return;
        }
        priceView.setText(context.getString(R.string.recent_draw_prize_text, summary.getCount(), prize));
    }

    @Override
    public void onClick(View v) {
        // Only logs the click.
        AppLogger.i("", "RecentDrawView==onClick==");
    }

}
