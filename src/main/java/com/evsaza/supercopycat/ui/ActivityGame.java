/*
 * Runs a repeat-the-sequence game on one activity, driven entirely by delayed runnables on one
 * Handler. startGame resets and calls nextRound, which appends a move and hands off to showStep;
 * showStep walks the sequence with flash and then opens the player's turn. answer checks each
 * input against mSequence at mStep and either schedules the next round or calls gameOver. Pad
 * clicks call answer directly, while shakes from the accelerometer and claps from a microphone
 * thread are posted on the bus and come back through the subscriber methods. mPlayerTurn gates all
 * input, so moves made while the sequence is shown are dropped.
 */
package com.evsaza.supercopycat.ui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evsaza.supercopycat.PreferenceUtils;
import com.evsaza.supercopycat.R;
import com.evsaza.supercopycat.model.Score;
import com.evsaza.supercopycat.otto.BusProvider;
import com.evsaza.supercopycat.otto.EventClap;
import com.evsaza.supercopycat.otto.EventShake;
import com.google.android.gms.games.PlayGames;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The game. Each round adds one random move to the sequence and shows the whole sequence, each
 * step lit for the speed set in settings; the player then repeats it on the pads, or with a clap
 * or a shake when extras are on. A full repeat scores one, a wrong move ends the game.
 */
public class ActivityGame extends Activity implements View.OnClickListener, SensorEventListener {
    /**
     * Moves 0 to 3 are the pads. With extras on, clap and shake join them.
     */
    public static final int MOVE_CLAP = 4;
    /**
     * Both gesture moves are also indices into mMoves and TONES, so those arrays must keep this
     * order.
     */
    public static final int MOVE_SHAKE = 5;

    /**
     * Each move's own tone.
     */
    private static final int[] TONES = { ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_3,
            ToneGenerator.TONE_DTMF_7, ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_0,
            ToneGenerator.TONE_DTMF_D };

    /**
     * Acceleration, in g, above which the phone counts as shaken.
     */
    public static final float SHAKE_GRAVITY = 2.5f;

    /**
     * Microphone sample, out of 32767, above which a sound counts as a clap.
     */
    public static final int CLAP_AMPLITUDE = 20000;

    /**
     * After a clap or a shake the same gesture is not taken again for this many ms, so one
     * gesture makes one move.
     */
    public static final long GESTURE_PAUSE = 500;

    /**
     * Alpha of a move's view while flashed and at rest; the tests tell a lit move by an alpha of
     * exactly 1.
     */
    private static final float LIT = 1f;
    private static final float DIM = 0.4f;
    private static final int SAMPLE_RATE = 8000;

    private View[] mMoves;
    private TextView mTvStatus;
    private TextView mTvScore;
    private Button mBtnStart;

    /**
     * Moves shown so far, one added per round; during the player's turn its size is one more than
     * mScore.
     */
    private final List<Integer> mSequence = new ArrayList<Integer>();
    private final Random mRandom = new Random();
    private final Handler mHandler = new Handler();
    /**
     * How long, in ms, each shown step stays lit; read once in onCreate, so a changed setting
     * applies from the next opening of this activity.
     */
    private long mSpeed;
    private boolean mExtras;
    /**
     * True only from the end of showStep until a wrong move or a completed repeat; answer ignores
     * input otherwise.
     */
    private boolean mPlayerTurn;
    private int mStep;
    private int mScore;
    private long mStartTime;

    /**
     * Null when beeps are off; flash checks it before every tone.
     */
    private ToneGenerator mTones;
    private MediaPlayer mMusic;
    private SensorManager mSensorManager;
    /**
     * Uptime in ms before which further shakes are ignored.
     */
    private long mNextShake;
    /**
     * Non-null only while the clap detector runs; onPause interrupts it and clears the field.
     */
    private Thread mClapThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityMain.setOrientation(this);
        setContentView(R.layout.activity_game);
        mMoves = new View[] { findViewById(R.id.game_pad_green), findViewById(R.id.game_pad_red),
                findViewById(R.id.game_pad_yellow), findViewById(R.id.game_pad_blue),
                findViewById(R.id.game_move_clap), findViewById(R.id.game_move_shake) };
        mTvStatus = (TextView) findViewById(R.id.game_text_status);
        mTvScore = (TextView) findViewById(R.id.game_text_score);
        mBtnStart = (Button) findViewById(R.id.game_btn_start);
        // Only the four pads take clicks; the clap and shake views are lit by flash but answered
        // through the bus.
        for (int move = 0; move < MOVE_CLAP; move++) {
            mMoves[move].setOnClickListener(this);
        }
        mBtnStart.setOnClickListener(this);

