/*
 * Shows the result of a chance award. It reads a ChanceSummaryResponse from the launching intent
 * and first shows the daily, weekly and monthly totals last stored in UserPreferences. It then
 * counts each total up to the new value from the response, stores the new values and fills the
 * prize lines for each period. The order inside updateView matters, because the animation reads
 * the old totals back out of the text views that showCurrentChances filled. The bottom button
 * leads to CampaignActivity while chances remain and to GoodnessStoriesActivity otherwise, and the
 * home icon and the back key always go there.
 */
package com.norreza.ui.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.norreza.R;
import com.norreza.campaign.UserPreferences;
import com.norreza.data.responses.ChanceSummaryResponse;
import com.norreza.data.responses.PushInfo;
import com.norreza.ui.components.SKTextView;
import com.norreza.utils.AppLogger;
import com.norreza.utils.FontUtils;
import com.norreza.utils.SoundManager;
import com.norreza.utils.StringUtility;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChancesSummaryActivity extends BaseActivity {

    private static final String TAG = "ChancesSummaryActivity";

    LinearLayout dailyChancesLayout;
    LinearLayout weeklyChancesLayout;
    LinearLayout monthlyChancesLayout;
    SKTextView dailyChancesText;
    SKTextView weeklyChancesText;
    SKTextView monthlyChancesText;
    LinearLayout campaignNextContainer;
    SKTextView nextText;
    SKTextView chancesLeftText;
    LinearLayout todayContainer;
    LinearLayout weeklyContainer;
    LinearLayout monthlyContainer;
    SKTextView prizesDailyText;
    SKTextView prizesWeeklyText;
    SKTextView prizesMonthlyText;
    SKTextView awesomeText;
    ImageView homeIcon;

    /**
     * Remaining chances, copied from the response in updateView. Zero or below makes the button
     * read done and send the user to the goodness stories screen instead of another campaign
     * round.
     */
    int chancesLeft;

    @Override
    public int getLayoutId() {
        return R.layout.activity_chances_summary;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        dailyChancesLayout = (LinearLayout) findViewById(R.id.daily_chances_layout);
        weeklyChancesLayout = (LinearLayout) findViewById(R.id.weekly_chances_layout);
        monthlyChancesLayout = (LinearLayout) findViewById(R.id.monthly_chances_layout);
        dailyChancesText = (SKTextView) findViewById(R.id.daily_chances);
        weeklyChancesText = (SKTextView) findViewById(R.id.weekly_chances);
        monthlyChancesText = (SKTextView) findViewById(R.id.monthly_chances);
        campaignNextContainer = (LinearLayout) findViewById(R.id.campaign_next_container);
        nextText = (SKTextView) findViewById(R.id.next_text);
        chancesLeftText = (SKTextView) findViewById(R.id.chances_left_text);
        todayContainer = (LinearLayout) findViewById(R.id.today_container);
        weeklyContainer = (LinearLayout) findViewById(R.id.weekly_container);
        monthlyContainer = (LinearLayout) findViewById(R.id.monthly_container);
        prizesDailyText = (SKTextView) findViewById(R.id.prizes_daily);
        prizesWeeklyText = (SKTextView) findViewById(R.id.prizes_weekly);
        prizesMonthlyText = (SKTextView) findViewById(R.id.prizes_monthly);
        awesomeText = (SKTextView) findViewById(R.id.awesome_text);
        homeIcon = (ImageView) findViewById(R.id.home);
    }

    @Override
    public void updateView() {
        AppLogger.log(TAG, "updateView");
        applyFonts();
        // The launching intent must carry a ChanceSummaryResponse with a non-null result under
        // EXTRA_CHANCES_SUMMARY, since the bundle, the extra and its result are all dereferenced
        // without checks.
        Bundle bundle = getIntent().getExtras();
        ChanceSummaryResponse chanceSummaryResponse = (ChanceSummaryResponse) bundle.get("EXTRA_CHANCES_SUMMARY");
        chancesLeft = chanceSummaryResponse.result.chancesLeft;
        // Must run before updateChances, which takes each old total from the text view this call
        // fills; swapped, the count would start from whatever the layout held.
        showCurrentChances();
        updateChances(chanceSummaryResponse);
        showPrizes(chanceSummaryResponse);
        updateNextButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are set again on every resume. Setting a click listener also makes an Android
        // view clickable again, which undoes the setClickable(false) done when a button was
        // tapped.
        bindClickListeners();
    }

    private void bindClickListeners(){
        campaignNextContainer.setOnClickListener( v -> onNextClicked(v));
        homeIcon.setOnClickListener( v -> onHomeClicked(v));
    }

    private void onNextClicked(View view){
        // Clickability is turned off at once so a second quick tap cannot start the navigation
        // twice.
        campaignNextContainer.setClickable(false);
        openNextScreen();
    }

    private void onHomeClicked(View view){
        homeIcon.setClickable(false);
        openGoodnessStories();
    }

    private void openNextScreen() {
        // Example: with chancesLeft 0 or -1 this goes to the goodness stories screen and closes
        // this one, while with chancesLeft 2 it opens CampaignActivity through navigateForward.
        if(chancesLeft <= 0) {
            openGoodnessStories();
        } else {
            navigateForward(new Intent(this, CampaignActivity.class));
        }
    }

    /**
     * Shows current chances in text view
     */
    private void showCurrentChances() {
        UserPreferences userPreferences = new UserPreferences(this);
        String currentDailyChances = userPreferences.getDailyChances();
        String currentWeeklyChances = userPreferences.getWeeklyChances();
        String currentMonthlyChances = userPreferences.getMonthlyChances();
        AppLogger.log(TAG, "currentDailyChances " + currentDailyChances);
        AppLogger.log(TAG, "currentWeeklyChances " + currentWeeklyChances);
        AppLogger.log(TAG, "currentMonthlyChances " + currentMonthlyChances);

        // Stored totals are strings. A missing or empty one shows as "0", so the first award
        // counts up from zero.
        if(StringUtility.isNullOrEmptyString(currentDailyChances)) {
            currentDailyChances = "0";
        }

        if(StringUtility.isNullOrEmptyString(currentWeeklyChances)) {
            currentWeeklyChances = "0";
        }

        if(StringUtility.isNullOrEmptyString(currentMonthlyChances)) {
            currentMonthlyChances = "0";
        }

        dailyChancesText.setText(currentDailyChances);
        weeklyChancesText.setText(currentWeeklyChances);
        monthlyChancesText.setText(currentMonthlyChances);
    }

    /**
     * Updates chances in UI and persists it
     * Also plays sound
     *
     * @param chanceSummaryResponse The response data
     */
    private void updateChances(ChanceSummaryResponse chanceSummaryResponse) {
        AppLogger.log(TAG, "chanceSummaryResponse.status" + chanceSummaryResponse.getStatus());
        // The sound plays before the status check, so it is heard even when the response reports
        // failure.
        SoundManager.getInstance().play(getApplicationContext(), R.raw.chances, false, SoundManager.volumeFor(90));
        if(chanceSummaryResponse.getStatus()){
            String updatedDailyChances = chanceSummaryResponse.result.dailyChances;
            String updatedWeeklyChances = chanceSummaryResponse.result.weeklyChances;
            String updatedMonthlyChances = chanceSummaryResponse.result.monthlyChances;
            AppLogger.log(TAG, "updatedDailyChances " + updatedDailyChances);
            AppLogger.log(TAG, "updatedWeeklyChances " + updatedWeeklyChances);
            AppLogger.log(TAG, "updatedMonthlyChances " + updatedMonthlyChances);

            // Only periods with a value in the response are made visible and animated. An empty
            // value leaves that row as the layout declares it.
            if(!StringUtility.isNullOrEmptyString(updatedDailyChances)) {
                dailyChancesLayout.setVisibility(View.VISIBLE);
                animateChances(dailyChancesText, dailyChancesText.getText().toString(), updatedDailyChances);
            }

            if(!StringUtility.isNullOrEmptyString(updatedWeeklyChances)) {
                weeklyChancesLayout.setVisibility(View.VISIBLE);
                animateChances(weeklyChancesText, weeklyChancesText.getText().toString(), updatedWeeklyChances);
            }

            if(!StringUtility.isNullOrEmptyString(updatedMonthlyChances)) {
                monthlyChancesLayout.setVisibility(View.VISIBLE);
                animateChances(monthlyChancesText, monthlyChancesText.getText().toString(), updatedMonthlyChances);
            }
            // All three response values are passed on as they came, empty ones included, and only
            // after the old totals were read from the screen.
            saveChances(updatedDailyChances, updatedWeeklyChances, updatedMonthlyChances);
        }
    }

    private void saveChances(String updatedDailyChances, String updatedWeeklyChances, String updatedMonthlyChances) {
        UserPreferences userPreferences = new UserPreferences(this);
        userPreferences.setDailyChances(updatedDailyChances);
        userPreferences.setWeeklyChances(updatedWeeklyChances);
        userPreferences.setMonthlyChances(updatedMonthlyChances);
    }

    /**
     * Example: if the view shows "3" and the response says "5", animateCounter runs from 3 to 5,
     * while a response of "2" or "3" just sets the text to that number. Text that is not a whole
     * number throws inside the try; the error is logged to Crashlytics and the view keeps its old
     * text.
     */
    private void animateChances(TextView textView, String previousChanceStr, String currentChanceStr) {
        try {
            AppLogger.log(TAG, "callForAnim");
            int previousNumber = Integer.parseInt(previousChanceStr);
            int currentNumber = Integer.parseInt(currentChanceStr);
            if(previousNumber < currentNumber) {
                animateCounter(textView, previousNumber, currentNumber);
            } else {
                textView.setText(String.valueOf(currentNumber));
            }
        } catch (Exception e){
            Crashlytics.log("Error while update chances " + e.getMessage());
        }

    }

    private void showPrizes(ChanceSummaryResponse chanceSummaryResponse) {

        // A false status shows no prize lines, so every prize container stays as the layout
        // declares it.
        if(!chanceSummaryResponse.getStatus()){
            return;
        }

        Resources resources = getResources();
        String dailyPrizeNum = chanceSummaryResponse.result.dailyPrizeNum;
        String weeklyPrizeNum = chanceSummaryResponse.result.weeklyPrizeNum;
        String monthlyPrizeNum = chanceSummaryResponse.result.monthlyPrizeNum;

        // Each prize count must be a decimal integer string, because Integer.valueOf parses it to
        // pick the plural form for the current locale.
        if(!StringUtility.isNullOrEmptyString(dailyPrizeNum)){
            String stringWithPrize = StringUtility.getPrizeWithFormat(this, chanceSummaryResponse.result.dailyPrizeAmount);
            // Every ".00" in the formatted amount is removed, so "100.00" becomes "100" while
            // "100.50" stays as it is.
            final String amount = stringWithPrize.replace(".00", "");
            todayContainer.setVisibility(View.VISIBLE);
            int count = Integer.valueOf(dailyPrizeNum).intValue();
            String prizeString = resources.getQuantityString(R.plurals.plural_prizes_string, count);
            prizesDailyText.setText(getString(R.string.prizes_string, dailyPrizeNum, prizeString, amount));
        }

        if(!StringUtility.isNullOrEmptyString(weeklyPrizeNum)){
            // The weekly and monthly lines use the period totals, turned into text by
            // concatenating with an empty string. The daily line uses the single daily prize
            // amount instead.
            String stringWithPrize = StringUtility.getPrizeWithFormat(this, "" + chanceSummaryResponse.result.weeklyPrizeTotal);
            final String amount = stringWithPrize.replace(".00", "");
            weeklyContainer.setVisibility(View.VISIBLE);
            int count = Integer.valueOf(weeklyPrizeNum).intValue();
            String prizeString = resources.getQuantityString(R.plurals.plural_prizes_string, count);
            prizesWeeklyText.setText(getString(R.string.prizes_string, weeklyPrizeNum, prizeString, amount));
        }

        if(!StringUtility.isNullOrEmptyString(monthlyPrizeNum)){
            String stringWithPrize = StringUtility.getPrizeWithFormat(this, "" + chanceSummaryResponse.result.monthlyPrizeTotal);
            final String amount = stringWithPrize.replace(".00", "");
            monthlyContainer.setVisibility(View.VISIBLE);
            int count = Integer.valueOf(monthlyPrizeNum).intValue();
            String prizeString = resources.getQuantityString(R.plurals.plural_prizes_string, count);
            prizesMonthlyText.setText(getString(R.string.prizes_string, monthlyPrizeNum, prizeString, amount));
        }

    }

    /**
     * Updates text(NEXT or DONE) of next button depending on chances left
     *
     */
    private void updateNextButton() {
        if(chancesLeft <= 0){
            chancesLeftText.setVisibility(View.GONE);
            nextText.setText(getString(R.string.done));
        } else {
            chancesLeftText.setVisibility(View.VISIBLE);
            // The count fills the placeholder of the earn_more_chance string; with chancesLeft 3,
            // that text shows 3.
            chancesLeftText.setText(getString(R.string.earn_more_chance, chancesLeft));
            nextText.setText(getString(R.string.NEXT));
        }
    }

    /**
     * Listens to push events
     */
    @Subscribe
    public void onPushEvent(PushInfo pushInfo) {
        // A push of type 2 only resets the button label to NEXT. It does not change chancesLeft,
        // so a tap still goes through openNextScreen's check.
        if(pushInfo.getPushType() == Integer.parseInt("2")) {
            nextText.setText(getString(R.string.NEXT));
        }
        // The event is removed from EventBus's sticky store after handling, whatever its type, so
        // it is not delivered again to later subscribers.
        EventBus.getDefault().removeStickyEvent(pushInfo);
    }

    private void applyFonts() {
        FontUtils.applyCaviarDreams(this, nextText);
        FontUtils.applyPrizeFont(this, awesomeText);
    }

    /**
     * Navigates user to goodness stories activity
     */
    private void openGoodnessStories() {
        Intent intent = new Intent(this, GoodnessStoriesActivity.class);
        // CLEAR_TOP makes Android drop the activities above an existing GoodnessStoriesActivity in
        // the task instead of stacking a new copy on them. The finish call then closes this screen
        // as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        navigateTo(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen; like the home icon, it goes to the goodness
        // stories screen.
        openGoodnessStories();
    }
}
