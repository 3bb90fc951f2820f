package com.norreza.ui.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.norreza.R;
import com.norreza.data.providers.AdService;
import com.norreza.data.responses.ChanceSummaryResponse;
import com.norreza.ui.adapters.QuizOptionAdapter;
import com.norreza.ui.components.SKButton;

import java.util.List;

/**
 * The quiz of an ad (component "10"): the question and options of the ad's component, answered
 * against a countdown. The answer's chance summary is shown when the user continues; a wrong,
 * late or failed answer continues with the summary the ad view already earned.
 */
public class QuizletActivity extends BaseComponentActivity {

    private static final String TAG = "QuizletActivity";

    /**
     * Null until an answer is submitted; a reply that arrives with none counts as time up.
     */
    private String pendingAnswer;
    /**
     * Kept so that a network failure resends with the same retry count.
     */
    private int pendingRetry;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quizlet);
        bindViews();
        loadExtras();
        if (advertise != null) {
            loadAdImage();
        }
    }

    @Override
    protected void showOptions(List<String> options) {
        answerList.setAdapter(new QuizOptionAdapter(this, options));
    }

    /**
     * Until an answer's summary arrives, continuing shows the summary of the ad view.
     */
    @Override
    protected void loadChances(final String advertiseId) {
        // This stays the continue summary unless a correct answer replaces it.
        continueSummary = chancesSummary;
        // The component's timeout is text and must parse as an integer.
        startTimer(advertiseId, Integer.parseInt(component.getTimeout()));
    }

    @Override
    protected void highlightSelected(View itemView) {
        final SKButton option = itemView.findViewById(R.id.quiz_answer_option);
        option.setBackgroundColor(ContextCompat.getColor(this, R.color.quiz_selection));
    }

    @Override
    protected void submitAnswer(final String advertiseId, final String answer, final int retry) {
        pendingAnswer = answer;
        pendingRetry = retry;
        componentProgressBar.setVisibility(View.VISIBLE);
        Crashlytics.log(Log.DEBUG, TAG, "Calling quizlet service");
        // The advertiseId argument is not used here; the request always carries
        // advertise.getAdPushId().
        AdService.sendQuizlet(this, advertise.getAdPushId(), answer);
    }

    /**
     * Callback from AdService, possibly off the main thread.
     */
    public void onChanceSummary(final ChanceSummaryResponse response) {
        runOnUiThread(() -> handleChanceSummary(response));
    }

    private void handleChanceSummary(ChanceSummaryResponse response) {
        componentProgressBar.setVisibility(View.GONE);
        if (pendingAnswer == null) {
            showResult(Outcome.TIME_UP);
        } else if (response.getStatus() && pendingAnswer.equalsIgnoreCase(response.result.quizlet.getAnswer())) {
            continueSummary = response;
            showResult(Outcome.CORRECT);
        } else {
            showResult(Outcome.INCORRECT);
        }
    }

    /**
     * The server's message, or "NETWORK_ERROR" for a failed request, which is sent again while
     * retries are left.
     */
    public void onError(final String message) {
        runOnUiThread(() -> handleError(message));
    }

    private void handleError(String message) {
        componentProgressBar.setVisibility(View.GONE);
        Crashlytics.log(Log.ERROR, TAG, "quizlet error " + message);
        if ("NETWORK_ERROR".equals(message)) {
            // Passes advertise.getId(), but submitAnswer sends getAdPushId regardless of it.
            retryOnFailure(advertise.getId(), pendingAnswer, pendingRetry);
        } else {
            showResult(Outcome.UNEXPECTED);
        }
    }

    @Override
    protected void showResult(Outcome outcome) {
        switch (outcome) {
            // TRUE and CORRECT show the same success message.
            case TRUE:
            case CORRECT:
                resultMessage.setBackgroundResource(R.drawable.border_success);
                resultMessage.setText(R.string.quiz_correct_answer);
                break;
            case INCORRECT:
                resultMessage.setBackgroundResource(R.drawable.border_failure);
                resultMessage.setText(R.string.quiz_incorrect_answer);
                break;
            case TIME_UP:
                resultMessage.setBackgroundResource(R.drawable.border_failure);
                resultMessage.setText(R.string.survey_time_up);
                break;
            case NETWORK_FAILURE:
                resultMessage.setBackgroundResource(R.drawable.border_failure);
                resultMessage.setText(R.string.survey_network_issue);
                break;
            default:
                resultMessage.setBackgroundResource(R.drawable.border_failure);
                resultMessage.setText(R.string.survey_unexpected_error);
                break;
        }
        // The options and timer give way to the message and the continue button.
        answerLayout.setVisibility(View.GONE);
        timerLayout.setVisibility(View.GONE);
        resultMessage.setVisibility(View.VISIBLE);
        continueButton.setVisibility(View.VISIBLE);
    }
}
