package com.norreza.jobs;

import static com.norreza.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.google.android.material.navigation.NavigationView;
import com.norreza.AppTestSupport;
import com.norreza.R;
import com.norreza.api.ApiFactory;
import com.norreza.server.NorrezaServer;
import com.norreza.ui.activities.AuthorProfileActivity;
import com.norreza.ui.activities.EventMediaActivity;
import com.norreza.ui.activities.EventSaveActivity;
import com.norreza.ui.activities.GoodnessStoriesActivity;
import com.norreza.ui.activities.GoodnessStoryContentActivity;
import com.norreza.ui.offers.StoryPageFragment;
import com.norreza.utils.PreferenceUtility;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Issue 8: reading stories, authors and media playback, each reached as the app reaches it. */
@RunWith(RobolectricTestRunner.class)
public class StoryJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        startServer();
    }

    /**
     * The process as a phone starts it: the IMEI readable once the phone-state permission is granted,
     * the wallpaper permission the manifest asks for, the Facebook SDK started by its manifest provider,
     * fresh settings.
     */
    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SET_WALLPAPER);
        // Clearing the SDK's static context makes the provider set it up again for this test's
        // application.
        ReflectionHelpers.setStaticField(FacebookSdk.class, "applicationContext", null);
        // Started under the authority the manifest gives the provider, as a phone would at launch.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.norreza.FacebookInitProvider");
        // The image loaders keep one instance per process, whose threads Robolectric ends after each test.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        Glide.tearDown();
        // FileProvider keeps the roots of the first app's cache folder, which each test has anew.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        shadowOf(context().getSystemService(TelephonyManager.class)).setImei("356938035643809");
        // commit rather than apply, so the settings are empty before the test reads any, such as
        // the stored ETag.
        PreferenceUtility.getPreferences(context()).edit().clear().commit();
    }

    /** Signs in, starts the launcher and opens the goodness feed it routes to. */
    private static GoodnessStoriesActivity feed() throws Exception {
        signIn("9800000008");
        launchApp();
        Intent home = nextStarted();
        assertEquals(GoodnessStoriesActivity.class.getName(), home.getComponent().getClassName());
        return launch(home);
    }

    /** The feed's card at a position, laid out. */
    private static View card(int position) throws Exception {
        RecyclerView list = feed().findViewById(R.id.story_recycler_view);
        list.measure(0, 0);
        // An unmeasured RecyclerView has no holders; findViewHolderForAdapterPosition returns null
        // for a position that is not laid out, so the area is made tall.
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a story card and opens the story screen from the Intent the feed sends. */
    private static GoodnessStoryContentActivity openStory(int position) throws Exception {
        card(position).performClick();
        return launch(started(GoodnessStoryContentActivity.class));
    }

    private static boolean likedOnServer(String storyId) throws Exception {
        // Asks the server, so the like is known to have been sent, not just shown.
        return ApiFactory.getAuthService(context()).getStoryLikes(storyId).execute().body().isLiked();
    }

    /**
     * Waits as the app's own media loaders need: Picasso hands finished images to the main thread in
     * batches after a short delay on its dispatcher, so the clock moves on between looks.
     */
    private static void await(BooleanSupplier condition) {
        AppTestSupport.await(() -> {
            // Each look moves the main clock 50 ms so Picasso's delayed batches reach the main
            // thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** The story screen's page at a position, shown, as the screen itself finds it. */
    private static StoryPageFragment page(GoodnessStoryContentActivity story, int position) {
        ViewPager pager = story.findViewById(R.id.pager);
        // Selecting the page and idling makes the pager create its fragment; instantiateItem then
        // hands back that same fragment rather than a new one.
        pager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Must come after the idle above, or no fragment exists yet for the position.
        return (StoryPageFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, position);
    }

    private static String base() throws Exception {
        return NorrezaServer.start().getBaseUrl();
    }

    // ---- J21 story reader

    @Test
    public void j21_storyShowsPagesLikesAndChips() throws Exception {
        GoodnessStoryContentActivity story = openStory(0);
        assertEquals("1/2", text(story, R.id.pagination));
        assertEquals("15 Likes", text(story, R.id.like_count));
        ViewGroup chips = story.findViewById(R.id.story_pref);
        assertEquals("Kindness", ((TextView) chips.getChildAt(0).findViewById(R.id.pref_name)).getText().toString());
        ((ViewPager) story.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("2/2", text(story, R.id.pagination));

        // Liking adds one, 15 to 16, and liking again takes it back; each step is checked on the
        // server too.
        story.findViewById(R.id.like_button).performClick();
        settle();
        assertEquals("16 Likes", text(story, R.id.like_count));
        assertTrue(likedOnServer("s1"));
        story.findViewById(R.id.like_button).performClick();
        settle();
        assertEquals("15 Likes", text(story, R.id.like_count));
        assertFalse(likedOnServer("s1"));
    }

    @Test
    public void j21_reopenedStoryRevalidatesItsCachedPages() throws Exception {
        GoodnessStoryContentActivity first = openStory(0);
        Intent again = first.getIntent();
        first.finish();
        launch(again);
        // The first reopen stores the story content's ETag.
        String etag = PreferenceUtility.getString(context(), "GOODNESS_STORY_CONTENT_ETAG", null);
        assertNotNull(etag);
        // A further reopen revalidates with that ETag: pages still show and the stored tag stays
        // the same.
        GoodnessStoryContentActivity cached = launch(again);
        assertEquals("1/2", text(cached, R.id.pagination));
        assertEquals(etag, PreferenceUtility.getString(context(), "GOODNESS_STORY_CONTENT_ETAG", null));
    }

    // ---- J22 story page media and actions

    @Test
    public void j22_shareSendsThePagesPictureAndText() throws Exception {
        GoodnessStoryContentActivity story = openStory(0);
        StoryPageFragment page = page(story, 0);
        // The page's picture has to be loaded before sharing, as it goes along as EXTRA_STREAM.
        await(page::isReady);
        shadowOf(story).clickMenuItem(R.id.menu_goodness_share);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the page's lines followed by the story's link on the server.
        assertEquals("It rained hard that evening.\nThe bus conductor's umbrella\n" + base() + "stories/s1",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void j22_openShowsThePagesLinkInTheBrowser() throws Exception {
        GoodnessStoryContentActivity story = openStory(0);
        StoryPageFragment page = page(story, 1);
        await(page::isReady);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(base() + "stories/s1/more"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        browser.activityInfo.applicationInfo = new ApplicationInfo();
        browser.activityInfo.applicationInfo.packageName = "com.example.browser";
        // Registering a browser for the exact link lets the open action resolve it.
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(view, browser);
        shadowOf(story).clickMenuItem(R.id.menu_goodness_open);
        Intent opened = nextStarted();
        assertEquals(base() + "stories/s1/more", opened.getDataString());
        // The opened Intent is aimed at the resolved browser's package.
        assertEquals("com.example.browser", opened.getPackage());
    }

    /** The wallpaper story offers its picture for the screens and hands it to WallpaperSetTask. */
    @Test
    public void j22_wallpaperStorySetsTheScreens() throws Exception {
        GoodnessStoryContentActivity story = openStory(4);
        StoryPageFragment page = page(story, 0);
        await(page::isReady);
        shadowOf(story).clickMenuItem(R.id.set_wallpaper);
        View layout = page.getView().findViewById(R.id.set_wallpaper_layout);
        assertEquals(View.VISIBLE, layout.getVisibility());
        // Picking both screens hides the choices and shows the loader until the wallpaper is set.
        layout.findViewById(R.id.wallpaper_both).performClick();
        assertEquals(View.GONE, layout.findViewById(R.id.wallpaper_card_layout).getVisibility());
        assertEquals(View.VISIBLE, layout.findViewById(R.id.wallpaper_loading).getVisibility());
        // The whole layout hides once setting finishes.
        await(() -> layout.getVisibility() == View.GONE);
        assertEquals(story.getString(R.string.wallpaper_set_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(android.app.WallpaperManager.getInstance(story)).getBitmap(android.app.WallpaperManager.FLAG_SYSTEM));
    }

    // ---- J28 media controllers

    @Test
    public void j28_gifAndImagePagesShowTheirMedia() throws Exception {
        GoodnessStoryContentActivity story = openStory(1);
        StoryPageFragment gif = page(story, 2);
        await(gif::isReady);
        // Glide decodes the GIF page into a GifDrawable, not a still bitmap.
        assertTrue(((ImageView) gif.getMediaContainer().findViewById(R.id.media_image_view)).getDrawable() instanceof GifDrawable);
        StoryPageFragment image = page(story, 1);
        await(image::isReady);
        assertTrue(((ImageView) image.getMediaContainer().findViewById(R.id.media_image_view)).getDrawable() != null);
    }

    @Test
    public void j28_youtubePageCuesItsVideo() throws Exception {
        GoodnessStoryContentActivity story = openStory(3);
        StoryPageFragment page = page(story, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup media = (ViewGroup) page.getMediaContainer();
        // The YouTube page's last child is a text view naming the video.
        assertEquals("YouTube ramesh-night-school", ((TextView) media.getChildAt(media.getChildCount() - 1)).getText().toString());
    }

    /** Plays the story's video page as the user does: wait for its thumbnail, tap play, let the player prepare. */
    private static VideoView play(GoodnessStoryContentActivity story, int position) {
        StoryPageFragment page = page(story, position);
        await(page::isReady);
        // The thumbnail tap is what starts the video; before it no URI is set.
        page.getView().findViewById(R.id.thumbnail_frame).performClick();
        return page.getMediaContainer().findViewById(R.id.video_view);
    }

    @Test
    public void j28_uploadedVideoPlaysHdOnWifiSdOnMobile() throws Exception {
        ConnectivityManager connectivity = context().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        GoodnessStoryContentActivity story = openStory(1);
        VideoView video = play(story, 0);
        assertEquals(base() + "media/s2p1_hd.mp4", shadowOf(video).getVideoURIString());
        // The shadow VideoView never prepares by itself, so the prepared callback is fired here.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
        assertEquals(View.VISIBLE, video.getVisibility());

        // Switched to mobile before relaunching, so the new screen picks the non-HD file.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        story.finish();
        assertEquals(base() + "media/s2p1.mp4", shadowOf(play(launch(story.getIntent()), 0)).getVideoURIString());
    }

    @Test
    public void j28_uploadedVideoPrefersHls() throws Exception {
        // Where the page has an HLS stream, it is used before the MP4 files.
        assertEquals(base() + "media/s4p3.m3u8", shadowOf(play(openStory(3), 2)).getVideoURIString());
    }

    @Test
    public void j28_vastPagePlaysItsAdThroughToTheEnd() throws Exception {
        GoodnessStoryContentActivity story = openStory(2);
        play(story, 1);
        View replay = page(story, 1).getMediaContainer().findViewById(R.id.replay_button);
        // Replay appears only once the VAST ad has played to its end.
        await(() -> replay.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, page(story, 1).getMediaContainer().findViewById(R.id.vast_ad_container).getVisibility());
    }

    // ---- J29 event media

    @Test
    public void j29_savedEventOpensItsMedia() throws Exception {
        GoodnessStoriesActivity feed = feed();
        // Saved after the feed opens; the events screen loads the list when it starts.
        ApiFactory.getAuthService(context()).saveEvent("110").execute();
        ((NavigationView) feed.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.setting_events, 0);
        EventSaveActivity events = launch(started(EventSaveActivity.class));
        ListView list = events.findViewById(R.id.content_save_listview);
        // A ListView in Robolectric has no row views until they are populated.
        shadowOf(list).populateItems();
        list.getChildAt(0).performClick();
        EventMediaActivity media = launch(started(EventMediaActivity.class));
        ImageView image = media.findViewById(R.id.media_image_view);
        await(() -> image.getDrawable() != null);
        assertEquals(View.VISIBLE, image.getVisibility());
    }

    // ---- J23 author profile

    @Test
    public void j23_authorFromTheFeedShowsDetailsAndStoriesPastTheLastPage() throws Exception {
        card(0).findViewById(R.id.author_details).performClick();
        AuthorProfileActivity author = launch(started(AuthorProfileActivity.class));
        assertEquals("Kavya Menon", text(author, R.id.author_name));
        assertEquals("Storyteller", text(author, R.id.author_title));
        RecyclerView grid = author.findViewById(R.id.author_story_recycler_view);
        assertEquals(3, grid.getAdapter().getItemCount());
        // scrolling to the end asks for page 2, past the author's last page: the grid stays
        ((androidx.core.widget.NestedScrollView) author.findViewById(R.id.author_profile_scrollView)).scrollTo(0, 10_000);
        settle();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void j23_unknownAuthorShowsNoAuthor() throws Exception {
        signIn("9800000008");
        // An author id the server does not know, started directly rather than from the feed.
        Intent intent = new Intent(context(), AuthorProfileActivity.class).putExtra("AUTHOR_ID", "a404");
        AuthorProfileActivity author = launch(intent);
        assertEquals(View.VISIBLE, author.findViewById(R.id.no_author_found).getVisibility());
        assertEquals(View.GONE, author.findViewById(R.id.main_constraint).getVisibility());
    }
}
