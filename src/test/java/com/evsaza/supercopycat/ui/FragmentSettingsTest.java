/*
 * Opens the settings screen from home and checks three things: each toggle, radio button and
 * volume group writes its preference and updates the screen; sign-in and sign-out swap their
 * buttons; and the reset button restores the defaults but keeps the high score. Each test reads
 * the stored values back through PreferenceUtils.
 */
package com.evsaza.supercopycat.ui;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evsaza.supercopycat.AppTest;
import com.evsaza.supercopycat.PreferenceUtils;
import com.evsaza.supercopycat.R;
import com.google.android.gms.games.PlayGames;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FragmentSettingsTest extends AppTest {

    private static ActivityMain openSettings() {
        ActivityMain activity = start();
        click(activity, R.id.home_btn_settings);
        return activity;
    }

    /**
     * index is the child's position inside the RadioGroup; the cast assumes that child is a
     * RadioButton.
     */
    private static RadioButton volume(ActivityMain activity, int group, int index) {
        return (RadioButton) ((RadioGroup) activity.findViewById(group)).getChildAt(index);
    }

    @Test
    public void togglesSaveAndShowTheirVolumeRows() {
        ActivityMain activity = openSettings();
        // One click flips each toggle from its default, so background music, beeps and game start
        // are on by default and extras are off.
        click(activity, R.id.settings_toggle_background);
        assertFalse(PreferenceUtils.getBackgroundMusic(activity));
        // Turning background music off hides its volume row and divider, but the game volume row
        // stays visible until beeps are turned off below.
        assertEquals(View.GONE, activity.findViewById(R.id.settings_background_volume_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.settings_background_volume_divider).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_game_volume_view).getVisibility());
        click(activity, R.id.settings_toggle_beeps);
        assertFalse(PreferenceUtils.getBeeps(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.settings_game_volume_view).getVisibility());
        click(activity, R.id.settings_toggle_extras);
        assertTrue(PreferenceUtils.getExtras(activity));
        click(activity, R.id.settings_toggle_start);
        assertFalse(PreferenceUtils.getGameStart(activity));
    }

    @Test
    public void landscapeIsSavedAndTurnsTheActivity() {
        ActivityMain activity = openSettings();
        click(activity, R.id.settings_radio_orientation_landscape);
        assertEquals(FragmentSettings.ORIENTATION_LANDSCAPE, PreferenceUtils.getOrientation(activity));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void speedIsSaved() {
        ActivityMain activity = openSettings();
        click(activity, R.id.settings_radio_orientation_fast);
        assertEquals(FragmentSettings.SPEED_FAST, PreferenceUtils.getSpeed(activity));
    }

    @Test
    public void eachVolumeGroupSavesItsOwnLevel() {
        ActivityMain activity = openSettings();
        // Index 4 of the background group is expected to save SOUND_WHISPER and index 0 of the
        // game group SOUND_LOUD, each to its own preference; the delta of 0f asks for exact float
        // equality.
        volume(activity, R.id.settings_group_background_volume, 4).performClick();
        volume(activity, R.id.settings_group_game_volume, 0).performClick();
        assertEquals(FragmentSettings.SOUND_WHISPER, PreferenceUtils.getMusicSoundLevel(activity), 0f);
        assertEquals(FragmentSettings.SOUND_LOUD, PreferenceUtils.getGameSoundLevel(activity), 0f);
    }

    @Test
    public void signInAndOutSwitchTheButtons() {
        ActivityMain activity = start();
        // Signing in before opening settings lets the settings achievement be recorded and leaves
        // the sign-in button hidden.
        click(activity, R.id.home_btn_sign_in);
        click(activity, R.id.home_btn_settings);
        assertTrue(PlayGames.getAchievements().contains(activity.getString(R.string.achievement_settings)));
        assertEquals(View.GONE, activity.findViewById(R.id.settings_btn_sign_in).getVisibility());
        click(activity, R.id.settings_btn_sign_out);
        assertFalse(PlayGames.isSignedIn());
        assertEquals(View.GONE, activity.findViewById(R.id.settings_btn_sign_out).getVisibility());
        click(activity, R.id.settings_btn_sign_in);
        assertTrue(PlayGames.isSignedIn());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_btn_sign_out).getVisibility());
    }

    @Test
    public void resetRestoresDefaultsAndKeepsTheHighScore() {
        // The high score is written through a first activity before settings opens in a second
        // one, so the reset is checked against a value that is already stored.
        PreferenceUtils.setHighScore(start(), 7);
        ActivityMain activity = openSettings();
        // Speed, game volume and background music are moved off their defaults so that the reset
        // has something to restore.
        click(activity, R.id.settings_radio_speed_slow);
        volume(activity, R.id.settings_group_game_volume, 3).performClick();
        click(activity, R.id.settings_toggle_background);
        click(activity, R.id.settings_btn_default);
        assertEquals(FragmentSettings.SPEED_NORMAL, PreferenceUtils.getSpeed(activity));
        assertEquals(FragmentSettings.SOUND_NORMAL, PreferenceUtils.getGameSoundLevel(activity), 0f);
        assertTrue(PreferenceUtils.getBackgroundMusic(activity));
        // The reset must also re-check the screen's radios, not only the stored values: normal
        // orientation, and game volume index 1, which matches SOUND_NORMAL.
        assertTrue(((RadioButton) activity.findViewById(R.id.settings_radio_orientation_normal)).isChecked());
        assertTrue(volume(activity, R.id.settings_group_game_volume, 1).isChecked());
        assertEquals(7, PreferenceUtils.getHighScore(activity));
    }
}
