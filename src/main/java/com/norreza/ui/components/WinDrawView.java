/*
 * Binds one win record to a row. setDataForView stores the record and its expiry and writes the
 * date and prize; setWinStatus then picks one display state from the status, and setDrawType
 * labels the kind of draw. Each status method sets the visibility of the expiry, claim and arrow
 * views itself, and setWinStatus hides the error view first, so a reused row does not keep the
 * previous record's layout. Only the unclaimed state runs a DrawCountDownTimer, which rewrites
 * expiryDateView each second and switches the row to expired when time runs out.
 */
package com.norreza.ui.components;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.norreza.R;
import com.norreza.data.types.DrawType;
import com.norreza.data.types.DrawStatus;
import com.norreza.data.responses.WinsResponse;
import com.norreza.utils.DateUtils;
import com.norreza.utils.ErrorMessages;
import com.norreza.utils.StringUtility;

/**
 * A win row showing the status, draw type and a live expiry countdown for unclaimed wins. The
 * timer is cancelled when the view detaches and started again when it attaches.
 */
public class WinDrawView extends LinearLayout {

    /**
     * Used for string and colour lookups; the inner timer reads it too.
     */
    private Context context;
    private SKTextView dateView;
    private SKTextView priceView;
    private SKTextView monthlyDailyView;
    private SKTextView expiresView;
    private SKTextView expiryDateView;
    private ImageView arrowView;
    private SKTextView claimView;
    /**
     * The last record from setDataForView, or null before any binding. onAttachedToWindow reads
     * its status to decide whether to restart the countdown.
     */
    private WinsResponse.DrawJSON drawJSON;
    /**
     * Seconds since the epoch, held as a decimal string (parseExpiryMillis multiplies it by 1000).
     * It is copied from the record so startCountdown can run again on reattach.
     */
    private String expiry;    //timestamp which shows the expiry time
    private SKTextView errorMsgView;
    /**
     * The one timer this row holds, or null before the first unclaimed binding. It is cancelled on
     * rebinding, on restart and on detach.
     */
    private DrawCountDownTimer countDownTimer;

    public WinDrawView(Context context) {
        super(context);
        findViews(context);
    }

    /**
     * A non-static inner class, so it reaches this view's context and showExpired. owner is the
     * same view that startTimer passes in.
     */
    private class DrawCountDownTimer extends CountDownTimer {

        /**
         * Holds the starting duration and is never updated, so the check in onTick only tells
         * whether the timer started with time left.
         */
        long millisRemaining;
        WinDrawView owner;

        DrawCountDownTimer(WinDrawView owner, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.owner = owner;
            this.millisRemaining = millisInFuture;
        }

        @Override
        public void onTick(long millisUntilFinished) {

            if (0 < millisRemaining) {
                // Rebuilds an absolute end instant from the current time plus the time left,
                // because both DateUtils helpers are given a target time.
                long millisInFuture = System.currentTimeMillis() + millisUntilFinished;

                String formattedCountDown = DateUtils.daysUntil(millisInFuture); //in days
                // daysUntil returns a digit string. It is parsed only for the comparison below,
                // and the same string is what gets displayed.
                long days = Long.parseLong(formattedCountDown);

                // Example: 5 days left shows "5", a space, then the localized days word. With 2
                // days or fewer, the text switches to hours, minutes and seconds.
                if (2 < days) {
                    //more than 2 days - show days
                    owner.expiryDateView.setText(formattedCountDown);
                    owner.expiryDateView.append(" ");
                    owner.expiryDateView.append(context.getString(R.string.days));

                } else {
                    //2 days or less - show h:m:s
                    String formattedHms =
                            DateUtils.countdownHms(System.currentTimeMillis() + millisUntilFinished);
                    owner.expiryDateView.setText(formattedHms);
                }
            }
        }

        /**
         * Runs when the countdown reaches zero without being cancelled. A timer cancelled on
         * detach never gets here, so a row that expired while detached is marked expired by
         * startCountdown on reattach instead.
         */
        @Override
        public void onFinish() {

            //show expired button
            showExpired();
            // Clears the row's clickable flag once the win has expired.
            owner.setClickable(false);
            owner.countDownTimer.cancel();

        }
    }

