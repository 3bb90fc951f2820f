package com.norreza.jobs;

import static com.norreza.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norreza.R;
import com.norreza.api.ApiFactory;
import com.norreza.ui.activities.AuthorProfileActivity;
import com.norreza.ui.activities.GoodnessStoriesActivity;
import com.norreza.ui.activities.GoodnessStoryContentActivity;
import com.norreza.utils.PreferenceUtility;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 8: reading stories, authors and media playback, each reached as the app reaches it. */
@RunWith(RobolectricTestRunner.class)
public class StoryJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        // Retrofit delivers answers on the main looper only when it sees Android's VM, as on a phone.
        System.setProperty("java.vm.name", "Dalvik");
        startServer();
    }

    /** A phone's IMEI, readable once the phone-state permission is granted, and fresh settings. */
    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(context().getSystemService(TelephonyManager.class)).setImei("356938035643809");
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
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a story card and opens the story screen from the Intent the feed sends. */
    private static GoodnessStoryContentActivity openStory(int position) throws Exception {
        card(position).performClick();
        return launch(started(GoodnessStoryContentActivity.class));
    }

    private static Intent started(Class<?> type) {
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean likedOnServer(String storyId) throws Exception {
        return ApiFactory.getAuthService(context()).getStoryLikes(storyId).execute().body().isLiked();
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
        String etag = PreferenceUtility.getString(context(), "GOODNESS_STORY_CONTENT_ETAG", null);
        assertNotNull(etag);
        GoodnessStoryContentActivity cached = launch(again);
        assertEquals("1/2", text(cached, R.id.pagination));
        assertEquals(etag, PreferenceUtility.getString(context(), "GOODNESS_STORY_CONTENT_ETAG", null));
    }

    // ---- J23 author profile

    @Test
    public void j23_authorFromTheFeedShowsDetailsAndStories() throws Exception {
        card(0).findViewById(R.id.author_details).performClick();
        AuthorProfileActivity author = launch(started(AuthorProfileActivity.class));
        assertEquals("Kavya Menon", text(author, R.id.author_name));
        assertEquals("Storyteller", text(author, R.id.author_title));
        RecyclerView grid = author.findViewById(R.id.author_story_recycler_view);
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void j23_unknownAuthorShowsNoAuthor() throws Exception {
        signIn("9800000008");
        Intent intent = new Intent(context(), AuthorProfileActivity.class).putExtra("AUTHOR_ID", "a404");
        AuthorProfileActivity author = launch(intent);
        assertEquals(View.VISIBLE, author.findViewById(R.id.no_author_found).getVisibility());
        assertEquals(View.GONE, author.findViewById(R.id.main_constraint).getVisibility());
    }
}
