/*
 * Shows a randomly served ad and then offers the user an opt-out choice and, when allowed, an
 * opt-in choice. A new screen asks AdService for an ad, which arrives through onAdReceived. A
 * media controller made for the ad's media type prepares it, and onMediaPrepared builds both
 * CampaignAction objects, starts optional background music and a countdown, and starts playback. A
 * tap on an option locks both options, shows progress and runs that action, and onOptInResponse
 * and onOptOutResponse log analytics before handing the summary back to the same action. The
 * advertise, mediaHandler and campaign fields are shared by all these steps, so most methods
 * expect showAd and onMediaPrepared to have run first.
 */
package com.norreza.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norreza.R;
import com.norreza.NorrezaApplication;
import com.norreza.campaign.UserPreferences;
import com.norreza.factory.MediaControllerFactory;
import com.norreza.factory.MediaPlayerFactory;
import com.norreza.data.types.CampaignType;
import com.norreza.data.types.MediaType;
import com.norreza.data.entities.Advertise;
import com.norreza.data.providers.AdService;
import com.norreza.data.responses.ChanceSummaryResponse;
import com.norreza.interfaces.CampaignListener;
import com.norreza.interfaces.MediaRetryListener;
import com.norreza.ui.components.SKTextView;
import com.norreza.utils.AppEnums;
import com.norreza.utils.EventBus2;
import com.norreza.utils.PreferenceUtility;
import com.norreza.utils.SoundManager;
import com.norreza.utils.ViewAnimator;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.Timer;
import java.util.TimerTask;

public class CampaignActivity extends BaseActivity implements CampaignListener {

    private ImageView volumeButton, zoomButton;
    private LinearLayout optionsContainer, optOutContainer, optInContainer;
    private SKTextView chooseOptionTextView, chanceOptOut, optOutTextView, chanceOptIn, optInTextView;
    private ImageView optInIcon, optOutIcon;

    private Advertise advertise;

    /**
     * wasPaused lets onResume resume sound only after onPause. musicWasOn records whether losing
     * focus actually paused music. isFullscreen sets which way zoom toggles. mediaUpdatePending
     * makes each onResume repeat the media update request.
     */
    private boolean wasPaused, musicWasOn, isFullscreen, mediaUpdatePending;
    private SoundManager soundManager;

    private MediaPlayerFactory mediaPlayerFactory;
    private MediaControllerFactory mediaControllerFactory;
    private SmoothProgressBar progressBar, loadingBar;
    private BaseActivity2 mediaHandler;
    private ImageView smallImage;
    private Drawable thumbnail;
    /**
     * Both are built by mediaPlayerFactory in loadChances, and either may be null when the factory
     * returns none.
     */
    private CampaignAction optInCampaign, optOutCampaign;

    //region Initialization