    /**
     * Stores context before inflating, because the lookups and every later status method depend on
     * it. inflate attaches view_win_draw under this row.
     */
    private void findViews(Context context) {
        this.context = context;

        View v = inflate(context, R.layout.view_win_draw, this);
        dateView = v.findViewById(R.id.win_draw_date_textview);
        priceView = v.findViewById(R.id.win_draw_price_textview);
        monthlyDailyView = v.findViewById(R.id.win_draw_monthly_daily_textview);
        expiresView = v.findViewById(R.id.win_draw_expires_textview);
        expiryDateView = v.findViewById(R.id.win_draw_expiry_date);
        arrowView = v.findViewById(R.id.arrow);
        claimView = v.findViewById(R.id.win_claim_textView);
        errorMsgView = v.findViewById(R.id.retry_error_msg);
    }

    public void setDataForView(WinsResponse.DrawJSON object) {

        // The record and its expiry must be stored before setWinStatus, because the unclaimed path
        // reads the expiry field rather than the argument.
        drawJSON = object;
        expiry = object.expiry;
        String createdAt = object.createdAt;
        String formattedDate = "";
        // A null or empty createdAt leaves the date blank; a non-numeric one makes Long.parseLong
        // throw NumberFormatException.
        if (!StringUtility.isNullOrEmptyString(createdAt)) {
            formattedDate = DateUtils.formatTimestampWithPattern(Long.parseLong(createdAt), "dd MMM yyyy");
        }
        String prize = StringUtility.getPrizeWithFormat(context, object.prizeAmount);
        setWinStatus(object);
        setDrawType(object.drawType);
        dateView.setText(formattedDate);
        priceView.setText(prize);
    }

    /**
     * Maps the type string through DrawType.fromValue to one label. A type with no case logs a
     * non-fatal exception to Crashlytics and leaves the label from any earlier binding unchanged.
     */
    private void setDrawType(String drawType) {
        switch (DrawType.fromValue(drawType)) {
            case DRAW_TYPE_DAILY:
                monthlyDailyView.setText(context.getString(R.string.daily_draw));
                break;
            case DRAW_TYPE_MONTHLY:
                monthlyDailyView.setText(context.getString(R.string.monthly_draw));
                break;
            case DRAW_TYPE_LEADERBOARD_DAILY:
                monthlyDailyView.setText(context.getString(R.string.daily_leaderboard_win));
                break;
            case DRAW_TYPE_LEADERBOARD_MONTHLY:
                monthlyDailyView.setText(context.getString(R.string.monthly_leaderboard_win));
                break;
            case DRAW_TYPE_WEEKLY:
                monthlyDailyView.setText(context.getString(R.string.weekly_draw));
                break;
            case DRAW_TYPE_LEADERBOARD_WEEKLY:
                monthlyDailyView.setText(context.getString(R.string.weekly_leaderboard_win));
                break;
            default:
                Crashlytics.logException(new Exception("Draw type not found"));
        }
    }

    public WinsResponse.DrawJSON getDrawJSON() {
        return drawJSON;
    }

    public void setWinStatus(WinsResponse.DrawJSON drawJSON) {

        // Cancelling first stops a rebound row from counting down for its old record. The
        // UNCLAIMED branch then starts a new countdown from the stored expiry field, not from this
        // argument.
        if (countDownTimer != null) countDownTimer.cancel();
        errorMsgView.setVisibility(GONE);
        DrawStatus status = DrawStatus.fromValue(drawJSON.status);
        switch (status) {
            case UNCLAIMED:
                showUnclaimed();
                break;
            case PROCESSING:
                showProcessing();
                break;
            case PAID:
                showPaid();
                break;
            case REJECTED:
                showRejected();
                break;
            case EXPIRED:
                showExpired();
                break;
            case RETRY:
                setRetryStatus(drawJSON);
                break;
        }
    }

    /**
     * The error message is set before errorMsgView is made visible. Only RETRY shows errorMsgView,
     * and setWinStatus hides it for every other state.
     */
    private void setRetryStatus(WinsResponse.DrawJSON drawJSON) {
        setRetryMessage(drawJSON);
        expiresView.setVisibility(GONE);
        expiryDateView.setVisibility(GONE);
        claimView.setVisibility(VISIBLE);
        arrowView.setVisibility(VISIBLE);
        errorMsgView.setVisibility(VISIBLE);
        // RETRY keeps the arrow visible, as unclaimed does, and shows the retry label on a green
        // background.
        claimView.setText(context.getString(R.string.retry_win_claim));
        claimView.setBackgroundColor(ContextCompat.getColor(context, R.color.app_green_color));
    }

    private void setRetryMessage(WinsResponse.DrawJSON drawJSON) {

        // The text comes from ErrorMessages, given both the record's error code and its raw error
        // message.
        String message = ErrorMessages.getErrorMessage(context, drawJSON.errorCode, drawJSON.errorMsg);
        errorMsgView.setText(message);

    }

