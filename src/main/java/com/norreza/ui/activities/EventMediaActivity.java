/*
 * Plays the media of one saved event inside R.id.media_container. initViews loads the Event whose
 * ad id arrives in the EVENT_AD_ID extra and, after a configuration change, rebuilds a presenter
 * from the saved media type; loadContent builds one from the event's own type. The presenter
 * created by MediaControllerFactory drives playback, and the CampaignListener callbacks here hide
 * the progress bar and hand start, error and end handling back to it. Pause and resume are
 * forwarded to the presenter whenever one exists.
 */
package com.norreza.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.crashlytics.android.Crashlytics;
import com.norreza.R;
import com.norreza.factory.MediaControllerFactory;
import com.norreza.data.types.MediaType;
import com.norreza.data.repository.EventDao;
import com.norreza.data.entities.Event;
import com.norreza.interfaces.CampaignListener;
import com.norreza.interfaces.MediaRetryListener;
import com.norreza.utils.AppEnums;
import com.norreza.utils.EventBus2;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class EventMediaActivity extends BaseActivity implements CampaignListener {

    private MediaControllerFactory presenterFactory = new MediaControllerFactory();
    /**
     * Null until loadContent or initViews creates it; onResume and onPause check for null, while
     * the playback callbacks assume it is set.
     */
    private BaseActivity2 presenter;
    /**
     * When set, every onResume posts a MEDIA_UPDATE request through EventBus2.
     */
    private boolean mediaUpdatePending;
    private Event event;
    private SmoothProgressBar progressBar;

    @Override
    public void loadContent() {
        // MediaType.NONE means there is nothing to play yet, so no presenter is built and a media
        // update is requested on resume instead.
        final MediaType mediaType = MediaType.fromValue(event.getEventMediaType());
        if (MediaType.NONE != mediaType) {
            presenter = presenterFactory.create(mediaType, this);
            presenter.setMediaInfo(event.getMediaInfo());
        } else {
            mediaUpdatePending = true;
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setUpToolbar();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            final String adId = extras.getString("EVENT_AD_ID");
            EventDao eventDao = new EventDao(dbHelper);
            this.event = eventDao.getEventByAdId(adId);
        }
        if (savedInstanceState != null) {
            // onSaveInstanceState stored the type as an int; it goes back through String.valueOf
            // because fromValue takes the string form that Event.getEventMediaType returns.
            MediaType mediaType = MediaType.fromValue(String.valueOf(savedInstanceState.getInt("MediaType")));
            presenter = presenterFactory.create(mediaType, this);
            // restoreState reads back what presenter.saveState wrote into the same bundle.
            presenter.restoreState(savedInstanceState);
        }
    }


    private void setUpToolbar() {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.loading_bar);
        initToolbar(mToolbar, getString(R.string.my_events));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    @Override
    public View getMediaContainer() {
        return findViewById(R.id.media_container);
    }

    @Override
    public void onThumbnailReady() {
        //nothing to do here
    }

    @Override
    public void onReplacingAd() {
        //nothing to do here
    }

    @Override
    public void onMediaPrepared() {
        hideProgress(progressBar);
        // The spinner is hidden before playback starts so it does not stay over the media.
        presenter.start();
    }

    @Override
    public void onMediaError() {
        hideProgress(progressBar);
        presenter.handleError();
    }

    @Override
    public void restoreLayout() {
        // getOrientation always returns landscape (0) here, so this always switches back to
        // portrait and finishes.
        if (getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            finish();
        }
    }

    @Override
    public int getOrientation() {
        return 0;
    }

    @Override
    public Activity getActivity() {
        return this;
    }


    @Override
    public PlaybackOptions getUiOptions() {
        return new PlaybackOptions(true, false, true);
    }

    @Override
    public void onReattemptRequested(MediaRetryListener retryListener) {
        Crashlytics.log(Log.DEBUG, "EventMediaActivity", "reattempt");
        showRetryDialog(retryListener);
    }

    public void showRetryDialog(MediaRetryListener retryListener) {
        // Showing a dialog from a finishing activity can fail for lack of a valid window, so the
        // prompt is skipped then.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable: Retry is the only way out, and it shows the progress bar again
            // before asking the listener to reattempt.
            builder.setMessage(getString(R.string.video_connection_error))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.retry), (dialog, id) -> {
                        dialog.dismiss();
                        showProgress(progressBar);
                        retryListener.retry();
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }


    @Override
    public void onMediaEnded() {
        presenter.onPlaybackEnded();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaUpdatePending) {
            requestMediaUpdate();
        }
        if (presenter != null) {
            presenter.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.pause();
        }
    }


    private void requestMediaUpdate() {
        EventBus2.post(this, AppEnums.UpdateType.MEDIA_UPDATE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (event != null) {
            // Integer.valueOf throws NumberFormatException if the media type string is not a
            // decimal integer. With no loaded event nothing is written, and initViews then reads
            // the default 0 from getInt.
            outState.putInt("MediaType", Integer.valueOf(event.getEventMediaType()));
            if (presenter != null) {
                presenter.saveState(outState);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_event_media;
    }

}