    public CampaignActivity() {
        // Created at construction so initViews can rebuild the media controller from saved state
        // before any ad is loaded.
        mediaPlayerFactory = new MediaPlayerFactory();
        mediaControllerFactory = new MediaControllerFactory();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        volumeButton = findViewById(R.id.volume);
        zoomButton = findViewById(R.id.zoom);
        optionsContainer = findViewById(R.id.campaign_options_container);
        chooseOptionTextView = findViewById(R.id.choose_option_textview);
        smallImage = findViewById(R.id.campaign_small_image);

        optOutContainer = findViewById(R.id.optOut_container);
        chanceOptOut = findViewById(R.id.chance_optOut);
        optOutTextView = findViewById(R.id.optOut_textView);
        optOutIcon = findViewById(R.id.optOut_Icon);

        optInContainer = findViewById(R.id.optIn_container);
        chanceOptIn = findViewById(R.id.chance_optIn);
        optInTextView = findViewById(R.id.optIn_textView);
        optInIcon = findViewById(R.id.optIn_icon);

        progressBar = findViewById(R.id.progress_bar);
        loadingBar = findViewById(R.id.loading_bar);

        // On recreation the int saved by onSaveInstanceState is turned back into its string form
        // for fromValue, so a saved 2 becomes "2". The new controller then reloads its own saved
        // state.
        if (savedInstanceState != null) {
            MediaType mediaType = MediaType.fromValue(String.valueOf(savedInstanceState.getInt("MediaType")));
            mediaHandler = mediaControllerFactory.create(mediaType, this);
            mediaHandler.restoreState(savedInstanceState);
        }

        soundManager = SoundManager.getInstance();

        setupClickListeners();
        getUiOptions();
        // A recreated screen keeps its restored media; a new one asks for an ad to show.
        if (savedInstanceState == null) {
            onChancesViewed();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_campaign;
    }

    public void onChancesViewed() {
        // Cancels every notification this app has posted, asks for a random ad and records that
        // the chances screen was viewed.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        startRandomAdService();

        PreferenceUtility.putBoolean(this, "CHANCES_VIEWED", true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sound resumes only when media exists and after a real onPause. Clearing the flag stops a
        // second onResume from resuming it again.
        if (mediaHandler != null) {
            mediaHandler.resume();
            if (wasPaused) {
                if (soundManager != null) {
                    soundManager.resume();
                }
                wasPaused = false;
            }
        }

        // While a media update is pending, each return to the screen asks for it again.
        if (mediaUpdatePending) {
            requestMediaUpdate();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set before pausing so the next onResume knows the lifecycle paused the sound manager.
        wasPaused = true;
        if (mediaHandler != null) {
            mediaHandler.pause();
        }
        if (soundManager != null) {
            soundManager.pause();
        }
    }

    //endregion

    //region On Click

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes pause and resume only the background music through the sound manager, not
        // the media controller.
        if (hasFocus) {
            onFocusGained();
        } else {
            onFocusLost();
        }
    }

    private void setupClickListeners() {
        optOutContainer.setOnClickListener(v -> onOptOutClicked(v));
        optInContainer.setOnClickListener(v -> onOptInClicked(v));
    }

    /**
     * Both options are disabled first so a second tap cannot start another action while this one
     * runs.
     */
    public void onOptOutClicked(View v) {
        disableOptions();
        highlightOptOut();
        dimOptIn();
        showProgress();
        optOutCampaign.execute();
    }

    public void onOptInClicked(View v) {
        // The null check covers taps when no opt-in action was built for this ad.
        if (optInCampaign != null) {
            disableOptions();
            highlightOptIn();
            dimOptOut();
            showProgress();
            markOfferBadgeSeen();
            optInCampaign.execute();
        }
    }

    private void markOfferBadgeSeen() {
        CampaignType campaignType = CampaignType.fromValue(advertise.getCampaignType());
        // Only the SAVE_COUPON type sets the offer badge flag, and other types leave it as it was.
        if (campaignType.equals(CampaignType.SAVE_COUPON)) {
            PreferenceUtility.putBoolean(this, "OFFER_BADGE_VAL", true);
        }
    }

    public void resetOptionsState() {
        enableOptions();
        progressBar.progressiveStop();
        progressBar.setVisibility(View.GONE);

        optOutContainer.setBackgroundColor(ContextCompat.getColor(CampaignActivity.this, R.color.white));
        optInContainer.setBackgroundColor(ContextCompat.getColor(CampaignActivity.this, R.color.white));

        optOutTextView.setTextColor(ContextCompat.getColor(CampaignActivity.this, R.color.black));
        chanceOptOut.setTextColor(ContextCompat.getColor(CampaignActivity.this, R.color.black));
        optInTextView.setTextColor(ContextCompat.getColor(CampaignActivity.this, R.color.black));
        chanceOptIn.setTextColor(ContextCompat.getColor(CampaignActivity.this, R.color.black));

        // Runs after the generic white reset, so the highlighted opt-in keeps its mustard
        // background. With no opt-in campaign loaded there is nothing to highlight.
        if (optInCampaign != null && optInCampaign.isHighlighted()) {
            optInContainer.setBackground(ContextCompat.getDrawable(CampaignActivity.this, R.color.trend_color_mustard));
        }
    }

    private void showProgress() {
        progressBar.progressiveStop();
        progressBar.setVisibility(View.VISIBLE);
        progressBar.progressiveStart();
    }

    private void highlightOptOut() {
        optOutContainer.setBackgroundColor(ContextCompat.getColor(CampaignActivity.this, R.color.trend_color_light_yellow));
    }

    private void dimOptIn() {
        optInContainer.setBackgroundColor(ContextCompat.getColor(CampaignActivity.this, R.color.GrayLight));
        optInTextView.setTextColor(ContextCompat.getColor(CampaignActivity.this, R.color.app_text_grey_color));
        chanceOptIn.setTextColor(ContextCompat.getColor(CampaignActivity.this, R.color.app_text_grey_color));
    }

    private void highlightOptIn() {
        optInContainer.setBackgroundColor(ContextCompat.getColor(CampaignActivity.this, R.color.trend_color_light_yellow));
    }

    private void dimOptOut() {
        optOutContainer.setBackgroundColor(ContextCompat.getColor(CampaignActivity.this, R.color.GrayLight));
        optOutTextView.setTextColor(ContextCompat.getColor(CampaignActivity.this, R.color.app_text_grey_color));
        chanceOptOut.setTextColor(ContextCompat.getColor(CampaignActivity.this, R.color.app_text_grey_color));
    }

    //endregion

    public void openGoodnessStories() {
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing GoodnessStoriesActivity in the task forward
        // and finishes the activities above it, so no second copy is stacked.
        hideLoader(loadingBar);
        Intent intent = new Intent(this, GoodnessStoriesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        openActivity(intent);
    }

    private void incrementAdWatchCount() {
        // Counting runs only while SHOULD_SET_PREFERENCES is true, which is its default. The count
        // reads as 1 when nothing is stored, so the first call stores 2. Values climb by one up to
        // 5 and stop there: a stored 4 becomes 5, and a stored 5 is left as is.
        boolean shouldSetPreferences = PreferenceUtility.getBoolean(this, "SHOULD_SET_PREFERENCES", true);
        if (shouldSetPreferences) {
            int adWatchCount = getAdWatchCount();
            if (adWatchCount < 5) {
                PreferenceUtility.putInt(this, "AD_WATCH_COUNT", adWatchCount + 1);
            } else if (adWatchCount == 5) {
                PreferenceUtility.putBoolean(this, "SHOULD_SET_PREFERENCES", true);
            }
        }
    }

    //region Next Action Option Impl

    public void onOptInResponse(ChanceSummaryResponse chanceSummary) {
        // Counts the watched ad and logs a CAMPAIGN_RESPONSE event tagged with the opt-in campaign
        // type and OPT_IN. The opt-in action then gets the summary and decides what follows.
        incrementAdWatchCount();

        Bundle bundle = new Bundle();
        bundle.putString("CAMPAIGN_TYPE", optInCampaign.getCampaignType());
        bundle.putString("USER_RESPONSE", "OPT_IN");

        FirebaseAnalytics.getInstance(CampaignActivity.this).logEvent("CAMPAIGN_RESPONSE", bundle);

        optInCampaign.onResponse(chanceSummary);
    }

    public void startOptIn() {
        optInCampaign.start(this);
    }

    /**
     * Errors go to the opt-in action, so it must be loaded before this is called.
     */
    public void handleError(int code, String msg) {
        optInCampaign.onError(CampaignActivity.this, code, msg);
    }

    public void onOptOutResponse(ChanceSummaryResponse chanceSummary) {
        // Does the same as onOptInResponse for the opt-out action, tagging the event OPT_OUT.
        incrementAdWatchCount();

        Bundle bundle = new Bundle();
        bundle.putString("CAMPAIGN_TYPE", optOutCampaign.getCampaignType());
        bundle.putString("USER_RESPONSE", "OPT_OUT");

        FirebaseAnalytics.getInstance(CampaignActivity.this).logEvent("CAMPAIGN_RESPONSE", bundle);

        optOutCampaign.onResponse(chanceSummary);
    }

    public void startOptOut() {
        optOutCampaign.start(this);
    }

    public void openChancesSummary(ChanceSummaryResponse chanceSummary) {
        // Each of these screens receives the summary as an extra, and the quizlet and survey
        // screens also receive the current ad.
        Intent intent = new Intent(this, ChancesSummaryActivity.class);
        intent.putExtra("EXTRA_CHANCES_SUMMARY", chanceSummary);
        openActivity(intent);
    }

    public void openQuizlet(ChanceSummaryResponse chanceSummary) {
        Intent intent = new Intent(this, QuizletActivity.class);
        intent.putExtra("EXTRA_COMPONENT_AD", advertise);
        intent.putExtra("EXTRA_CHANCES_SUMMARY", chanceSummary);
        openActivity(intent);
    }

    public void openSurvey(ChanceSummaryResponse chanceSummary) {
        Intent intent = new Intent(this, SurveyActivity.class);
        intent.putExtra("EXTRA_COMPONENT_AD", advertise);
        intent.putExtra("EXTRA_CHANCES_SUMMARY", chanceSummary);
        openActivity(intent);
    }

    private void startRandomAdService() {
        // When offline, no request is made and the loader is not shown.
        if (isOnline()) {
            Crashlytics.log(4, "CampaignActivity", "start getRandomAdService");
            showLoader(loadingBar);
            AdService.getRandomAd(this);
        }
    }

    public void onAdReceived(Advertise advertise) {
        // The service may call back off the UI thread, so the view work is posted to it.
        runOnUiThread(() -> showAd(advertise));
    }

    private void showAd(Advertise advertise) {
        this.advertise = advertise;

        // A null ad requests a media update instead of playback. Otherwise a controller matched to
        // the ad's media type prepares its media, and the rest of the flow waits for callbacks
        // such as onMediaPrepared.
        if (this.advertise != null) {
            Crashlytics.log(4, "CampaignActivity", "got Ad " + this.advertise.getComponentName());
            mediaHandler = mediaControllerFactory.create(MediaType.fromValue(this.advertise.getMediaType()), this);
            mediaHandler.prepare(this.advertise.getMediaInfo());
        } else {
            requestMediaUpdate();
        }
    }

    void playBackgroundMusic(Advertise component, SoundManager soundManager) {
        // bgMusic holds a 1-based track number, so "3" selects index 2 of the application's track
        // list. The track plays at the volume for level 45 when the user has volume enabled, and
        // at 0 otherwise.
        int trackId = Integer.parseInt(component.getBgMusic()) - 1;
        String trackUrl = NorrezaApplication.getBackgroundTracks()[trackId];
        soundManager.play(getApplicationContext(), trackUrl, true,
                new UserPreferences(this).isVolumeEnabled() ? SoundManager.volumeFor(45) : 0f);
    }

    private void loadOptOutCampaign() {
        // The opt-out action always uses REGISTER_VIEW, whatever the ad. If no action is built,
        // fresh media is requested instead of showing the option.
        optOutCampaign = mediaPlayerFactory.create(CampaignType.REGISTER_VIEW, this, advertise);

        if (optOutCampaign == null) {
            requestMediaUpdate();
        } else {
            showOptOutView();
        }
    }

    private void showOptOutView() {
        optOutContainer.setVisibility(View.VISIBLE);
        chanceOptOut.setText(optOutCampaign.getChanceText());
        optOutTextView.setText(optOutCampaign.getLabel());
        optOutIcon.setImageDrawable(optOutCampaign.getIcon());
    }

    private void loadOptInCampaign() {
        // The opt-in type comes from the ad itself. A hidden action is still stored in
        // optInCampaign, but its container and the prompt text are not made visible.
        optInCampaign = mediaPlayerFactory.create(CampaignType.fromValue(advertise.getCampaignType()), this, advertise);

        if (optInCampaign == null) {
            requestMediaUpdate();
        } else if (!optInCampaign.isHidden()) {
            showOptInView();
        }
    }

    protected void showOptInView() {
        // A highlighted action gets the mustard background, and the choose-option prompt is shown
        // only together with an opt-in choice.
        if (optInCampaign.isHighlighted()) {
            optInContainer.setBackground(ContextCompat.getDrawable(CampaignActivity.this, R.color.trend_color_mustard));
        }
        chanceOptIn.setText(optInCampaign.getChanceText());
        chooseOptionTextView.setVisibility(View.VISIBLE);
        optInContainer.setVisibility(View.VISIBLE);
        optInTextView.setText(optInCampaign.getLabel());
        optInIcon.setImageDrawable(optInCampaign.getIcon());
    }

    public void showOptionsOnUiThread() {
        // Can be called from any thread, because the navigation is posted to the UI thread.
        runOnUiThread(() -> openGoodnessStories());
    }

    //endregion

    //region Ui Setup

    public void showOptions() {
        // Only containers that are already visible are animated, over 700, 500 and 600 ms. The
        // zoom button appears when the opt-out animation finishes, which also leaves fullscreen.
        optionsContainer.setVisibility(View.VISIBLE);

        if (chooseOptionTextView.getVisibility() == View.VISIBLE) {
            ViewAnimator.animateIn(chooseOptionTextView, 700, null);
        }

        if (optInContainer.getVisibility() == View.VISIBLE) {
            ViewAnimator.animateIn(optInContainer, 500, null);
        }

        if (optOutContainer.getVisibility() == View.VISIBLE) {
            ViewAnimator.animateIn(optOutContainer, 600, () -> CampaignActivity.this.showZoomButton());
        }
    }

    private void showZoomButton() {
        zoomButton.setClickable(true);
        zoomButton.setVisibility(View.VISIBLE);

        exitFullscreen();
    }

    private void disableOptions() {
        optOutContainer.setClickable(false);
        optInContainer.setClickable(false);
    }

    private void enableOptions() {
        optOutContainer.setClickable(true);
        optInContainer.setClickable(true);
    }

    public void onFocusLost() {
        // pause() returns whether music was playing, so gaining focus resumes only music that this
        // method stopped.
        musicWasOn = soundManager.pause();
    }

    public void onFocusGained() {
        if (musicWasOn) {
            soundManager.resume();
            musicWasOn = false;
        }
    }

    private void updateVolumeIcon() {
        UserPreferences prefs = new UserPreferences(this);
        if (prefs.isVolumeEnabled()) {
            volumeButton.setImageResource(R.drawable.volume_high);
        } else {
            volumeButton.setImageResource(R.drawable.volume_off);
        }
    }

    @Override
    public void onMediaEnded() {
        // When playback finishes, the media takes the whole screen and the zoom button is removed
        // before the controller handles the end.
        enterFullscreen();
        zoomButton.setVisibility(View.GONE);

        mediaHandler.onPlaybackEnded();
    }

    public void zoom(View view) {
        // The button is made unclickable during the toggle and clickable again afterwards.
        zoomButton.setClickable(false);
        if (!isFullscreen) {
            enterFullscreen();
        } else {
            exitFullscreen();
        }
        zoomButton.setClickable(true);
    }

    private void enterFullscreen() {
        // Requires a mediaHandler. The small image and the options are hidden so only the media
        // container shows.
        mediaHandler.enterFullscreen();
        smallImage.setVisibility(View.GONE);
        getMediaContainer().setVisibility(View.VISIBLE);
        optionsContainer.setVisibility(View.GONE);

        zoomButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.fullscreen_exit));
        isFullscreen = true;
    }

    private void exitFullscreen() {
        mediaHandler.exitFullscreen();
        getMediaContainer().setVisibility(View.GONE);
        // The thumbnail is applied only after onThumbnailReady has supplied one. Until then the
        // small image keeps its current drawable.
        if (thumbnail != null) {
            smallImage.setImageDrawable(thumbnail);
        }
        smallImage.setVisibility(View.VISIBLE);
        optionsContainer.setVisibility(View.VISIBLE);

        zoomButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.fullscreen));
        isFullscreen = false;
    }

    private void setVolumeClickable(boolean clickable) {
        volumeButton.setClickable(clickable);
    }

    @Override
    public int getOrientation() {
        // restoreLayout compares against this value before switching to portrait.
        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Crashlytics.log(4, "CampaignActivity", "onActivityResult " + requestCode + " " + resultCode);
        // Results go only to an opt-in action that has a result handler, and only while online.
        if (optInCampaign != null && optInCampaign.getResultHandler() != null && isOnline()) {
            optInCampaign.getResultHandler().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (advertise != null) {
            // The media type string must parse as an integer. initViews reads it back under the
            // same key.
            outState.putInt("MediaType", Integer.valueOf(advertise.getMediaType()));
        }

        if (mediaHandler != null) {
            mediaHandler.saveState(outState);
        }
    }

    private void requestMediaUpdate() {
        hideLoader(loadingBar);
        // Hides the ad loader and marks the update as pending before asking the event bus for new
        // media.
        mediaUpdatePending = true;
        EventBus2.requestUpdate(this, AppEnums.UpdateType.MEDIA_UPDATE);
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled while a campaign is shown.
    }

    //endregion

    // region Media Handling

    @Override
    public View getMediaContainer() {
        return findViewById(R.id.media_container);
    }

    @Override
    public void onMediaPrepared() {
        hideLoader(loadingBar);
        // Options are built before playback starts but stay hidden until showOptions. The volume
        // control appears only for media with background music and shows the stored preference.
        loadChances();
        if (mediaHandler.hasBackgroundMusic()) {
            volumeButton.setVisibility(View.VISIBLE);
            volumeButton.setClickable(true);
            updateVolumeIcon();

            playBackgroundMusic(advertise, soundManager);
        }

        // Timed media gets a countdown that later switches the screen to the options layout.
        if (mediaHandler.isTimed()) {
            startCountdown();
        }

        smallImage.setVisibility(View.GONE);
        mediaHandler.start();
    }

    @Override
    public void onThumbnailReady() {
        thumbnail = mediaHandler.getThumbnail();
    }

    private void loadChances() {
        // Opt-out is built first because it decides whether an opt-in choice is offered at all.
        loadOptOutCampaign();

        if (optOutCampaign != null && optOutCampaign.allowsOptIn()) {
            loadOptInCampaign();
        }
    }

    /**
     * Set by startCountdown and cancelled on the first countdown tick.
     */
    private Timer adTimer;

    /**
     * Runs on the UI thread. It cancels the timer so further ticks stop, then restores the options
     * layout.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (adTimer != null) {
                adTimer.cancel();
            }
            restoreLayout();
        }
    };

    public int getAdWatchCount() {
        // Reads as 1 when nothing is stored.
        return PreferenceUtility.getInt(this, "AD_WATCH_COUNT", 1);
    }

    private void startCountdown() {
        adTimer = new Timer();
        // The first tick comes after 5000 ms and then every 1000 ms until cancelled. Each tick
        // posts countdownRunnable to the UI thread, and its first run cancels the timer.
        adTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(countdownRunnable);
            }
        }, 5000, 1000);
    }

    @Override
    public void onMediaError() {
        // Hides the ad loader and leaves error handling to the controller.
        hideLoader(loadingBar);
        mediaHandler.handleError();
    }

    @Override
    public void onReattemptRequested(MediaRetryListener listener) {
        Crashlytics.log(Log.DEBUG, "CampaignActivity", "reattempt");
        showConnectionErrorDialog(listener);
    }

    public void showConnectionErrorDialog(MediaRetryListener listener) {
        // Skips the dialog while the activity is finishing, since showing a dialog on a closing
        // window can fail.
        if (isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled and has only a retry button, so retrying is the only way
        // to dismiss it.
        builder.setMessage(getString(R.string.video_connection_error))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.retry), (dialog, which) -> onRetryClicked(listener, dialog, which));
        builder.create().show();
    }

    private void onRetryClicked(MediaRetryListener listener, DialogInterface dialog, int which) {
        dialog.dismiss();
        // Retry progress uses progressBar, not the ad loadingBar.
        showLoader(progressBar);
        listener.retry();
    }


    @Override
    public void restoreLayout() {
        // With getOrientation returning landscape as defined in this class, the screen switches to
        // portrait and the options are revealed.
        if (getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            showOptions();
        }
    }

    @Override
    public PlaybackOptions getUiOptions() {
        return new PlaybackOptions(true, true, true);
    }

    @Override
    public void onReplacingAd() {
        Crashlytics.log(Log.DEBUG, "CampaignActivity", "replacing");
        // Needs a loaded advertise, whose push id tells the service which ad to replace.
        AdService.replaceAd(this, advertise.getAdPushId());
    }

    public void onVolumeSelected(View view) {
        // Does nothing for media without background music. The button is locked while the
        // preference flips, and enabling sets level 45 while disabling sets 0. For example, a tap
        // with volume on stores off, sets volume 0 and shows volume_off.
        if (mediaHandler.hasBackgroundMusic()) {
            setVolumeClickable(false);
            UserPreferences prefs = new UserPreferences(this);

            boolean wasEnabled = prefs.isVolumeEnabled();
            prefs.setVolumeEnabled(!wasEnabled);

            if (!wasEnabled) {
                soundManager.setVolume(SoundManager.volumeFor(45));
            } else {
                soundManager.setVolume(0f);
            }

            setVolumeIcon(wasEnabled);
            setVolumeClickable(true);
        }
    }

    /**
     * Takes the state from before the toggle, so false shows volume_high.
     */
    public void setVolumeIcon(boolean wasEnabled) {
        if (!wasEnabled) {
            volumeButton.setImageResource(R.drawable.volume_high);
        } else {
            volumeButton.setImageResource(R.drawable.volume_off);
        }
    }

    /**
     * Campaign actions call the service only while this screen is still in use.
     */
    public boolean isActive() {
        return !isFinishing();
    }

    public boolean isReadyForAction() {
        // Gives the same answer as isActive.
        return isActive();
    }

    public void resumeCampaign() {
        // Posted to the UI thread so callers on other threads can navigate.
        runOnUiThread(() -> openGoodnessStories());
    }

    //endregion

    @Override
    public Activity getActivity() {
        return this;
    }

}
