/*
 * Base for Robolectric tests of the app. It resets static state before each test and offers
 * helpers that start the launcher and drive the paused main looper. Work posted to the main thread
 * runs only when idle is called, so every helper ends with it.
 */
package com.evsaza.supercopycat;

import com.evsaza.supercopycat.ui.ActivityMain;
import com.google.android.gms.games.PlayGames;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Each test starts with a new app: static state that outlives Robolectric's app is cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void resetStatics() {
        PreferenceUtils.prefs = null;
        PreferenceUtils.useDefault = false;
        // Ends any sign-in left over from an earlier test.
        PlayGames.signOut();
    }

    /** Starts the app at its launcher activity, showing FragmentHome. */
    protected static ActivityMain start() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
        return activity;
    }

    protected static void click(ActivityMain activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Waits for work on other threads, such as loaders and AsyncTasks, to show on the main thread. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Example: 500 tries 10 ms apart give about five seconds before the test fails.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
