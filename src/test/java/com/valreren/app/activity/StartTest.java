package com.valreren.app.activity;

import android.app.Activity;
import android.content.Intent;

import com.valreren.app.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void newInstallReachesAllEvents() throws Exception {
        final Activity screen = follow(launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN)));
        assertEquals(AllEventsActivity.class, screen.getClass());
        waitUntil("the events of the backend", () -> texts(screen).contains("Partner Summit"));
        assertTrue(texts(screen).contains("Spring Tech Forum"));
    }

    @Test
    public void downloadedEventOpensItsHome() throws Exception {
        Activity home = downloadEvent("Spring Tech Forum");
        assertEquals(HomeActivity.class, home.getClass());
        System.out.println(texts(home));
    }
}
