package com.raldebex.homework;

import android.app.Activity;
import android.content.Intent;

import com.raldebex.homework.init.InitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host: Robolectric launches InitActivity with the stand-in backend running,
 * opens the screen the app goes to and prints that screen's visible text.
 * Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch extends AppTest {

    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(InitActivity.class).setup();
        Intent next = nextStarted();
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("== " + screen.getClass().getSimpleName());
        System.out.println(visibleText(screen.getWindow().getDecorView()));
    }
}