    /**
     * Also called from startCountdown and from the timer's onFinish, not only for the EXPIRED
     * status. In those cases it runs after showUnclaimed, so the countdown views it hides stay
     * hidden.
     */
    private void showExpired() {

        expiresView.setVisibility(GONE);
        expiryDateView.setVisibility(GONE);
        claimView.setVisibility(VISIBLE);
        // INVISIBLE hides the arrow but keeps its space in the layout, unlike GONE.
        arrowView.setVisibility(INVISIBLE);
        claimView.setText(context.getString(R.string.expired));
        claimView.setBackgroundColor(ContextCompat.getColor(context, R.color.trend_color_coral));
    }

    /**
     * Uses the same layout as showExpired; only the label differs, with the same coral background.
     */
    private void showRejected() {

        expiresView.setVisibility(GONE);
        expiryDateView.setVisibility(GONE);
        claimView.setVisibility(VISIBLE);
        arrowView.setVisibility(INVISIBLE);
        claimView.setText(context.getString(R.string.rejected));
        claimView.setBackgroundColor(ContextCompat.getColor(context, R.color.trend_color_coral));
    }

    /**
     * Same layout as the other final states, with the paid label on a dark green background.
     */
    private void showPaid() {

        expiresView.setVisibility(GONE);
        expiryDateView.setVisibility(GONE);
        claimView.setVisibility(VISIBLE);
        arrowView.setVisibility(INVISIBLE);
        claimView.setText(context.getString(R.string.paid));
        claimView.setBackgroundColor(ContextCompat.getColor(context, R.color.app_dark_green));
    }

    /**
     * Same layout as the other final states, with the processing label on an orange background.
     */
    private void showProcessing() {

        expiresView.setVisibility(GONE);
        expiryDateView.setVisibility(GONE);
        claimView.setVisibility(VISIBLE);
        arrowView.setVisibility(INVISIBLE);
        claimView.setText(context.getString(R.string.processing));
        claimView.setBackgroundColor(ContextCompat.getColor(context, R.color.timer_orange));
    }

    /**
     * The unclaimed views are shown before the countdown starts. If the expiry has already passed,
     * showExpired then runs last and its state is kept.
     */
    public void showUnclaimed() {

        expiresView.setVisibility(VISIBLE);
        expiryDateView.setVisibility(VISIBLE);
        claimView.setVisibility(GONE);
        arrowView.setVisibility(VISIBLE);
        expiresView.setText(context.getString(R.string.expires_in));

        //Start Countdown timer
        startCountdown();

    }

    /**
     * With no expiry, the unclaimed views stay visible without a running timer. Example: an expiry
     * 10 seconds in the past gives a negative duration and shows expired, while one 3 days ahead
     * starts a one-second timer of about 259,200,000 ms.
     */
    private void startCountdown() {

        if (!StringUtility.isNullOrEmptyString(expiry)) {

            long millisInFuture = parseExpiryMillis(expiry);

            // A duration of exactly zero is not treated as expired. It starts a zero-length timer,
            // whose onFinish then marks the row expired.
            if (0 > millisInFuture) {
                showExpired();

            } else {
                startTimer(millisInFuture, 1000);
                // The blue text colour is set only when a timer actually starts.
                expiryDateView.setTextColor(ContextCompat.getColor(context, R.color.blue));
            }
        }
    }

    /**
     * Example: expiry "500" with the clock at 400000 ms gives 500000 - 400000 = 100000 ms. A
     * non-numeric expiry throws NumberFormatException, and the boxed Long is unboxed by the
     * caller.
     */
    private Long parseExpiryMillis(String expiry) {

        //timer duration required
        long timeStamp = Long.parseLong(expiry);
        long expiryTime = timeStamp * 1000;   //convert seconds to millis
        return expiryTime - System.currentTimeMillis();
    }

    private void startTimer(long millisInFuture, long countDownInteval) {

        // The old timer is cancelled before its reference is replaced; otherwise it would keep
        // ticking unreferenced and writing into the same expiryDateView.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new DrawCountDownTimer(this, millisInFuture, countDownInteval);
        countDownTimer.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the countdown cancelled on detach and recomputes it from the current time. A
        // row that comes back into view then shows the correct remaining time, or switches to
        // expired.
        if (drawJSON != null && DrawStatus.fromValue(drawJSON.status) == DrawStatus.UNCLAIMED) {
            startCountdown();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels before super so a detached row stops ticking. Otherwise the timer would keep
        // updating text on a view that is off screen and keep holding a reference to it.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDetachedFromWindow();
    }
}
