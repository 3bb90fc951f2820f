/*
 * Runs one timed multiple-choice question screen. bindViews caches the widgets, then loadExtras
 * reads the ad and chance summary from the intent, fills the question and options, wires the
 * listeners and asks the subclass to load chances. An answer reaches the subclass's submitAnswer
 * in one of two ways: the user taps an option within the countdown, or the countdown ends and
 * submits a null answer. Subclasses handle the network result, call retryOnFailure on failure and
 * report through showResult. The continue button leaves for the chance summary screen and closes
 * this one.
 */
package com.norreza.ui.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.crashlytics.android.Crashlytics;
import com.norreza.R;
import com.norreza.data.entities.Advertise;
import com.norreza.data.responses.ChanceSummaryResponse;
import com.norreza.data.responses.Component;
import com.norreza.ui.components.SKButton;
import com.norreza.ui.components.SKTextView;
import com.norreza.utils.StringUtility;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseComponentActivity extends AppCompatActivity {
    /**
     * Number of times an answer may be resubmitted after the first try; retryOnFailure counts it
     * down to zero.
     */
    private static final int FLAG_RETRY = 2;
    protected ListView answerList;
    CountDownTimer countDownTimer;
    Component component;
    SKTextView resultMessage;
    ProgressBar timerProgressBar;
    SKTextView timerText;
    SKTextView questionView;
    SKTextView helperView;
    Advertise advertise;
    ChanceSummaryResponse continueSummary;
    ChanceSummaryResponse chancesSummary;
    ImageView adView;
    RelativeLayout timerLayout;
    RelativeLayout answerLayout;
    SmoothProgressBar componentProgressBar;
    SKButton continueButton;
    int selectedPosition = 0;
    /**
     * Uptime in milliseconds of the last accepted answer tap, compared against in isClickAllowed.
     */
    long lastClickTime = 0;
    /**
     * Static, so the value is shared by every instance of this class and its subclasses and
     * outlives the activity.
     */
    static String lastAnswer;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run after setContentView and before loadExtras or startTimer, since both use the fields
     * set here.
     */
    public void bindViews() {
        answerList = findViewById(R.id.answer_container);
        questionView = findViewById(R.id.question_view);
        helperView = findViewById(R.id.helper_view);
        timerText = findViewById(R.id.toolbar_timer);
        timerLayout = findViewById(R.id.timer_layout);
        timerProgressBar = findViewById(R.id.progressBarToday);
        answerLayout = findViewById(R.id.answer_layout);
        resultMessage = findViewById(R.id.result_message);
        adView = findViewById(R.id.ad_view);
        continueButton = findViewById(R.id.continue_chances);
        questionView.setCustomFont("OpenSans-Semibold.ttf");
        componentProgressBar = findViewById(R.id.component_progress_bar);
    }

    /**
     * Based on the advertise object bind the views accordingly.
     */
    public void loadExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            advertise = (Advertise) bundle.get("EXTRA_COMPONENT_AD");
            chancesSummary = (ChanceSummaryResponse) bundle.get("EXTRA_CHANCES_SUMMARY");
            // Options that are null or empty are skipped, so the list holds zero to four entries;
            // if only option3 is empty, option4 moves up to list position 2.
            component = advertise.getComponent();
            questionView.setText(component.getQuestion());
            List<String> options = new ArrayList<>();
            if (!StringUtility.isNullOrEmptyString(component.getOption1()))
                options.add(component.getOption1());
            if (!StringUtility.isNullOrEmptyString(component.getOption2()))
                options.add(component.getOption2());
            if (!StringUtility.isNullOrEmptyString(component.getOption3()))
                options.add(component.getOption3());
            if (!StringUtility.isNullOrEmptyString(component.getOption4()))
                options.add(component.getOption4());
            // The options are shown before the listeners are bound, so the list has items before
            // taps are handled.
            showOptions(options);
            bindClickListeners(advertise.getId());
            loadChances(advertise.getId());
        }
    }
    /**
     * Starts the answer countdown timer.
     *
     * @param seconds - Time in seconds
     */
    protected void startTimer(final String advertiseId, final int seconds) {
        // The bar counts down from seconds to zero; with seconds = 10 it starts at max 10 and
        // progress 9.
        timerText.setText(String.valueOf(seconds));
        timerProgressBar.setMax(seconds);
        timerProgressBar.setProgress(seconds - 1);
        countDownTimer =
            new CountDownTimer(seconds * 1000, 1000) {
                @Override
                public void onTick(final long millisUntilFinished) {
                    final Long timeInSeconds = millisUntilFinished / 1000;
                    timerText.setText(String.valueOf(timeInSeconds));
                    timerProgressBar.setVisibility(View.VISIBLE);
                    timerProgressBar.bringToFront();
                    timerProgressBar.setProgress((int) millisUntilFinished / 1000);
                    timerProgressBar.invalidate();
                }

                @Override
                public void onFinish() {
                    timerText.setText(String.valueOf(0));
                    timerProgressBar.setProgress(0);
                    // The list is locked first so a tap after time-out cannot also submit an
                    // answer.
                    answerList.setEnabled(false);
                    answerList.setClickable(false);
                    // A null answer is how a time-out reaches the subclass.
                    submitAnswer(advertiseId, null, FLAG_RETRY);
                }
            };
        countDownTimer.start();
    }

    /**
     * Submits the answer to be validated to the API.
     *
     * @param answer - Answer marked by the user, null when the time is up
     */
    protected abstract void submitAnswer(final String advertiseId, final String answer,
                                         final int retry);

    private void handleContinue(final View v) {
        continueClicked(v);
    }

    /**
     * Bind click listeners to the continue button and the answer list.
     */
    private void bindClickListeners(final String advertiseId) {
        continueButton.setOnClickListener(this::handleContinue);
        answerList.setOnItemClickListener((p, v, pos, id) -> onAnswerSelected(advertiseId, p, v, pos, id));
    }

    /**
     * One tap locks the list, stops the timer so onFinish cannot send a second answer, stores the
     * tapped string and submits it. A tap rejected by isClickAllowed is only logged to
     * Crashlytics.
     */
    private void onAnswerSelected(String advertiseId, AdapterView p, View v, int pos, long id) {

        if (isClickAllowed()) {
            p.setClickable(false);
            p.setEnabled(false);
            countDownTimer.cancel();
            selectedPosition = pos;
            lastAnswer = (String) answerList.getItemAtPosition(selectedPosition);
            highlightSelected(v);
            submitAnswer(advertiseId, lastAnswer, FLAG_RETRY);
        } else {
            Crashlytics.log(5, "ComponentActivity", "Component Activity Double Click");
            Crashlytics.logException(new Exception("Double click prevented"));
        }
    }

    /**
     * Highlight selected item on the list
     *
     * @param itemView
     */
    protected abstract void highlightSelected(View itemView);

    /**
     * Shows result message based on the outcome of the component answer.
     *
     * @param outcome
     */
    protected abstract void showResult(Outcome outcome);

    /**
     * Loads the chances summary view
     *
     * @param chancesSummary
     */
    private void openChancesSummary(final ChanceSummaryResponse chancesSummary) {
        Intent intent = new Intent(this, ChancesSummaryActivity.class);
        intent.putExtra("EXTRA_CHANCES_SUMMARY", chancesSummary);
        startActivity(intent);
        // finish removes this screen from the back stack, so back from the summary does not return
        // here.
        finish();
        overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
    }

    /**
     * When continue button is clicked goes to chance summary.
     *
     * @param view
     */
    public void continueClicked(final View view) {
        // Opens whatever continueSummary holds when tapped; this class never assigns it.
        openChancesSummary(continueSummary);
    }

    /**
     * Prevent multiple clicks within one second.
     */
    private boolean isClickAllowed() {
        // A tap is rejected when under 1000 ms have passed since the last accepted one, and a
        // rejected tap does not move the window. With lastClickTime 5000, a tap at 5600 is refused
        // and one at 6200 is accepted and stored.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
            return false;
        lastClickTime = SystemClock.elapsedRealtime();
        return true;

    }

    /**
     * Loads the chances for the given advertise.
     *
     * @param advertiseId
     */
    protected abstract void loadChances(final String advertiseId);

    /**
     * Creates html content from the template and message.
     */
    protected CharSequence formatHtml(final String template, final String message) {
        // The template takes the message through String.format placeholders; with "<b>%s</b>" and
        // "Won" the result is a bold Won.
        final String modHtml = String.format(template, message);
        // From API 24 the flag-taking fromHtml is used; older devices fall back to the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(modHtml, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(modHtml);
        }
    }

    protected CharSequence formatHtml(final String template, final String message,
                                      final String line) {
        // Same as the two-argument form, with line filling the second placeholder.
        final String modHtml = String.format(template, message, line);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(modHtml, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(modHtml);
        }
    }

    /**
     * @param options
     */
    protected abstract void showOptions(List<String> options);

    /**
     * Empty body, so the back button does nothing while a question is on screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * When a subclass passes back the retry value it received, FLAG_RETRY 2 gives submits with 1
     * and then 0, and a third failure shows NETWORK_FAILURE.
     */
    protected void retryOnFailure(final String advertiseId, final String answer, final int retry) {
        if (retry > 0) {
            submitAnswer(advertiseId, answer, retry - 1);
            return;
        }
        else showResult(Outcome.NETWORK_FAILURE);
    }

    protected enum Outcome {TRUE, CORRECT, INCORRECT, TIME_UP, NETWORK_FAILURE, UNEXPECTED}

    /**
     * Needs advertise from loadExtras. If the first request's onError fires, the same media
     * file is requested again without NetworkPolicy.OFFLINE and with norreza_brand_component as
     * its error image. If that onError fires too, only a Crashlytics error is logged.
     */
    public void loadAdImage() {
        // The first try reads only from Picasso's local cache, so a cached image shows without a
        // network request.
        Picasso.with(this)
                .load(advertise.getMediaFile())
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(adView, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        Picasso.with(BaseComponentActivity.this)
                                .load(advertise.getMediaFile())
                                .error(R.drawable.norreza_brand_component)
                                .into(adView, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {
                                        Crashlytics.log(Log.ERROR, "Picasso", "Online Could not fetch image");
                                    }
                                });
                    }
                });

    }

    /**
     * Both helpers ignore a null bar instead of failing.
     */
    public void showProgressBar(SmoothProgressBar smoothProgressBar) {
        if (smoothProgressBar != null) {
            smoothProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressBar(SmoothProgressBar smoothProgressBar) {
        if (smoothProgressBar != null) {
            smoothProgressBar.setVisibility(View.GONE);
        }
    }
}
