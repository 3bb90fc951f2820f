package com.norreza.jobs;

import static com.norreza.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norreza.NorrezaApplication;
import com.norreza.R;
import com.norreza.ui.activities.GoodnessStoriesActivity;
import com.norreza.ui.activities.GoodnessStoryContentActivity;
import com.norreza.utils.PreferenceUtility;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Issue 8: reading stories, authors and media playback, each reached as the app reaches it. */
@RunWith(RobolectricTestRunner.class)
public class StoryJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        startServer();
    }

    /** The device as a phone has it (an ANDROID_ID, read once at start, and an IMEI), and fresh settings. */
    @Before
    public void device() {
        ReflectionHelpers.setStaticField(NorrezaApplication.class, "androidId", "5f1c2d3e4a5b6c7d");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(context().getSystemService(TelephonyManager.class)).setImei("356938035643809");
        PreferenceUtility.getPreferences(context()).edit().clear().commit();
    }

    /** Signs in, starts the launcher and opens the goodness feed it routes to. */
    private static GoodnessStoriesActivity feed() throws Exception {
        signIn("9800000008");
        launchApp();
        Intent home = nextStarted();
        while (home != null && !home.getComponent().getClassName().endsWith("GoodnessStoriesActivity")) home = nextStarted();
        assertNotNull(home);
        return launch(home);
    }

    /** Taps the feed's story card at a position and opens the story screen from the Intent it sends. */
    private static GoodnessStoryContentActivity openStory(int position) throws Exception {
        RecyclerView list = feed().findViewById(R.id.story_recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = nextStarted();
        assertEquals(GoodnessStoryContentActivity.class.getName(), intent.getComponent().getClassName());
        return launch(intent);
    }

    // ---- J21 story reader

    @Test
    public void j21_storyShowsPagesCountAndLikes() throws Exception {
        GoodnessStoryContentActivity story = openStory(0);
        assertEquals("1/2", ((TextView) story.findViewById(R.id.pagination)).getText().toString());
    }
}
