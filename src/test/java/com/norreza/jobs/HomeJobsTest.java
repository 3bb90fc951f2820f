package com.norreza.jobs;

import static com.norreza.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.norreza.ui.activities.GoodnessStoriesActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        startServer();
    }

    @Test
    public void smoke() throws Exception {
        signIn("9876500001");
        Activity splash = launchApp();
        Intent next = nextStarted();
        System.out.println("NEXT " + next);
        GoodnessStoriesActivity home = launch(next);
        System.out.println("NEXT2 " + nextStarted());
    }
}
