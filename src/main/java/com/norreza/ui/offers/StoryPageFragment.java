/*
 * Shows one story page inside a swipeable pager: a description, a media area whose controller is
 * chosen by the story's media type, and menu actions for sharing, opening a link or setting the
 * wallpaper. onCreateView reads the serialized story from the fragment arguments and binds the
 * views. It then either starts a YouTube player fragment, shows a thumbnail that starts playback
 * on tap, or loads the media directly. The controller reports back through the CampaignListener
 * callbacks, which set the ready flag, hide the progress bar and unlock pager swiping. Menu
 * actions return false until that flag is set, and saved state keeps the media type as an int so a
 * controller can be rebuilt and restore its own state.
 */
package com.norreza.ui.offers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import com.crashlytics.android.Crashlytics;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norreza.R;
import com.norreza.NorrezaApplication;
import com.norreza.data.entities.Goodness;
import com.norreza.data.entities.WallpaperDataAO;
import com.norreza.data.types.MediaType;
import com.norreza.interfaces.CampaignListener;
import com.norreza.interfaces.MediaRetryListener;
import com.norreza.factory.MediaControllerFactory;
import com.norreza.tasks.WallpaperSetTask;
import com.norreza.ui.activities.BaseActivity2;
import com.norreza.ui.activities.GoodnessStoryContentActivity;
import com.norreza.ui.components.LockableViewPager;
import com.norreza.ui.components.SKTextView;
import com.norreza.utils.AppConstants;
import com.norreza.utils.AppEnums;
import com.norreza.utils.PromptUtils;
import com.norreza.utils.ShareUtils;
import com.norreza.utils.StringUtility;
import com.norreza.utils.UrlOpener;

import java.util.ArrayList;

public class StoryPageFragment extends Fragment implements View.OnClickListener, YouTubePlayer.OnInitializedListener, CampaignListener {
    /**
     * Inflated in loadControls; getMediaContainer looks up the media slot inside it.
     */
    private View rootView;
    private Goodness goodness;
    private ProgressBar loadingProgress;
    private SKTextView contentDesc;
    private FrameLayout thumbnailFrame;
    private ImageView playButton;
    private ImageView thumbnailImage;
    private MediaType mediaType;
    private String url;
    private String description;
    private String shareText;
    private String shareUrl;
    private String actionUrl;
    private String categoryTitle;
    /**
     * Read from the arguments; onCreateOptionsMenu calls isEmpty on it, so the arguments are
     * expected to carry this list.
     */
    private ArrayList<String> preferences;
    /**
     * Filled either by the Picasso target or by the controller in onThumbnailReady, and handed to
     * ShareUtils.share; null until one of them runs.
     */
    private Drawable thumbnailDrawable;
    /**
     * Kept in a field because Picasso holds Target objects only weakly, so a target referenced
     * only locally could be collected before its bitmap arrives.
     */
    private Target thumbnailTarget;
    private MediaControllerFactory mediaControllerFactory = new MediaControllerFactory();
    /**
     * Built by the factory from the media type; onCreateView skips creation for NONE, which is why
     * the lifecycle methods check it for null.
     */
    private BaseActivity2 mediaController = null;
    /**
     * Set by markReady and never cleared in this class; onOptionsItemSelected ignores all menu
     * items while it is false.
     */
    private boolean ready;
    private SKTextView wallpaperBoth;
    private SKTextView wallpaperLock;
    private SKTextView wallpaperHome;
    private LinearLayout wallpaperLayout;
    private SKTextView wallpaperDialogTitle;
    private ProgressBar wallpaperLoading;
    private CardView wallpaperCard;
    private String goodnessId;
    private String categoryId;
    /**
     * True only for stories whose media type is NONE; every later onResume then shows the media
     * update prompt.
     */
    private boolean showUpdateOnResume;
    private GoodnessStoryContentActivity activity;
    private LockableViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Crashlytics.log(Log.INFO, "GoodnessStoryContentFragment", "onCreateView");
        // Must run first: it reads the arguments, binds every view used below and may rebuild
        // mediaType and the controller from saved state.
        loadControls(inflater, container, savedInstanceState);

