/*
 * Exercises the launcher activity under Robolectric: the first screen, navigation to settings and
 * info, the sound toggles on home, and Play Games sign-in through the test PlayGames class. Each
 * test starts a fresh ActivityMain and checks visible results such as fragment tags, view
 * visibility, drawables and started intents.
 */
package com.evsaza.supercopycat.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageButton;

import com.evsaza.supercopycat.AppTest;
import com.evsaza.supercopycat.PreferenceUtils;
import com.evsaza.supercopycat.R;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityMainTest extends AppTest {

    /** The README's start command: the launcher shows the home screen, saved as target/home.png. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startShowsHome() throws Exception {
        ActivityMain activity = start();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(FragmentHome.TAG));
        View decor = activity.getWindow().getDecorView();
        // setup has laid out the decor view, so its size is the screen's, and NATIVE graphics mode
        // makes the draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void settingsAndInfoButtonsShowTheirScreens() {
        ActivityMain activity = start();
        click(activity, R.id.home_btn_settings);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(FragmentSettings.TAG));
        // Settings was added to the back stack, so popping it returns to home, where the info
        // button is.
        activity.getSupportFragmentManager().popBackStackImmediate();
        click(activity, R.id.home_btn_info);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(FragmentInfo.TAG));
    }

    @Test
    public void soundIconsFlipTheirPreferenceAndIcon() {
        ActivityMain activity = start();
        // Beeps start on, so one click turns them off.
        click(activity, R.id.home_btn_sound_beeps);
        assertFalse(PreferenceUtils.getBeeps(activity));
        assertEquals(R.drawable.ic_action_sound_off, iconOf(activity, R.id.home_btn_sound_beeps));
        click(activity, R.id.home_btn_sound_music);
        // Two clicks return music to its starting state, on.
        click(activity, R.id.home_btn_sound_music);
        assertTrue(PreferenceUtils.getBackgroundMusic(activity));
        assertEquals(R.drawable.ic_action_music, iconOf(activity, R.id.home_btn_sound_music));
    }

    private static int iconOf(ActivityMain activity, int id) {
        // The resource id the button's drawable was loaded from tells which icon is shown.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Signed out the leaderboard can't be used; signing in switches the buttons and opens it. */
    @Test
    public void signInEnablesTheLeaderboard() {
        ActivityMain activity = start();
        View signIn = activity.findViewById(R.id.home_btn_sign_in);
        View score = activity.findViewById(R.id.home_btn_score);
        assertEquals(View.VISIBLE, signIn.getVisibility());
        assertFalse(score.isClickable());

        click(activity, R.id.home_btn_sign_in);
        assertTrue(PlayGames.isSignedIn());
        assertEquals(View.GONE, signIn.getVisibility());
        click(activity, R.id.home_btn_score);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayGamesActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.hasExtra(PlayGamesActivity.EXTRA_LEADERBOARD));
    }

    @Test
    public void failedSignInShowsTheButtonAgain() {
        ActivityMain activity = start();
        // Makes the next sign-in report failure, which ActivityMain posts as
        // EventPlayGamesSignInError.
        PlayGames.failNextSignIn();
        click(activity, R.id.home_btn_sign_in);
        assertFalse(PlayGames.isSignedIn());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_btn_sign_in).getVisibility());
        assertFalse(activity.findViewById(R.id.home_btn_score).isClickable());
    }

    /** A dialog over the screen pauses and resumes it without a stop; sign-in events still arrive. */
    @Test
    public void pauseAndResumeKeepTheScreensWorking() {
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        // A pause and resume before any click, then a sign-in that still hides the button, shows
        // that home still receives the sign-in event.
        ActivityMain activity = controller.pause().resume().get();
        click(activity, R.id.home_btn_sign_in);
        assertEquals(View.GONE, activity.findViewById(R.id.home_btn_sign_in).getVisibility());
        click(activity, R.id.home_btn_settings);
        // The same check on the settings screen, ending with a sign-out.
        controller.pause().resume();
        click(activity, R.id.settings_btn_sign_out);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_btn_sign_in).getVisibility());
    }
}
