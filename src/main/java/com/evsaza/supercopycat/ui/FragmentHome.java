/*
 * Builds the home screen's buttons and sends each click either to the hosting activity (play,
 * settings, leaderboards, sign-in, info) or to a stored beep or music flag. The sign-in and score
 * buttons are kept in opposite states by loggedIn. That state is first taken from the activity,
 * then updated by sign-in success and error events that arrive over the Otto bus between onStart
 * and onStop. The sound icons are reread from preferences on every resume.
 */
package com.evsaza.supercopycat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.evsaza.supercopycat.PreferenceUtils;
import com.evsaza.supercopycat.R;
import com.evsaza.supercopycat.otto.BusProvider;
import com.evsaza.supercopycat.otto.EventPlayGameSignInSuccess;
import com.evsaza.supercopycat.otto.EventPlayGamesSignInError;
import com.evsaza.supercopycat.ui.base.BaseFragment;
import com.squareup.otto.Subscribe;

public class FragmentHome extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "FragmentHome";
    private Button mBtnStart;
    private ImageButton mBtnInfo;
    private ImageButton mBtnSettings;
    private RelativeLayout mBtnScore;
    private ImageButton mBtnSoundBeep;
    private ImageButton mBtnSoundMusic;
    /**
     * Held as a plain View because only its visibility and click listener are used; it starts
     * gone, and loggedIn decides when it shows.
     */
    private View mBtnSignIn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        mBtnStart = (Button) v.findViewById(R.id.home_btn_play);
        mBtnInfo = (ImageButton) v.findViewById(R.id.home_btn_info);
        mBtnSettings = (ImageButton) v.findViewById(R.id.home_btn_settings);
        mBtnScore = (RelativeLayout) v.findViewById(R.id.home_btn_score);
        mBtnSoundBeep = (ImageButton) v.findViewById(R.id.home_btn_sound_beeps);
        mBtnSoundMusic = (ImageButton) v.findViewById(R.id.home_btn_sound_music);
        mBtnSignIn = v.findViewById(R.id.home_btn_sign_in);

        // play game sign in button - gone by default
        mBtnSignIn.setVisibility(View.GONE);

        // All seven views share this fragment as their listener, so onClick needs a branch for
        // each id; an id without a branch is ignored.
        mBtnStart.setOnClickListener(this);
        mBtnInfo.setOnClickListener(this);
        mBtnSettings.setOnClickListener(this);
        mBtnScore.setOnClickListener(this);
        mBtnSoundBeep.setOnClickListener(this);
        mBtnSoundMusic.setOnClickListener(this);
        mBtnSignIn.setOnClickListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This runs after onCreateView, so the buttons already exist when the activity's current
        // sign-in state is applied to them below.
        super.onActivityCreated(savedInstanceState);

        //Set button state "Sign In & Leaderboard" with Activity state
        loggedIn(mActivity.isSignedIn());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered while started so that sign-in success and error events reach the subscribers
        // below and update the buttons.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onResume() {
        // Rereading both flags here, and not only when the view is built, keeps the icons in line
        // with preference changes made while this fragment was not resumed.
        super.onResume();

        //Set buttons state depending on shared preferences
        if (PreferenceUtils.getBeeps(mActivity.getApplicationContext())) { //Beeps on
            mBtnSoundBeep.setImageResource(R.drawable.ic_action_sound_on);
        } else { //Beeps off
            mBtnSoundBeep.setImageResource(R.drawable.ic_action_sound_off);
        }
        if (PreferenceUtils.getBackgroundMusic(mActivity.getApplicationContext())) { //Music on
            mBtnSoundMusic.setImageResource(R.drawable.ic_action_music);
        } else { //Music off
            mBtnSoundMusic.setImageResource(R.drawable.ic_action_music_off);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Otto throws IllegalArgumentException when asked to unregister an object that is not
        // registered; catching it keeps onStop from crashing in that case.
        try {
            BusProvider.getInstance().unregister(this);
        } catch(IllegalArgumentException e) {
            //Intentional empty.
        }
    }

    @Override
    public void onClick(View v) {
        final int vId = v.getId();
        if (vId == R.id.home_btn_play) { //Start game
            Intent intent = new Intent(mActivity, ActivityGame.class);
            startActivity(intent);
        } else if (vId == R.id.home_btn_settings) { //Show settings
            mActivity.showSettingsFragment();
        } else if (vId == R.id.home_btn_score) { //Show play games leaderboards
            mActivity.showLeaderboard();
        } else if (vId == R.id.home_btn_sound_beeps) {
            // Each sound toggle reads the stored flag, writes the inverse and swaps the icon to
            // match, so a stored beeps value of true becomes false and the sound_off icon is
            // shown.
            if (PreferenceUtils.getBeeps(mActivity.getApplicationContext())) { //Beeps on
                PreferenceUtils.setBeeps(mActivity.getApplicationContext(), false);
                mBtnSoundBeep.setImageResource(R.drawable.ic_action_sound_off);
            } else { //Beeps off
                PreferenceUtils.setBeeps(mActivity.getApplicationContext(), true);
                mBtnSoundBeep.setImageResource(R.drawable.ic_action_sound_on);
            }
        } else if (vId == R.id.home_btn_sound_music) {
            if (PreferenceUtils.getBackgroundMusic(mActivity.getApplicationContext())) { //Music on
                PreferenceUtils.setBackgroundMusic(mActivity.getApplicationContext(), false);
                mBtnSoundMusic.setImageResource(R.drawable.ic_action_music_off);
            } else { //Music off
                PreferenceUtils.setBackgroundMusic(mActivity.getApplicationContext(), true);
                mBtnSoundMusic.setImageResource(R.drawable.ic_action_music);
            }
        } else if (vId == R.id.home_btn_sign_in) { //Sign in to play games services.
            // start the sign-in flow
            mActivity.beginUserInitiatedSignIn();
            // Puts the buttons in the signed-in state as soon as the flow starts, before any
            // result event arrives; a later error event calls loggedIn(false) and shows the
            // sign-in button again.
            loggedIn(true);
        } else if (vId == R.id.home_btn_info) { //Show info fragment
            mActivity.replaceFragment(new FragmentInfo(), FragmentInfo.TAG, true);
        }
    }

    /**
     * Both subscribers ignore a null event and otherwise map the event type straight to a button
     * state.
     */
    @Subscribe
    public void onEventPlayGamesSignInError(final EventPlayGamesSignInError event) {
        if (event != null) {
            loggedIn(false);
        }
    }

    @Subscribe
    public void onEventPlayGameSignInSuccess(final EventPlayGameSignInSuccess event) {
        if (event != null) {
            loggedIn(true);
        }
    }

    /**
     * Keeps sign-in and score mutually exclusive: while signed out, the score button stays on
     * screen but is not clickable and gets a plain colour background instead of the button
     * selector.
     */
    private void loggedIn(final boolean isLoggedIn) { //Is play games logged in.
        if (isLoggedIn) { //Logged in successfully.
            mBtnSignIn.setVisibility(View.GONE);
            mBtnScore.setClickable(true);
            mBtnScore.setBackgroundResource(R.drawable.image_button_selector);
        } else { //Not logged in
            mBtnSignIn.setVisibility(View.VISIBLE);
            mBtnScore.setClickable(false);
            mBtnScore.setBackgroundResource(R.color.selector);
        }
    }
}