        setHasOptionsMenu(true);
        setupWallpaperOptions();
        // With no story in the arguments the inflated layout is returned empty, with no media and
        // no ready flag.
        if (goodness != null) {
            loadGoodnessInfo();
            contentDesc.setText(description);
            if (MediaType.NONE != mediaType) {
                // mediaType here comes from loadGoodnessInfo just above, so it matches the current
                // story.
                mediaController = mediaControllerFactory.create(mediaType, this);
                if (MediaType.YOUTUBE == mediaType) {
                    // On this path ready is set only once the thumbnail bitmap arrives in the
                    // Picasso target.
                    initYoutubePlayer();
                } else if (mediaController.usesThumbnail()) {
                    // Thumbnail path: the page counts as ready at once, and playback waits for a
                    // tap on the thumbnail frame.
                    showThumbnail();
                    markReady();
                } else {
                    // The controller fills media_container itself; ready then waits for
                    // onMediaPrepared or onThumbnailReady.
                    thumbnailFrame.setVisibility(View.GONE);
                    mediaController.loadMedia(goodness.getMediaInfo());
                }
            } else {
                // Stories without playable media prompt for a media update from onResume.
                showUpdateOnResume = true;
            }
        }

        return rootView;
    }

    private void initYoutubePlayer() {
        Crashlytics.log(Log.INFO, "GoodnessStoryContentFragment", "YOUTUBE");
        YouTubePlayerSupportFragment youTubePlayerFragment = new YouTubePlayerSupportFragment();
        // The player is added as a child fragment into the same media_container slot that
        // getMediaContainer returns; initialize reports back to onInitializationSuccess or
        // onInitializationFailure.
        getChildFragmentManager().beginTransaction().add(R.id.media_container, youTubePlayerFragment).commit();
        youTubePlayerFragment.initialize(NorrezaApplication.getInstance().getYoutubeApiKey(), this);
        // The YouTube player draws no drawable of its own, so the thumbnail is fetched separately
        // for sharing and to set the ready flag.
        loadThumbnail();
    }

    private void loadThumbnail() {
        thumbnailTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Crashlytics.log(Log.INFO, "pal", "bitmap" + bitmap);
                // The bitmap is wrapped using the host's resources so ShareUtils can attach it;
                // marking ready afterwards enables the menu actions.
                thumbnailDrawable = new BitmapDrawable(getActivity().getResources(), bitmap);
                markReady();

            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        Picasso.with(activity).load(goodness.getThumbnail()).into(thumbnailTarget);
    }

    private void restoreMediaState(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            // The type was saved with putInt, so it is turned back into a string for fromValue; a
            // saved 3 becomes "3". A missing key reads as 0.
            mediaType = MediaType.fromValue(String.valueOf(savedInstanceState.getInt("MediaType")));
            mediaController = mediaControllerFactory.create(mediaType, this);
            if (null != mediaController) {
                mediaController.restoreState(savedInstanceState);
            }
        }
    }

    private void loadControls(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Crashlytics.log(Log.INFO, "GoodnessStoryContentFragment", "loadControls");
        Bundle args = getArguments();
        // Precondition: the arguments are set and hold the serialized story under this key.
        goodness = (Goodness) args.getSerializable("GOODNESS_INFO");
        categoryTitle = args.getString("EXTRA_GOODNESS_CAT_TITLE");
        preferences = args.getStringArrayList("EXTRA_STORY_PREFERENCES");
        // The cast means the host must be a GoodnessStoryContentActivity.
        activity = (GoodnessStoryContentActivity) getActivity();
        // attachToRoot is false because the caller of onCreateView adds the returned view itself.
        rootView = inflater.inflate(R.layout.layout_story_fragment_content, container, false);
        loadingProgress = (ProgressBar) rootView.findViewById(R.id.circular_loading);
        thumbnailFrame = (FrameLayout) rootView.findViewById(R.id.thumbnail_frame);
        playButton = (ImageView) rootView.findViewById(R.id.play_button);
        contentDesc = (SKTextView) rootView.findViewById(R.id.content_desc);
        thumbnailImage = (ImageView) rootView.findViewById(R.id.thumbnail_image);
        wallpaperLayout = (LinearLayout) rootView.findViewById(R.id.set_wallpaper_layout);
        wallpaperBoth = (SKTextView) wallpaperLayout.findViewById(R.id.wallpaper_both);
        wallpaperDialogTitle = (SKTextView) wallpaperLayout.findViewById(R.id.wallpaper_dialog_title);
        wallpaperHome = (SKTextView) wallpaperLayout.findViewById(R.id.wallpaper_home);
        wallpaperLock = (SKTextView) wallpaperLayout.findViewById(R.id.wallpaper_lock);
        wallpaperCard = (CardView) wallpaperLayout.findViewById(R.id.wallpaper_card_layout);
        wallpaperLoading = (ProgressBar) wallpaperLayout.findViewById(R.id.wallpaper_loading);
        wallpaperDialogTitle.setCustomFont("OpenSans-Bold.ttf");

        // When the pager adapter inflates the page, container is the pager; otherwise the pager is
        // looked up in the host activity by id.
        if (container != null) {
            pager = (LockableViewPager) container;
        } else {
            pager = (LockableViewPager) activity.findViewById(R.id.pager);
        }

        restoreMediaState(savedInstanceState);

        // All three wallpaper buttons share onClick, which tells them apart by view id.
        wallpaperBoth.setOnClickListener(this);
        wallpaperLock.setOnClickListener(this);
        wallpaperHome.setOnClickListener(this);
    }

    private void markReady() {
        ready = true;
    }

    private void showThumbnail() {
        // The same URL is loaded twice: once straight into the visible image, and once through
        // loadThumbnail to get a drawable for sharing.
        Picasso.with(activity)
                .load(goodness.getThumbnail())
                .into(thumbnailImage);
        loadThumbnail();
        thumbnailFrame.setVisibility(View.VISIBLE);
        // A tap on the frame starts playback through onPlayClick.
        thumbnailFrame.setOnClickListener(this::onPlayClick);
    }

    private void onPlayClick(View view) {
        // The progress bar stays visible until onMediaPrepared or onMediaError hides it.
        loadingProgress.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        thumbnailFrame.setClickable(false);
        // Swiping is locked here. The playback end, layout restore and error callbacks turn it
        // back on.
        pager.setSwipeable(false);
        mediaController.loadMedia(goodness.getMediaInfo());
        thumbnailFrame.setClickable(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The fragment inflates no menu of its own; these ids are looked up in the menu already
        // built by the host.
        MenuItem openItem = menu.findItem(R.id.menu_goodness_open);
        MenuItem shareItem = menu.findItem(R.id.menu_goodness_share);
        MenuItem setWallpaperItem = menu.findItem(R.id.set_wallpaper);

        // Each pass of the loop sets all three items again, so the last preference decides; with
        // ["WALLPAPER", "x"] the wallpaper item ends hidden and share/open follow their URLs.
        if (!preferences.isEmpty()) {
            for (String str : preferences) {
                if (str.equalsIgnoreCase(getString(R.string.WALLPAPER))) {
                    setWallpaperItem.setVisible(true);
                    openItem.setVisible(false);
                    shareItem.setVisible(false);
                } else {
                    setWallpaperItem.setVisible(false);
                    // Open and share are shown only when their URL is non-empty; actionUrl and
                    // shareUrl are filled by loadGoodnessInfo.
                    if (StringUtility.isNullOrEmptyString(actionUrl)) {
                        openItem.setVisible(false);
                    } else {
                        openItem.setVisible(true);
                    }
                    if (StringUtility.isNullOrEmptyString(shareUrl)) {
                        shareItem.setVisible(false);
                    } else {
                        shareItem.setVisible(true);
                    }
                }
            }
        } else {
            setWallpaperItem.setVisible(false);
            if (StringUtility.isNullOrEmptyString(actionUrl)) {
                openItem.setVisible(false);
            } else {
                openItem.setVisible(true);
            }
            if (StringUtility.isNullOrEmptyString(shareUrl)) {
                shareItem.setVisible(false);
            } else {
                shareItem.setVisible(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Until the page is ready the method returns false for every item, including ids it does
        // not handle.
        if (isReady()) {
            switch (item.getItemId()) {
                case R.id.menu_goodness_share:
                    // The item is disabled while the action runs, so a second tap during it does
                    // nothing.
                    item.setEnabled(false);
                    try {
                        // An analytics failure is only logged; sharing still goes ahead.
                        Bundle bundle = new Bundle();
                        bundle.putString("GOODNESS_ID", goodnessId);
                        bundle.putString("GOODNESS_CAT_ID", categoryId);
                        FirebaseAnalytics.getInstance(getContext()).logEvent("GOODNESS_SHARE", bundle);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                    // thumbnailDrawable may still be null when the controller supplied none.
                    ShareUtils.share(thumbnailDrawable, getContext(), this.mediaType, buildShareText());
                    item.setEnabled(true);
                    return true;
                case R.id.menu_goodness_open:
                    item.setEnabled(false);
                    try {
                        // Any exception from opening the link is logged rather than thrown to the
                        // menu handler.
                        new UrlOpener().openUrl(getContext(), goodness.getActionUrl(), goodness.getId(), "GOODNESS_OPEN");
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                    item.setEnabled(true);
                    return true;
                case R.id.set_wallpaper:
                    item.setEnabled(false);
                    // Shows the inline wallpaper card; the choice of target is handled in onClick.
                    wallpaperLayout.setVisibility(View.VISIBLE);
                    wallpaperCard.setVisibility(View.VISIBLE);
                    item.setEnabled(true);
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }
        return false;
    }

    public String buildShareText() {
        // Result is the description, then shareText if set, then shareUrl if set, each on a new
        // line; "A", "B", "u" gives "A\nB\nu", and an empty shareText gives "A\nu".
        String shareSub = this.description;
        if (!StringUtility.isNullOrEmptyString(this.shareText)) {
            shareSub = shareSub + "\n" + this.shareText;
            if (!StringUtility.isNullOrEmptyString(this.shareUrl)) {
                shareSub = shareSub + "\n" + this.shareUrl;
            }
        } else {
            if (!StringUtility.isNullOrEmptyString(this.shareUrl)) {
                shareSub = shareSub + "\n" + shareUrl;
            }
        }
        return shareSub;
    }

    public boolean isReady() {
        return ready;
    }

    public Activity getHostActivity() {
        return activity;
    }

    @Override
    public View getMediaContainer() {
        // The controller renders into this slot; the YouTube fragment is added to the same id.
        return rootView.findViewById(R.id.media_container);
    }

    @Override
    public void onMediaPrepared() {
        markReady();
        loadingProgress.setVisibility(View.GONE);
        thumbnailFrame.setVisibility(View.GONE);
        // Playback starts only while the story screen is active; otherwise the media stays
        // prepared and the progress bar and thumbnail are still hidden.
        if (GoodnessStoryContentActivity.isActive) {
            Crashlytics.log(Log.INFO, "GoodnessStoryContentFragment", "media " + pager.getCurrentItem());
            mediaController.handlePlayback();
        }
    }

    @Override
    public void onThumbnailReady() {
        // A drawable already loaded by Picasso is kept when the controller has none.
        if (mediaController.getThumbnailDrawable() != null) {
            thumbnailDrawable = mediaController.getThumbnailDrawable();
        }
        markReady();
    }

    @Override
    public int getOrientation() {
        // This page plays its media in portrait (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT is 1).
        return 1;
    }

    @Override
    public void onMediaError() {
        loadingProgress.setVisibility(View.GONE);
        // Swiping is unlocked before the controller handles the error so the user can leave the
        // page.
        pager.setSwipeable(true);
        Crashlytics.log(Log.INFO, "GoodnessStoryContentFragment", "TAG handleOnLoadError ");
        mediaController.handleLoadError();
    }

    @Override
    public void restoreLayout() {
        pager.setSwipeable(true);
    }

    @Override
    public void onReplacingAd() {

    }

    @Override
    public void onMediaEnded() {
        pager.setSwipeable(true);
        // Unlocks swiping and lets the controller reset its player for the next play.
        mediaController.resetPlayer();
    }

    /**
     * Called by the story screen once this page is the one shown; its media may play again.
     */
    public void onPageVisible() {
        if (mediaController != null) {
            mediaController.resume();
        }
    }

    public void stopMediaPlayback() {
        // Delegates to the same handlePlayback call that onMediaPrepared uses; there is no null
        // check, so a controller must exist.
        mediaController.handlePlayback();
    }

    @Override
    public PlaybackOptions getUiOptions() {
        return new PlaybackOptions(true, false, true);
    }

    @Override
    public void onReattemptRequested(MediaRetryListener mediaRetry) {
        Crashlytics.log(Log.DEBUG, "GoodnessStoryContentFragment", "reattempt");
        // The controller decides when to retry; the dialog's single button calls back into it.
        showConnectionError(mediaRetry);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle args = getArguments();
        if (args != null) {
            // The story is read again from the arguments rather than from the fields, so the saved
            // type always matches the page's story.
            goodness = (Goodness) args.getSerializable("GOODNESS_INFO");
            if (goodness != null) {
                mediaType = MediaType.fromValue(goodness.getMediaType());
                // getMediaType holds a numeric string; "2" is saved as 2 and restored as "2", and
                // a non-numeric value makes Integer.valueOf throw.
                outState.putInt("MediaType", Integer.valueOf(goodness.getMediaType()));
                if (mediaController != null) {
                    mediaController.saveState(outState);
                }
            }
        }
    }

    private void showConnectionError(MediaRetryListener mediaRetry) {
        // No dialog is shown for a host activity that is already finishing.
        if (!activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The dialog cannot be cancelled, so retry is the only way out of it.
            builder.setMessage(getString(R.string.video_connection_error))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.retry),
                            (dialog, id) -> onRetryClicked(mediaRetry, dialog, id));
            AlertDialog alert11 = builder.create();
            alert11.show();
        }
    }

    private static void onRetryClicked(MediaRetryListener mediaRetry, DialogInterface dialog, int id) {
        // Closes the dialog before retrying so a second tap cannot reach the same dialog.
        dialog.dismiss();
        mediaRetry.retry();
    }

    @Override
    public void onResume() {
        super.onResume();
        // For stories without playable media the prompt appears on every resume, not only the
        // first.
        if (showUpdateOnResume) {
            showMediaUpdate();
        }
        if (mediaController != null) {
            // Resumes playback state that onPause paused.
            mediaController.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mediaController != null) {
            // Pauses media whenever the fragment leaves the foreground.
            mediaController.pause();
        }
    }

    private void showMediaUpdate() {
        PromptUtils.showPrompt(activity, AppEnums.UpdateType.MEDIA_UPDATE);
    }

    public void loadGoodnessInfo() {
        // Copies the story into fields that the menu, share text and wallpaper task read; goodness
        // must be non-null.
        shareUrl = goodness.getShareUrl();
        shareText = goodness.getShareText();
        actionUrl = goodness.getActionUrl();
        url = goodness.getUrl();
        description = goodness.getDescription();
        mediaType = MediaType.fromValue(goodness.getMediaType());
        goodnessId = goodness.getId();
        categoryId = goodness.getCategoryId();
    }

    private void setupWallpaperOptions() {
        // Separate home and lock screen targets are only offered on API 24+
        if (android.os.Build.VERSION.SDK_INT < 24) {
            wallpaperLock.setVisibility(View.GONE);
            wallpaperHome.setVisibility(View.GONE);
            // Below API 24 only the combined button remains, so its label is changed to name both
            // screens.
            wallpaperBoth.setText(getString(R.string.wallpaper_home_lock_screen));
        }
    }

    @Override
    public void onClick(View v) {
        // An id outside the three cases leaves both flags false, and the task still runs with
        // them.
        boolean home = false;
        boolean lock = false;
        switch (v.getId()) {
            case R.id.wallpaper_both:
                home = true;
                lock = true;
                break;
            case R.id.wallpaper_home:
                home = true;
                break;
            case R.id.wallpaper_lock:
                lock = true;
                break;
        }

        // Hands the task the chosen targets, the host, the card, progress and layout views, and
        // the story url from loadGoodnessInfo.
        WallpaperDataAO dataHolder =
                new WallpaperDataAO(
                        home, lock, activity, wallpaperCard,
                        wallpaperLoading, wallpaperLayout, url);

        // Runs as an AsyncTask with no Void arguments.
        new WallpaperSetTask(dataHolder).execute(new Void[0]);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        Crashlytics.log(Log.INFO, "GoodnessStoryContentFragment", "onInitializationSuccess");
        // When the player restored its own state, cueing again would reset it; cueVideo loads the
        // video without starting playback, and the story url is used as the video id.
        if (!wasRestored) {
            Crashlytics.log(Log.INFO, "GoodnessStoryContentFragment", "cueVideo");
            youTubePlayer.cueVideo(goodness.getUrl());
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // Failure is only logged; the page can still become ready through the thumbnail loaded in
        // initYoutubePlayer.
        Crashlytics.log(Log.ERROR, "GoodnessStoryContentFragment", "youTubeInitializationResult " + result.name());
        Crashlytics.logException(new Exception("youTubeInitialization failed"));
    }
}
