/*
 * Shows the game's settings screen and keeps its switches, radio groups and account buttons in
 * step with values stored through PreferenceUtils. onCreateView finds the views. onActivityCreated
 * fills them from storage with setup() and only then attaches this fragment as their listener, so
 * the first fill writes nothing back. Each later switch or radio change goes through one of the
 * two onCheckedChanged methods, which map the checked control to a constant and store it. The
 * sign-in and sign-out buttons follow the activity's sign-in state, which is updated from clicks
 * and from Otto bus events received between onStart and onStop.
 */
package com.evsaza.supercopycat.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evsaza.supercopycat.PreferenceUtils;
import com.evsaza.supercopycat.R;
import com.evsaza.supercopycat.otto.BusProvider;
import com.evsaza.supercopycat.otto.EventPlayGameSignInSuccess;
import com.evsaza.supercopycat.otto.EventPlayGamesSignInError;
import com.evsaza.supercopycat.ui.base.BaseFragment;
import com.squareup.otto.Subscribe;

/**
 * Acts as the single listener for every toggle, radio group and button on the screen. It tells
 * sources apart by comparing the view or group reference, or the clicked view's id.
 */
public class FragmentSettings extends BaseFragment implements
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    public static final String TAG = "FragmentSettings";

    private CompoundButton mToggleBackground;
    private CompoundButton mToggleBeeps;
    private CompoundButton mToggleExtras;
    private CompoundButton mToggleGameStart;
    private RadioGroup mGroupOrientation;
    private RadioGroup mGroupSpeed;
    /**
     * Kept as a plain View because only its visibility and click listener are used.
     */
    private View mBtnSignIn;
    private Button mBtnSignOut;
    private RadioGroup mGroupVolumeBackground;
    private RadioGroup mGroupVolumeGame;
    /**
     * Each volume row and its divider are shown or hidden together, following the matching sound
     * toggle.
     */
    private View mViewVolumeGame;
    private View mViewVolumeBackground;
    private View mViewGameDivider;
    private View mViewBackgroundDivider;
    private Button mBtnDefault;

    /**
     * Slow speed setting.
     */
    public static final long SPEED_SLOW = 750;

    /**
     * Normal speed setting.
     */
    public static final long SPEED_NORMAL = 500;

    /**
     * Fast speed setting.
     */
    public static final long SPEED_FAST = 250;

    /**
     * Extreme speed setting.
     */
    public static final long SPEED_EXTREME = 125;

    /**
     * The screen orientation.
     */
    public static final int ORIENTATION_LANDSCAPE = 1;

    /**
     * The screen orientation.
     */
    public static final int ORIENTATION_PORTRAIT = 2;

    /**
     * Normal sound level.
     */
    public static final float SOUND_NORMAL = 0.500f;

    /**
     * Soft sound level.
     */
    public static final float SOUND_SOFT = 0.250f;

    /**
     * Very soft sound level.
     */
    public static final float SOUND_VERY_SOFT = 0.125f;

    /**
     * Loud sound level.
     */
    public static final float SOUND_LOUD = 1.0f;

    /**
     * Whisper sound level.
     */
    public static final float SOUND_WHISPER = 0.0625f;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment framework adds the
        // returned view itself.
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        mToggleBackground = (CompoundButton) v.findViewById(R.id.settings_toggle_background);
        mToggleBeeps = (CompoundButton) v.findViewById(R.id.settings_toggle_beeps);
        mToggleExtras = (CompoundButton) v.findViewById(R.id.settings_toggle_extras);
        mToggleGameStart = (CompoundButton) v.findViewById(R.id.settings_toggle_start);

        mGroupOrientation = (RadioGroup) v.findViewById(R.id.settings_group_orientation);
        mGroupSpeed = (RadioGroup) v.findViewById(R.id.settings_group_speed);
        mBtnSignIn = v.findViewById(R.id.settings_btn_sign_in);
        mBtnSignOut = (Button) v.findViewById(R.id.settings_btn_sign_out);

        mGroupVolumeBackground = (RadioGroup) v.findViewById(R.id.settings_group_background_volume);
        mGroupVolumeGame = (RadioGroup) v.findViewById(R.id.settings_group_game_volume);
        mViewVolumeGame = v.findViewById(R.id.settings_game_volume_view);
        mViewGameDivider = v.findViewById(R.id.settings_game_divider_view);
        mViewVolumeBackground = v.findViewById(R.id.settings_background_volume_view);
        mViewBackgroundDivider = v.findViewById(R.id.settings_background_volume_divider);

        mBtnDefault = (Button) v.findViewById(R.id.settings_btn_default);

        // Both account buttons start hidden; setup() later reveals exactly one of them once the
        // sign-in state is known.
        mBtnSignOut.setVisibility(View.GONE);
        mBtnSignIn.setVisibility(View.GONE);

        // Ad views are prepared here and then driven by the onResume, onPause and onDestroy hooks
        // below.
        adOnCreateView(v);
        setAdVisibility(true);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setup() must run before the listeners are attached. In the other order, every setChecked
        // inside it would fire a handler and store back the value it had just read.
        setup();
        mToggleBackground.setOnCheckedChangeListener(this);
        mToggleBeeps.setOnCheckedChangeListener(this);
        mToggleExtras.setOnCheckedChangeListener(this);
        mToggleGameStart.setOnCheckedChangeListener(this);
        mGroupOrientation.setOnCheckedChangeListener(this);
        mGroupVolumeBackground.setOnCheckedChangeListener(this);
        mGroupVolumeGame.setOnCheckedChangeListener(this);
        mGroupSpeed.setOnCheckedChangeListener(this);
        mBtnSignIn.setOnClickListener(this);
        mBtnSignOut.setOnClickListener(this);
        mBtnDefault.setOnClickListener(this);
        // Runs each time the activity is created, so the unlock request repeats whenever the
        // screen is opened.
        mActivity.unlockAchievement(getString(R.string.achievement_settings));
    }

    /**
     * Copies every stored setting into the controls and shows or hides the dependent rows. It is
     * also called after a reset to defaults, when the listeners are already attached, so any
     * control it changes then writes its value back through the handlers.
     */
    private void setup() {
        boolean useBackground = PreferenceUtils.getBackgroundMusic(
                mActivity.getApplicationContext());
        mToggleBackground.setChecked(useBackground);
        // Visibility is set directly because on the first call no listener is attached yet to do
        // it.
        showVolumeBackground(useBackground);
        boolean useBeeps = PreferenceUtils.getBeeps(mActivity.getApplicationContext());
        mToggleBeeps.setChecked(useBeeps);
        showVolumeGame(useBeeps);
        mToggleExtras.setChecked(
                PreferenceUtils.getExtras(mActivity.getApplicationContext()));
        mToggleGameStart.setChecked(
                PreferenceUtils.getGameStart(mActivity.getApplicationContext()));

        // Any stored value other than ORIENTATION_LANDSCAPE, including an unknown one, checks
        // portrait.
        if (PreferenceUtils.getOrientation(mActivity.getApplicationContext()) == ORIENTATION_LANDSCAPE) {
            ((RadioButton) mGroupOrientation.findViewById(R.id.settings_radio_orientation_landscape)).setChecked(true);
        } else {
            ((RadioButton) mGroupOrientation.findViewById(R.id.settings_radio_orientation_portrait)).setChecked(true);
        }

        // The speed is matched by exact equality with the four constants, so a stored value equal
        // to none of them leaves the group's checked button unchanged. The button ids checked here
        // must match those tested in onCheckedChanged(RadioGroup, int).
        long speed = PreferenceUtils.getSpeed(mActivity.getApplicationContext());

        if (speed == SPEED_SLOW) {
            ((RadioButton) mGroupSpeed.findViewById(R.id.settings_radio_speed_slow)).setChecked(true);
        } else if (speed == SPEED_NORMAL) {
            ((RadioButton) mGroupSpeed.findViewById(R.id.settings_radio_orientation_normal)).setChecked(true);
        } else if (speed == SPEED_FAST) {
            ((RadioButton) mGroupSpeed.findViewById(R.id.settings_radio_orientation_fast)).setChecked(true);
        } else if (speed == SPEED_EXTREME) {
            ((RadioButton) mGroupSpeed.findViewById(R.id.settings_radio_orientation_extreme)).setChecked(true);
        }

        float backgroundVolume = PreferenceUtils.getMusicSoundLevel(
                mActivity.getApplicationContext());

        // Volume buttons are picked by child position, not by id. The layout must therefore keep
        // these children as RadioButtons in the order loud, normal, soft, very soft, whisper. For
        // example, a stored 0.25f equals SOUND_SOFT and checks child 2. A value equal to none of
        // the five constants leaves the group unchanged.
        if (backgroundVolume == SOUND_NORMAL) {
            ((RadioButton) mGroupVolumeBackground.getChildAt(1)).setChecked(true);
        } else if (backgroundVolume == SOUND_SOFT) {
            ((RadioButton) mGroupVolumeBackground.getChildAt(2)).setChecked(true);
        } else if (backgroundVolume == SOUND_VERY_SOFT) {
            ((RadioButton) mGroupVolumeBackground.getChildAt(3)).setChecked(true);
        } else if (backgroundVolume == SOUND_LOUD) {
            ((RadioButton) mGroupVolumeBackground.getChildAt(0)).setChecked(true);
        } else if (backgroundVolume == SOUND_WHISPER) {
            ((RadioButton) mGroupVolumeBackground.getChildAt(4)).setChecked(true);
        }

        float gameVolume = PreferenceUtils.getGameSoundLevel(
                mActivity.getApplicationContext());

        // Uses the same child order as the background group: index 0 is loud and index 4 is
        // whisper.
        if (gameVolume == SOUND_NORMAL) {
            ((RadioButton) mGroupVolumeGame.getChildAt(1)).setChecked(true);
        } else if (gameVolume == SOUND_SOFT) {
            ((RadioButton) mGroupVolumeGame.getChildAt(2)).setChecked(true);
        } else if (gameVolume == SOUND_VERY_SOFT) {
            ((RadioButton) mGroupVolumeGame.getChildAt(3)).setChecked(true);
        } else if (gameVolume == SOUND_LOUD) {
            ((RadioButton) mGroupVolumeGame.getChildAt(0)).setChecked(true);
        } else if (gameVolume == SOUND_WHISPER) {
            ((RadioButton) mGroupVolumeGame.getChildAt(4)).setChecked(true);
        }

        // Button visibility comes from the activity's current sign-in state.
        loggedIn(mActivity.isSignedIn());
    }

    /**
     * Shows the game volume row and its divider together, or removes both with GONE so they take
     * no space in the layout.
     */
    private void showVolumeGame(boolean show) {
        if (show) {
            mViewGameDivider.setVisibility(View.VISIBLE);
            mViewVolumeGame.setVisibility(View.VISIBLE);
        } else {
            mViewGameDivider.setVisibility(View.GONE);
            mViewVolumeGame.setVisibility(View.GONE);
        }
    }

    private void showVolumeBackground(boolean show) {
        if (show) {
            mViewBackgroundDivider.setVisibility(View.VISIBLE);
            mViewVolumeBackground.setVisibility(View.VISIBLE);
        } else {
            mViewBackgroundDivider.setVisibility(View.GONE);
            mViewVolumeBackground.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the unregister call in onStop, so bus events arrive only while the fragment
        // is started.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ad handling is paused and resumed together with the fragment.
        adOnResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        adOnPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        try {
            BusProvider.getInstance().unregister(this);
        } catch (IllegalArgumentException ex) {
            //Ignored when not registered.
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adOnDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stores the new switch state under the matching preference. The two sound switches also
        // show or hide their volume rows, so the screen matches without a reload.
        if (buttonView == mToggleBackground) {
            PreferenceUtils.setBackgroundMusic(mActivity.getApplicationContext(), isChecked);
            showVolumeBackground(isChecked);
        } else if (buttonView == mToggleBeeps) {
            PreferenceUtils.setBeeps(mActivity.getApplicationContext(), isChecked);
            showVolumeGame(isChecked);
        } else if (buttonView == mToggleExtras) {
            PreferenceUtils.setExtras(mActivity.getApplicationContext(), isChecked);
        } else if (buttonView == mToggleGameStart) {
            PreferenceUtils.setGameStart(mActivity.getApplicationContext(), isChecked);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == mGroupOrientation) {
            // The current configuration is read before the choice is stored. The activity is asked
            // to re-orient only when the chosen orientation differs from it; picking landscape
            // while the device is already landscape just stores 1.
            int orientation =
                    getResources().getConfiguration().orientation;

            if (checkedId == R.id.settings_radio_orientation_landscape) {
                PreferenceUtils.setOrientation(mActivity.getApplicationContext(),
                        ORIENTATION_LANDSCAPE);

                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mActivity.setOrientation();
                }
            } else if (checkedId == R.id.settings_radio_orientation_portrait) {
                PreferenceUtils.setOrientation(mActivity.getApplicationContext(),
                            ORIENTATION_PORTRAIT);

                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mActivity.setOrientation();
                }
            }
        } else if (group == mGroupSpeed) {
            // These ids must match the ones setup() checks, or a stored speed would not show as
            // selected.
            if (checkedId == R.id.settings_radio_speed_slow) {
                PreferenceUtils.setSpeed(mActivity.getApplicationContext(), SPEED_SLOW);
            } else if (checkedId == R.id.settings_radio_orientation_normal) {
                PreferenceUtils.setSpeed(mActivity.getApplicationContext(), SPEED_NORMAL);
            } else if (checkedId == R.id.settings_radio_orientation_fast) {
                PreferenceUtils.setSpeed(mActivity.getApplicationContext(), SPEED_FAST);
            } else if (checkedId == R.id.settings_radio_orientation_extreme) {
                PreferenceUtils.setSpeed(mActivity.getApplicationContext(), SPEED_EXTREME);
            }
        } else if (group == mGroupVolumeBackground) {
            if (checkedId == R.id.settings_radio_volume_normal) {
                PreferenceUtils.setMusicSoundLevel(mActivity.getApplicationContext(), SOUND_NORMAL);
            } else if (checkedId == R.id.settings_radio_volume_soft) {
                PreferenceUtils.setMusicSoundLevel(mActivity.getApplicationContext(), SOUND_SOFT);
            } else if (checkedId == R.id.settings_radio_volume_very_soft) {
                PreferenceUtils.setMusicSoundLevel(mActivity.getApplicationContext(), SOUND_VERY_SOFT);
            } else if (checkedId == R.id.settings_radio_volume_loud) {
                PreferenceUtils.setMusicSoundLevel(mActivity.getApplicationContext(), SOUND_LOUD);
            } else if (checkedId == R.id.settings_radio_volume_whisper) {
                PreferenceUtils.setMusicSoundLevel(mActivity.getApplicationContext(), SOUND_WHISPER);
            }
        } else if (group == mGroupVolumeGame) {
            if (checkedId == R.id.settings_radio_volume_normal) {
                PreferenceUtils.setGameSoundLevel(mActivity.getApplicationContext(), SOUND_NORMAL);
            } else if (checkedId == R.id.settings_radio_volume_soft) {
                PreferenceUtils.setGameSoundLevel(mActivity.getApplicationContext(), SOUND_SOFT);
            } else if (checkedId == R.id.settings_radio_volume_very_soft) {
                PreferenceUtils.setGameSoundLevel(mActivity.getApplicationContext(), SOUND_VERY_SOFT);
            } else if (checkedId == R.id.settings_radio_volume_loud) {
                PreferenceUtils.setGameSoundLevel(mActivity.getApplicationContext(), SOUND_LOUD);
            } else if (checkedId == R.id.settings_radio_volume_whisper) {
                PreferenceUtils.setGameSoundLevel(mActivity.getApplicationContext(), SOUND_WHISPER);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Compares ids rather than references, so it relies on the three buttons keeping their
        // layout ids.
        int vId = v.getId();
        if (vId == R.id.settings_btn_sign_in) {
            // Button visibility is not changed here; it waits for the success or error event on
            // the bus.
            mActivity.beginUserInitiatedSignIn();
        } else if (vId == R.id.settings_btn_sign_out) {
            mActivity.signOut();
            // Updates the buttons at once, since no bus event for sign-out is handled here.
            loggedIn(false);
        } else if (vId == R.id.settings_btn_default) {
            // setup() then re-reads every preference to refresh the controls. Because the
            // listeners are attached, an orientation change caused by the reset can also call
            // setOrientation on the activity.
            PreferenceUtils.resetToDefaults(mActivity.getApplicationContext());
            setup();
        }
    }

    @Subscribe
    public void onEventPlayGamesSignInError(EventPlayGamesSignInError event) {
        // Delivered only while the fragment is registered, between onStart and onStop; a null
        // event is ignored.
        if (event != null) {
            loggedIn(false);
        }
    }

    @Subscribe
    public void onEventPlayGameSignInSuccess(EventPlayGameSignInSuccess event) {
        if (event != null) {
            loggedIn(true);
        }
    }

    /**
     * Keeps exactly one of the two account buttons visible.
     */
    private void loggedIn(boolean isLoggedIn) {
        if (isLoggedIn) {
            mBtnSignIn.setVisibility(View.GONE);
            mBtnSignOut.setVisibility(View.VISIBLE);
        } else {
            mBtnSignIn.setVisibility(View.VISIBLE);
            mBtnSignOut.setVisibility(View.GONE);
        }
    }
}
