/*
 * Runs one survey question: it shows the question and its options, sends the chosen answer through
 * AdService while a countdown runs, and reacts to the reply or error that comes back. Replies and
 * errors may arrive off the main thread, so onSurveyResponse and onSurveyError pass them to the UI
 * thread. There each one stops the countdown and picks a SurveyAlert. handleAlert turns that alert
 * into either the success view, which draws a bar chart of the returned per-option values, or a
 * failure message that schedules the screen to finish. The request id and timeout are kept so that
 * a network error can resend the same request.
 */
package com.norreza.ui.activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.norreza.R;
import com.norreza.data.providers.AdService;
import com.norreza.data.responses.ChanceSummaryResponse;
import com.norreza.ui.adapters.SurveyOptionAdapter;
import com.norreza.ui.components.BarValueRenderer;
import com.norreza.ui.components.SKButton;
import com.norreza.ui.components.SKTextView;
import com.norreza.utils.SoundManager;
import com.norreza.utils.StringUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SurveyActivity extends BaseSurveyActivity {

    private static final String TAG = "SurveyActivity";
    SurveyOptionAdapter optionAdapter;
    RelativeLayout chartContainer;
    SKTextView toolbarTitle;
    RelativeLayout chartLayout;

    BarChart chart;
    TextView questionText;


    /**
     * Timeout and request id from the last requestSurvey call, stored so that handleError can pass
     * them to retrySurvey after a network failure.
     */
    private int timeoutSeconds;
    private String questionRequest;

    /**
     * Runs on the UI thread via onSurveyResponse. Only a status whose string form equals "TRUE",
     * in any case, shows the result; any other status shows the unexpected-error message.
     */
    private void handleSummaryResponse(final ChanceSummaryResponse response) {
        // The countdown started in requestSurvey is stopped before any result is shown, and
        // response is stored before handleAlert because the chart code reads the option values
        // from it.
        stopCountdown(timerId);
        this.response = response;
        final String responseStatus = String.valueOf(this.response.getStatus());
        if (responseStatus.equalsIgnoreCase("TRUE")) {
            handleAlert(SurveyAlert.TRUE);
        } else {
            handleAlert(SurveyAlert.UNEXPECTED);
        }
    }

    /**
     * Only the exact, case-sensitive message "NETWORK_ERROR" triggers a retry; any other message
     * shows the unexpected-error view. The message is logged to Crashlytics in both cases.
     */
    private void handleError(final String message) {
        stopCountdown(timerId);
        Crashlytics.log(message);
        // a network failure retries the same survey request
        if ("NETWORK_ERROR".equals(message)) {
            // Resends using the stored request id and timeout plus the current selectedOption, so
            // requestSurvey must have run earlier for these fields to hold values.
            retrySurvey(questionRequest, selectedOption, timeoutSeconds);
        } else {
            handleAlert(SurveyAlert.UNEXPECTED);
        }
    }

    /**
     * Success view: plays the correct sound at volumeFor(50), puts the win message with the
     * question's chance count into resultText, hides the question controls, and reveals the chart
     * container before setupChart fills it.
     */
    private void showCorrectAnswer() {
        final SoundManager soundManager = SoundManager.getInstance();
        soundManager.play(getApplicationContext(), R.raw.correct, false, SoundManager.volumeFor(50));
        resultText.setBackgroundResource(R.drawable.border_success);
        String completeMsg = getString(R.string.survey_correct_answer);
        final String formattedMessage = formatChanceMessage(completeMsg, surveyQuestion.getChances());
        resultText.setText(formattedMessage);
        hideOptionViews();
        incorrectLayout.setVisibility(View.GONE);
        chartContainer.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.VISIBLE);
        setupChart();
    }

    /**
     * Shared by the success and failure views to remove the toolbar title, the option list and the
     * list's header and footer.
     */
    private void hideOptionViews() {
        optionHeader.setVisibility(View.GONE);
        optionFooter.setVisibility(View.GONE);
        toolbarTitle.setVisibility(View.GONE);
        optionList.setVisibility(View.GONE);
    }

    /**
     * Failure view for every alert except TRUE: resets response to defaultResponse, shows the
     * given message on the failure border, hides the chart and schedules the activity to finish.
     */
    protected void showFailureMessage(final int resId) {
        stopCountdown(timerId);
        response = defaultResponse;
        final SoundManager soundManager = SoundManager.getInstance();
        soundManager.play(getApplicationContext(), R.raw.incorrect, false, SoundManager.volumeFor(50));
        resultText.setBackgroundResource(R.drawable.border_failure);
        resultText.setText(resId);
        hideOptionViews();
        resultLayout.setVisibility(View.VISIBLE);
        incorrectLayout.setVisibility(View.VISIBLE);
        chartContainer.setVisibility(View.GONE);
        scheduleFinish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        // bindViews must run before displayQuestion, which writes into questionText.
        bindViews();
        displayQuestion();
    }

    @Override
    public void bindViews() {
        // The base class binds its views first; the chart and graph question views are added on
        // top of those.
        super.bindViews();
        this.chart = findViewById(R.id.my_chart_view);
        this.chartContainer = findViewById(R.id.chart_container);
        this.toolbarTitle = findViewById(R.id.toolbar_title);
        this.chartLayout = findViewById(R.id.chart_relative_layout);
        this.questionText = findViewById(R.id.graph_question);
    }

    @Override
    public void displayQuestion(){
        super.displayQuestion();
        this.questionText.setText(surveyQuestion.getQuestion());
    }

    @Override
    protected void setOptionAdapter(List<String> options) {
        // Each option string becomes one row of SurveyOptionAdapter in optionList.
        Log.i(TAG, "setComponentOptionAdapter");
        optionAdapter = new SurveyOptionAdapter(this, options);
        optionList.setAdapter(optionAdapter);
    }

    @Override
    protected void startTimer(String tag) {
        // The timeout is read from the question and parsed with Integer.parseInt, so a non-integer
        // value throws NumberFormatException; the timeout argument of requestSurvey is not used
        // here.
        super.startCountdown(tag,Integer.parseInt(surveyQuestion.getTimeout()));
    }

    @Override
    protected void highlightOption(View v) {
        // v must contain a survey_answer_option button; that button is recolored to mark the
        // selection.
        final SKButton surveyOption = v.findViewById(R.id.survey_answer_option);
        surveyOption.setBackgroundColor(ContextCompat.getColor(this, R.color.quiz_selection));
    }

    public void onSurveyResponse(final ChanceSummaryResponse summaryResponse) {
        // Posted to the UI thread because handling the reply changes views.
        runOnUiThread(() -> handleSummaryResponse(summaryResponse));
    }

    @Override
    protected void requestSurvey(String requestId, String resID, int timeout) {
        // The id and timeout are stored before submitting so a later network error can retry; the
        // reply comes back through onSurveyResponse or onSurveyError.
        questionRequest = requestId;
        timeoutSeconds = timeout;
        startTimer(timerId);
        Crashlytics.log(Log.DEBUG, TAG, "Calling survey service");
        AdService.submitSurvey(this, requestId, resID);
    }

    public void onSurveyError(final String message) {
        runOnUiThread(() -> handleError(message));
    }

    @Override
    protected void handleAlert(final SurveyAlert surveyAlert) {
        // TIME_UP, NETWORK_FAILURE and UNEXPECTED all lead to the same failure view and differ
        // only in the message shown.
        switch (surveyAlert) {
            case TRUE:
                showCorrectAnswer();
                // Starts a further 3000 ms vertical animation once showCorrectAnswer has given the
                // chart its data.
                chart.animateY(3000);
                break;
            case TIME_UP:
                showFailureMessage(R.string.survey_time_up);
                break;
            case NETWORK_FAILURE:
                showFailureMessage(R.string.survey_network_issue);
                break;
            case UNEXPECTED:
                showFailureMessage(R.string.survey_unexpected_error);
                break;
            default:
                // Reached only for an alert value not listed above; it is logged and the screen is
                // left unchanged.
                Crashlytics.log(Log.ERROR, TAG, "unknown survey alert type ");
        }
    }

    /**
     * Applies fixed chart styling (20 extra bottom offset, no shadows, description, legend, grid
     * or touch) and installs BarValueRenderer before setupChartData adds the data.
     */
    private void setupChart() {
        chart.setExtraOffsets(0, 0, 0, 20);
        chart.setDrawBarShadow(false);
        // Values are drawn inside the bars, which is why createDataSet gives them white text.
        chart.setDrawValueAboveBar(false);

        chart.getDescription().setEnabled(false);

        chart.setDrawGridBackground(false);

        Legend l = chart.getLegend();
        l.setEnabled(false);
        chart.setTouchEnabled(false);
        BarValueRenderer renderer = new BarValueRenderer(chart, chart.getAnimator( ),
                chart.getViewPortHandler());
        chart.setRenderer(renderer);
        setupChartData();
    }

    private void setupChartData(){
        // Vote counts come from the reply and labels from the question, and both skip empty
        // options in the order 1 to 4. Bar i therefore matches label i only when both sides have
        // the same non-empty options. The label count sets how many bars are built.
        final List<Integer> voteCounts = getVoteCounts( );
        final List<String> labels = copyLabels();
        final BarDataSet set = createDataSet(voteCounts, labels.size());
        final BarData data = new BarData(set);
        chart.setData(data);
        chart.setFitBars(true);
        // Each bar fills 0.8 of the one-unit slot between x positions, leaving a 0.2 gap between
        // bars.
        data.setBarWidth(0.8f);
        updateChart(labels);
    }

    private void updateChart(List<String> labels){
        configureYAxis();
        configureXAxis(labels);
        chart.animateXY(1000, 1000);
        chart.invalidate();
    }

    private void configureXAxis(final List<String> labels){
        final XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(12f);
        xAxis.setTextColor(Color.BLUE);
        // One label per bar. IndexAxisValueFormatter maps x index i to labels.get(i), so x = 2
        // shows the third kept option's label.
        xAxis.setLabelCount(labels.size());
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
    }

    private void configureYAxis(){
        final YAxis yLeft = chart.getAxisLeft();
        // The hidden left axis still sets the bar scale, and its minimum is 0.1 rather than 0.
        yLeft.setAxisMinimum(0.1f);
        yLeft.setEnabled(false);
        final YAxis yRight = chart.getAxisRight();
        yRight.setEnabled(false);
    }

    /**
     * Builds one entry per label, with x set to the index and y to the rounded vote value;
     * voteList must hold at least listSize entries, or get(i) throws.
     */
    private BarDataSet createDataSet(final List<Integer> voteList, final int listSize){
        final ArrayList<BarEntry> yVals = new ArrayList<>();
        for (int i = 0; i < listSize; i++) {
            yVals.add(new BarEntry(i, voteList.get(i)));
        }
        final BarDataSet set = new BarDataSet(yVals, "");
        // Loads the bold font from the app's assets on every call.
        final Typeface typeFace = Typeface.createFromAsset(getAssets(), "OpenSans-Bold.ttf");
        set.setValueTypeface(typeFace);
        set.setValueTextColor(Color.WHITE);
        // Whole-number format with grouping: a value of 1234.4 shows as 1,234, followed by the
        // percent sign that PercentFormatter adds.
        set.setValueFormatter(new PercentFormatter(new DecimalFormat("###,###,##0")));
        set.setValueTextSize(10);
        set.setDrawValues(true);
        set.setColors(createBarColors(listSize));
        return set;
    }

    /**
     * Reads options 1 to 4 from the reply's survey result, skips null or empty ones and rounds the
     * rest with Math.round, so "42.6" becomes 43 and "42.5" also becomes 43. A value that is not a
     * number makes Float.parseFloat throw.
     */
    private List<Integer> getVoteCounts(){
        final List<Integer> voteCounts = new ArrayList<>();
        final String option1 = response.result.survey.getOption1();
        if (!StringUtility.isNullOrEmptyString(option1)) {
            voteCounts.add(Math.round(Float.parseFloat(option1)));
        }
        final String option2 = response.result.survey.getOption2();
        if (!StringUtility.isNullOrEmptyString(option2)) {
            voteCounts.add(Math.round(Float.parseFloat(option2)));
        }
        final String option3 = response.result.survey.getOption3();
        if (!StringUtility.isNullOrEmptyString(option3)) {
            voteCounts.add(Math.round(Float.parseFloat(option3)));
        }
        final String option4 = response.result.survey.getOption4();
        if (!StringUtility.isNullOrEmptyString(option4)) {
            voteCounts.add(Math.round(Float.parseFloat(option4)));
        }
        return voteCounts;
    }

    /**
     * Collects the question's non-empty options 1 to 4 in that order, each one shortened by
     * truncateLabel.
     */
    private List<String> getOptionLabels(){
        final List<String> optionList = new ArrayList<>();
        final String option1 = surveyQuestion.getOption1();
        final String option2 = surveyQuestion.getOption2();
        final String option3 = surveyQuestion.getOption3();
        final String option4 = surveyQuestion.getOption4();
        if (!StringUtility.isNullOrEmptyString(option1)) {
            optionList.add(truncateLabel(option1));
        }
        if (!StringUtility.isNullOrEmptyString(option2)) {
            optionList.add(truncateLabel(option2));
        }
        if (!StringUtility.isNullOrEmptyString(option3)) {
            optionList.add(truncateLabel(option3));
        }
        if (!StringUtility.isNullOrEmptyString(option4)) {
            optionList.add(truncateLabel(option4));
        }
        return optionList;
    }

    private List<String> copyLabels(){
        // Returns a separate list holding getOptionLabels' entries in the same order.
        final List<String> labelsCopy = new ArrayList<>();
        final List<String> labels = getOptionLabels();
        for(int i = 0, limit = labels.size(); i < limit; i++){
            labelsCopy.add(labels.get(i));
        }
        return labelsCopy;
    }

    private List<Integer> createBarColors(final int barCount) {
        // The bar at correctOptionIndex is dark blue and every other bar turquoise; if that index
        // lies outside 0..barCount-1, all bars are turquoise.
        final List<Integer> colors = new ArrayList<>();
        for(int i=0;i<barCount;i++){
            if(i==correctOptionIndex)
                colors.add(getResources().getColor(R.color.trend_color_dark_blue));
            else
                colors.add(getResources().getColor(R.color.trend_color_turquoise));
        }
        return colors;
    }

    private String truncateLabel(final String label){
        // Labels of up to 12 characters are kept as they are. Longer ones keep their first 11
        // characters plus "..", so "Strongly agree!" (15 characters) becomes "Strongly ag..", and
        // any shortened label is 13 characters long.
        final String modifiedLabel;
        if(label.length() > 12)
            modifiedLabel=label.substring(0,11)+"..";
        else
            modifiedLabel=label;

        return modifiedLabel;
    }
}
