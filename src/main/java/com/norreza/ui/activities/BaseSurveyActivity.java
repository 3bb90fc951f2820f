package com.norreza.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norreza.R;
import com.norreza.data.entities.Advertise;
import com.norreza.data.responses.ChanceSummaryResponse;
import com.norreza.data.responses.Component;
import com.norreza.utils.StringUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Timed survey screen: shows the survey question of the ad's component, sends the option the
 * user taps, and shows the answer's result (the share of votes in the answer's chance summary). Subclasses supply the option
 * list, the request and the result display. Like BaseComponentActivity, the subclass sets the
 * layout and then calls bindViews and displayQuestion.
 */
public abstract class BaseSurveyActivity extends AppCompatActivity {

    /**
     * Requests sent again after a network failure before NETWORK_FAILURE is shown.
     */
    private static final int FLAG_RETRY = 2;

    protected enum SurveyAlert {TRUE, TIME_UP, NETWORK_FAILURE, UNEXPECTED}

    /** The summary the result screen shows; replaced by the answer's summary. */
    protected ChanceSummaryResponse response;
    /** The summary the screen was opened with, shown when the answer fails. */
    protected ChanceSummaryResponse defaultResponse;
    /** The question of the ad's component, with its options, timeout and chances. */
    protected Component surveyQuestion;
    protected Advertise advertise;
    protected String timerId;
    protected String selectedOption;
    /**
     * The tapped list position. Empty options are skipped, so it need not match the option's
     * number (option2..4).
     */
    protected int correctOptionIndex = -1;

    protected ListView optionList;
    protected View optionHeader;
    protected View optionFooter;
    protected View resultLayout;
    protected View incorrectLayout;
    protected TextView resultText;
    protected TextView timerText;
    protected View continueButton;
    protected TextView questionView;

    private CountDownTimer countDownTimer;
    /**
     * Starts at FLAG_RETRY (2), so one answer sends at most three requests: the first and two
     * retries.
     */
    private int retriesLeft = FLAG_RETRY;

    /**
     * Must run after setContentView.
     */
    public void bindViews() {
        optionList = findViewById(R.id.answer_container);
        optionHeader = findViewById(R.id.option_header);
        optionFooter = findViewById(R.id.option_footer);
        // The result part (message, chart, continue) sits in answer_layout, hidden until shown.
        resultLayout = findViewById(R.id.answer_layout);
        incorrectLayout = findViewById(R.id.incorrect_layout);
        resultText = findViewById(R.id.result_message);
        timerText = findViewById(R.id.toolbar_timer);
        continueButton = findViewById(R.id.continue_chances);
        questionView = findViewById(R.id.question_view);
        continueButton.setOnClickListener(v -> openChancesSummary());
    }

    /**
     * Reads the ad and its chance summary from the intent, shows the survey's options and starts
     * the answer countdown.
     */
    public void displayQuestion() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            advertise = (Advertise) bundle.get("EXTRA_COMPONENT_AD");
            defaultResponse = (ChanceSummaryResponse) bundle.get("EXTRA_CHANCES_SUMMARY");
            // Starts as the opening summary, so continuing before any answer still has a summary
            // to pass on.
            response = defaultResponse;
            surveyQuestion = advertise.getComponent();
            questionView.setText(surveyQuestion.getQuestion());
            timerId = advertise.getId();
            setOptionAdapter(getOptions());
            optionList.setOnItemClickListener(this::onOptionSelected);
            // Runs after the options and click listener are in place.
            startTimer(timerId);
        }
    }

    private List<String> getOptions() {
        // Empty options are skipped, so the list holds 0 to 4 entries.
        List<String> options = new ArrayList<>();
        if (!StringUtility.isNullOrEmptyString(surveyQuestion.getOption1()))
            options.add(surveyQuestion.getOption1());
        if (!StringUtility.isNullOrEmptyString(surveyQuestion.getOption2()))
            options.add(surveyQuestion.getOption2());
        if (!StringUtility.isNullOrEmptyString(surveyQuestion.getOption3()))
            options.add(surveyQuestion.getOption3());
        if (!StringUtility.isNullOrEmptyString(surveyQuestion.getOption4()))
            options.add(surveyQuestion.getOption4());
        return options;
    }

    /**
     * One tap answers: the list is disabled so a second tap cannot send another answer.
     */
    private void onOptionSelected(AdapterView<?> parent, View view, int position, long id) {
        parent.setEnabled(false);
        // Cancelled before the request, so time up cannot fire while the answer is in flight.
        stopCountdown(timerId);
        correctOptionIndex = position;
        // The option's text is sent, not its position.
        selectedOption = (String) optionList.getItemAtPosition(position);
        highlightOption(view);
        requestSurvey(advertise.getAdPushId(), selectedOption, Integer.parseInt(surveyQuestion.getTimeout()));
    }

    /**
     * Shows the remaining seconds; when they run out the answer counts as time up.
     */
    protected void startCountdown(final String tag, final int seconds) {
        // Cancels only when tag equals timerId; any other tag leaves a running timer ticking.
        stopCountdown(tag);
        timerText.setText(String.valueOf(seconds));
        // Example: 30 seconds gives a 30000 ms timer ticking each second. The shown value is whole
        // seconds rounded down, so 29.9 s shows 29.
        countDownTimer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timerText.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                timerText.setText(String.valueOf(0));
                // Disabled so a tap after time up cannot send an answer.
                optionList.setEnabled(false);
                handleAlert(SurveyAlert.TIME_UP);
            }
        };
        countDownTimer.start();
    }

    protected void stopCountdown(String tag) {
        // A null tag or any id other than the current ad's leaves the timer running.
        if (countDownTimer != null && tag != null && tag.equals(timerId)) {
            countDownTimer.cancel();
        }
    }

    /**
     * Each call spends one retry; once they are spent the network failure is shown.
     */
    protected void retrySurvey(String requestId, String answer, int timeout) {
        if (retriesLeft > 0) {
            retriesLeft--;
            requestSurvey(requestId, answer, timeout);
        } else {
            handleAlert(SurveyAlert.NETWORK_FAILURE);
        }
    }

    protected String formatChanceMessage(String message, Object chances) {
        // message is a format pattern with one placeholder, e.g. "%s chances" with 5 gives "5
        // chances".
        return String.format(message, chances);
    }

    /**
     * The failure message stays on screen for three seconds before the chances summary opens.
     */
    protected void scheduleFinish() {
        new Handler(Looper.getMainLooper()).postDelayed(this::openChancesSummary, 3000);
    }

    private void openChancesSummary() {
        // The delayed call may fire after the user has already continued, which would otherwise
        // open the summary twice.
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent(this, ChancesSummaryActivity.class);
        // The answer's summary if one replaced the default, else the one the screen opened with.
        intent.putExtra("EXTRA_CHANCES_SUMMARY", response);
        startActivity(intent);
        finish();
        // Placed after startActivity and finish so it applies to this transition.
        overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so onFinish cannot touch the views of a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    protected abstract void setOptionAdapter(List<String> options);

    protected abstract void startTimer(String tag);

    protected abstract void highlightOption(View v);

    protected abstract void requestSurvey(String requestId, String resID, int timeout);

    protected abstract void handleAlert(SurveyAlert surveyAlert);
}
