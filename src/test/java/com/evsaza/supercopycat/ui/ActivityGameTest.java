/*
 * Drives ActivityGame under Robolectric with a fixed fast speed and a scripted microphone,
 * advancing the paused main looper by exact amounts to follow its timed steps. watch reads the
 * shown sequence by sampling which move is lit once per step slot, and repeat plays it back
 * through clicks, loud audio or a sensor event. Tests then check the score text, saved
 * preferences, leaderboard entries, stored scores, sounds, music and the extras screen. close
 * tears down any opened activity so its clap thread and handler work stop before the next test.
 */
package com.evsaza.supercopycat.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.evsaza.supercopycat.AppTest;
import com.evsaza.supercopycat.PreferenceUtils;
import com.evsaza.supercopycat.R;
import com.evsaza.supercopycat.model.DatabaseQueries;
import com.evsaza.supercopycat.model.Score;
import com.google.android.gms.games.PlayGames;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class ActivityGameTest extends AppTest {
    private static final long SPEED = FragmentSettings.SPEED_EXTREME;
    private static final int[] MOVES = { R.id.game_pad_green, R.id.game_pad_red, R.id.game_pad_yellow,
            R.id.game_pad_blue, R.id.game_move_clap, R.id.game_move_shake };

    /**
     * Number of claps asked for; the audio source reads it on the clap thread, so it is atomic.
     */
    private final AtomicInteger mClaps = new AtomicInteger();
    private final Context mContext = RuntimeEnvironment.getApplication();
    private ActivityController<ActivityGame> mController;
    private ActivityGame mGame;

    @Before
    public void setUp() {
        PreferenceUtils.setSpeed(mContext, SPEED);
        // The microphone is silent but for one loud buffer for each clap asked for.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Example: after mClaps.set(1), the next read fills the whole buffer with 30000,
                // above CLAP_AMPLITUDE, and resets the count so later reads are silent again.
                Arrays.fill(data, offset, offset + size, mClaps.getAndSet(0) > 0 ? (short) 30000 : 0);
                // Always a full buffer, so the detector's reads never come up short.
                return size;
            }
        });
    }

    @After
    public void close() {
        if (mController != null) {
            // Pausing interrupts the clap thread, and destroying drops pending handler work.
            mController.pause().stop().destroy();
        }
    }

    private void open() {
        mController = Robolectric.buildActivity(ActivityGame.class).setup();
        mGame = mController.get();
    }

    private String text(int id) {
        return ((TextView) mGame.findViewById(id)).getText().toString();
    }

    private boolean lit(int move) {
        // Matches the activity's lit alpha exactly; the resting alpha is 0.4.
        return mGame.findViewById(MOVES[move]).getAlpha() == 1f;
    }

    /** Follows the shown sequence, step by step, until it is the player's turn. */
    private List<Integer> watch() {
        List<Integer> shown = new ArrayList<Integer>();
        while (!text(R.id.game_text_status).equals(mGame.getString(R.string.game_your_turn))) {
            for (int move = 0; move < MOVES.length; move++) {
                if (lit(move)) {
                    shown.add(move);
                }
            }
            // One slot is 1.5 times the speed, the same spacing showStep uses, so each sample
            // lands where exactly one step has just lit.
            ShadowLooper.idleMainLooper(SPEED + SPEED / 2, MILLISECONDS);
        }
        return shown;
    }

    /** Repeats the moves as a player does: a pad by click, a clap as loud audio, a shake by the sensor. */
    private void repeat(List<Integer> moves) throws InterruptedException {
        for (int move : moves) {
            if (move >= ActivityGame.MOVE_CLAP) {
                // Advancing past GESTURE_PAUSE first moves the uptime clock beyond the last
                // gesture's pause, so a repeated clap or shake is not dropped.
                ShadowLooper.idleMainLooper(ActivityGame.GESTURE_PAUSE, MILLISECONDS);
            }
            if (move == ActivityGame.MOVE_CLAP) {
                mClaps.set(1);
                // The clap comes back from another thread through the main looper, so the test
                // waits until the clap view lights.
                waitFor(() -> lit(ActivityGame.MOVE_CLAP));
            } else if (move == ActivityGame.MOVE_SHAKE) {
                SensorManager sensors = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
                // 3 g along z is above SHAKE_GRAVITY.
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                        .setValues(new float[] { 0, 0, 3 * SensorManager.GRAVITY_EARTH }).build());
            } else {
                mGame.findViewById(MOVES[move]).performClick();
            }
        }
        // Lets the round's delayed nextRound run after a full repeat.
        ShadowLooper.idleMainLooper(SPEED, MILLISECONDS);
    }

    /** Play from home: right rounds, then a wrong pad, while signed in. */
    @Test
    public void playedGameIsSavedSubmittedAndRaisesTheHighScore() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Signs in before the game so that its end submits the score.
        main.beginUserInitiatedSignIn();
        idle();
        main.findViewById(R.id.home_btn_play).performClick();
        // Builds the game from the intent that home's play button started.
        mController = Robolectric.buildActivity(ActivityGame.class, shadowOf(main).getNextStartedActivity()).setup();
        mGame = mController.get();

        List<Integer> sequence = new ArrayList<Integer>();
        for (int round = 1; round <= 2; round++) {
            List<Integer> shown = watch();
            assertEquals(round, shown.size());
            // Each round must show the previous sequence plus one new move.
            assertEquals(sequence, shown.subList(0, round - 1));
            sequence = shown;
            repeat(shown);
            assertEquals(mGame.getString(R.string.game_score, round), text(R.id.game_text_score));
        }
        List<Integer> shown = watch();
        // Example: if the first shown pad is 3, (3 + 1) % 4 clicks pad 0, which is always a
        // different pad.
        mGame.findViewById(MOVES[(shown.get(0) + 1) % 4]).performClick();

        assertEquals(mGame.getString(R.string.game_over), text(R.id.game_text_status));
        assertEquals(View.VISIBLE, mGame.findViewById(R.id.game_btn_start).getVisibility());
        assertEquals(2, PreferenceUtils.getHighScore(mContext));
        // The test PlayGames records submitted scores as name: value strings.
        assertTrue(PlayGames.getScores().contains(mGame.getString(R.string.leaderboard_high_score) + ": 2"));
        final DatabaseQueries.GetScoresTask scores = new DatabaseQueries.GetScoresTask(mContext);
        // SaveTask stores the score in the background, so the query is retried until the row
        // appears.
        waitFor(() -> scores.loadInBackground().size() == 1);
        Score score = scores.loadInBackground().get(0);
        assertEquals(2, score.getScore());
        assertTrue(score.isSubmitted());
        assertTrue(score.getTimePlayed() > 0);
    }

    @Test
    public void lowerScoreKeepsTheHighScore() {
        PreferenceUtils.setHighScore(mContext, 5);
        open();
        // A wrong first answer ends the game at a score of 0, below the stored 5.
        mGame.findViewById(MOVES[(watch().get(0) + 1) % 4]).performClick();
        assertEquals(5, PreferenceUtils.getHighScore(mContext));
    }

    @Test
    public void startTypeOffWaitsForTheStartControl() {
        PreferenceUtils.setGameStart(mContext, false);
        open();
        // No game has started, so the status was never set.
        assertEquals("", text(R.id.game_text_status));
        mGame.findViewById(R.id.game_btn_start).performClick();
        assertEquals(View.GONE, mGame.findViewById(R.id.game_btn_start).getVisibility());
        assertEquals(1, watch().size());
    }

    @Test
    public void eachStepIsLitForTheSpeed() {
        PreferenceUtils.setSpeed(mContext, FragmentSettings.SPEED_SLOW);
        PreferenceUtils.setGameStart(mContext, false);
        open();
        mGame.findViewById(R.id.game_btn_start).performClick();
        int move = 0;
        while (!lit(move)) {
            move++;
        }
        // One ms before the speed the step is still lit; at exactly the speed, flash's delayed
        // dimming has run.
        ShadowLooper.idleMainLooper(FragmentSettings.SPEED_SLOW - 1, MILLISECONDS);
        assertTrue(lit(move));
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        assertFalse(lit(move));
    }

    @Test
    public void beepsSoundEachShownStepOnlyWhenOn() {
        open();
        // Opening starts the game, so the first step has sounded one tone as long as the speed.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(SPEED, ShadowToneGenerator.getPlayedTones().get(0).duration().toMillis());
        close();

        PreferenceUtils.setBeeps(mContext, false);
        open();
        assertEquals(1, watch().size());
        // The count still being one after a whole shown round means the game without beeps played
        // no tone.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void musicLoopsAtItsLevelWhileTheGameIsInFront() {
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Every source reports a 1000 ms file, so MediaPlayer.create succeeds; the listener
        // collects each created player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        PreferenceUtils.setMusicSoundLevel(mContext, FragmentSettings.SOUND_SOFT);
        open();
        ShadowMediaPlayer music = shadowOf(players.get(0));
        assertEquals(ShadowMediaPlayer.State.STARTED, music.getState());
        assertTrue(players.get(0).isLooping());
        assertEquals(FragmentSettings.SOUND_SOFT, music.getLeftVolume(), 0f);
        mController.pause();
        assertEquals(ShadowMediaPlayer.State.END, music.getState());
        // Resuming creates a fresh player rather than reusing the released one.
        mController.resume();
        assertEquals(2, players.size());
        close();

        PreferenceUtils.setBackgroundMusic(mContext, false);
        open();
        // No third player: with music off, onResume creates none.
        assertEquals(2, players.size());
    }

    @Test
    public void gameKeepsTheOrientationOfSettings() {
        PreferenceUtils.setOrientation(mContext, FragmentSettings.ORIENTATION_LANDSCAPE);
        open();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mGame.getRequestedOrientation());
    }

    @Test
    public void extrasShowGesturesAndAskForTheMicrophone() {
        open();
        assertEquals(View.GONE, mGame.findViewById(R.id.game_extras).getVisibility());
        assertNull(shadowOf(mGame).getLastRequestedPermission());
        close();

        PreferenceUtils.setExtras(mContext, true);
        open();
        assertEquals(View.VISIBLE, mGame.findViewById(R.id.game_extras).getVisibility());
        // The permission is not granted here, so the request is made and the clap detector stays
        // off.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(mGame).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void extrasTakeClapsAndShakesAsAnswers() throws Exception {
        PreferenceUtils.setExtras(mContext, true);
        // Granting the microphone lets onResume start the clap detector, and the added
        // accelerometer gives getDefaultSensor a sensor to register.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SensorManager sensors = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        open();
        // Moves are random, so rounds go on until one sequence has held both gestures; each
        // passing score check shows that every move, gestures included, was taken.
        for (int round = 1; round < 60; round++) {
            List<Integer> shown = watch();
            repeat(shown);
            assertEquals(mGame.getString(R.string.game_score, round), text(R.id.game_text_score));
            if (shown.contains(ActivityGame.MOVE_CLAP) && shown.contains(ActivityGame.MOVE_SHAKE)) {
                return;
            }
        }
        fail("no clap and shake shown");
    }
}
