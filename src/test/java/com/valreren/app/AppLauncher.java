package com.valreren.app;

import android.app.Activity;
import android.content.Intent;

import com.valreren.app.activity.SplashActivity;

import org.junit.Test;

/**
 * The start command of the README: starts the replacement backend, launches SplashActivity and prints the
 * screen that the app reaches. Not part of the test run (surefire excludes it unless named with -Dtest).
 */
public class AppLauncher extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity splash = launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        final Activity screen = follow(splash);
        waitUntil("the first screen's content", () -> texts(screen).size() > 1);
        Thread.sleep(500);
        waitUntil("the first screen's content", () -> true);
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
        for (String text : texts(screen)) {
            System.out.println("   " + text);
        }
    }
}