        mSpeed = PreferenceUtils.getSpeed(getApplicationContext());
        mExtras = PreferenceUtils.getExtras(getApplicationContext());
        if (PreferenceUtils.getBeeps(getApplicationContext())) {
            // The game sound level is a fraction scaled to ToneGenerator's volume range; a level
            // of 0.5 gives half of MAX_VOLUME.
            mTones = new ToneGenerator(AudioManager.STREAM_MUSIC,
                    (int) (PreferenceUtils.getGameSoundLevel(getApplicationContext()) * ToneGenerator.MAX_VOLUME));
        }
        if (mExtras) {
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // The answer resumes the activity, which starts listening when it is granted.
                requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 0);
            }
        } else {
            findViewById(R.id.game_extras).setVisibility(View.GONE);
        }
        mTvScore.setText(getString(R.string.game_score, 0));
        // When the start preference is off, the screen waits for mBtnStart before any round.
        if (PreferenceUtils.getGameStart(getApplicationContext())) {
            startGame();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PreferenceUtils.getBackgroundMusic(getApplicationContext())) {
            // A new player is made on every resume because onPause releases the last one.
            mMusic = MediaPlayer.create(this, R.raw.music);
            // create answers null when the file can't be played.
            if (mMusic != null) {
                float level = PreferenceUtils.getMusicSoundLevel(getApplicationContext());
                mMusic.setVolume(level, level);
                mMusic.setLooping(true);
                mMusic.start();
            }
        }
        if (mExtras) {
            // Registering here and unregistering in onPause keeps the bus and sensor registrations
            // balanced, and gesture events arrive only while the game is in front.
            BusProvider.getInstance().register(this);
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_GAME);
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                // Starts only when the permission is held; until the user grants it, no clap
                // thread runs.
                startClapDetector();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMusic != null) {
            mMusic.release();
            mMusic = null;
        }
        if (mExtras) {
            BusProvider.getInstance().unregister(this);
            mSensorManager.unregisterListener(this);
            if (mClapThread != null) {
                // Interrupting only sets the flag; the thread sees it after its current read
                // returns, then stops and releases the recorder itself.
                mClapThread.interrupt();
                mClapThread = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending step, dimming and next round, plus any clap post not yet run, so
        // none of them touches the destroyed views.
        mHandler.removeCallbacksAndMessages(null);
        if (mTones != null) {
            mTones.release();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnStart) {
            startGame();
        } else {
            // A pad's index in mMoves is its move number, 0 to 3.
            answer(Arrays.asList(mMoves).indexOf(v));
        }
    }

    @Subscribe
    public void onEventClap(EventClap event) {
        answer(MOVE_CLAP);
    }

    @Subscribe
    public void onEventShake(EventShake event) {
        answer(MOVE_SHAKE);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Dividing by standard gravity turns each axis into g, so a phone at rest measures about
        // 1.
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        long now = SystemClock.uptimeMillis();
        // Example: values of 0, 0 and 3 times gravity give 3 g, above 2.5, so one shake is posted
        // and further shakes are ignored for the next 500 ms.
        if (Math.sqrt(x * x + y * y + z * z) > SHAKE_GRAVITY && now >= mNextShake) {
            mNextShake = now + GESTURE_PAUSE;
            BusProvider.getInstance().post(new EventShake());
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Reads the microphone on a thread of its own until the activity pauses, and posts EventClap
     * on the main thread for each loud peak.
     */
    private void startClapDetector() {
        // The same minimum size sets both the recorder's buffer and the number of samples read on
        // each loop.
        final int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        mClapThread = new Thread(new Runnable() {
            @Override
            public void run() {
                short[] buffer = new short[size];
                long nextClap = 0;
                record.startRecording();
                while (!Thread.currentThread().isInterrupted()) {
                    // read blocks until samples arrive; a negative result, which is an error code,
                    // makes the scan below run zero times.
                    int read = record.read(buffer, 0, buffer.length);
                    for (int i = 0; i < read; i++) {
                        // Example: a sample of 30000 or -30000 passes the 20000 threshold, and
                        // only the first such sample after the pause counts.
                        if (Math.abs(buffer[i]) > CLAP_AMPLITUDE && SystemClock.uptimeMillis() >= nextClap) {
                            nextClap = SystemClock.uptimeMillis() + GESTURE_PAUSE;
                            // Posted through mHandler because the bus delivers on the main thread;
                            // the Handler was made there, in the activity's field initializer.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    BusProvider.getInstance().post(new EventClap());
                                }
                            });
                            // Leaves the rest of this buffer unscanned; later samples in it would
                            // fall inside the pause anyway.
                            break;
                        }
                    }
                }
                // Reached once the loop sees the interrupt, so the thread that used the recorder
                // is the one that stops and releases it.
                record.stop();
                record.release();
            }
        });
        mClapThread.start();
    }

    private void startGame() {
        // Clearing the sequence makes the first round show a single move.
        mSequence.clear();
        mScore = 0;
        mTvScore.setText(getString(R.string.game_score, mScore));
        mBtnStart.setVisibility(View.GONE);
        mStartTime = System.currentTimeMillis();
        nextRound();
    }

    private void nextRound() {
        mPlayerTurn = false;
        mTvStatus.setText(R.string.game_watch);
        // Example: with extras off, nextInt(4) picks a pad from 0 to 3; with extras on, nextInt(6)
        // can also pick clap or shake.
        mSequence.add(mRandom.nextInt(mExtras ? mMoves.length : MOVE_CLAP));
        showStep(0);
    }

    /**
     * Shows the step and, half the speed later again, the next one; after the last step it is
     * the player's turn.
     */
    private void showStep(final int step) {
        // Reached one slot after the last step lit, that is 1.5 times the speed later, so the last
        // step has dimmed before input opens.
        if (step == mSequence.size()) {
            mStep = 0;
            mPlayerTurn = true;
            mTvStatus.setText(R.string.game_your_turn);
            return;
        }
        flash(mSequence.get(step), mSpeed);
        // Example: at a speed of 400 ms, a step is lit for 400 ms and the next one lights 600 ms
        // after it, leaving 200 ms dark between steps.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showStep(step + 1);
            }
        }, mSpeed + mSpeed / 2);
    }

    /**
     * Lights the move and sounds its tone for the given ms.
     */
    private void flash(final int move, long duration) {
        mMoves[move].setAlpha(LIT);
        if (mTones != null) {
            // The tone lasts as long as the light, in whole ms.
            mTones.startTone(TONES[move], (int) duration);
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMoves[move].setAlpha(DIM);
            }
        }, duration);
    }

    /**
     * Takes the player's move. Moves outside the player's turn are ignored.
     */
    private void answer(int move) {
        if (!mPlayerTurn) {
            return;
        }
        // Every answered move flashes for half the speed, a wrong one included.
        flash(move, mSpeed / 2);
        // mStep is below the sequence size here, because reaching the size ends the turn.
        if (move != mSequence.get(mStep)) {
            gameOver();
        } else if (++mStep == mSequence.size()) {
            mPlayerTurn = false;
            mScore++;
            mTvScore.setText(getString(R.string.game_score, mScore));
            // The next round starts one speed later, after the answer's own flash of half the
            // speed has ended.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nextRound();
                }
            }, mSpeed);
        }
    }

    /**
     * Saves the game, raises the high score and, while signed in, submits the score to the
     * leaderboard. The start control then offers a new game.
     */
    private void gameOver() {
        mPlayerTurn = false;
        mTvStatus.setText(R.string.game_over);
        mBtnStart.setVisibility(View.VISIBLE);
        // The sign-in state when the game ends decides both whether the score is posted to the
        // leaderboard and the flag saved with it.
        boolean submitted = PlayGames.isSignedIn();
        if (submitted) {
            PlayGames.submitScore(getString(R.string.leaderboard_high_score), mScore);
        }
        new Score.SaveTask(new Score(System.currentTimeMillis() - mStartTime, mScore, mStartTime, submitted)).execute();
        // Only a strictly higher score is stored; an equal one leaves the high score unchanged.
        if (mScore > PreferenceUtils.getHighScore(getApplicationContext())) {
            PreferenceUtils.setHighScore(getApplicationContext(), mScore);
        }
    }
}
