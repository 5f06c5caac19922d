package com.evsaza.supercopycat;

import com.google.android.gms.games.PlayGames;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        PlayGames.signOut();
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }
}
