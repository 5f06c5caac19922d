/*
 * Hosts the screens as fragments in one container and wraps the static PlayGames calls that the
 * fragments reach through their activity. Sign-in results arrive through the SignInListener
 * callbacks and are turned into bus events. The orientation rule is shared with the game screen
 * through the static setOrientation.
 */
package com.evsaza.supercopycat.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.evsaza.supercopycat.PreferenceUtils;
import com.evsaza.supercopycat.R;
import com.evsaza.supercopycat.otto.BusProvider;
import com.evsaza.supercopycat.otto.EventPlayGameSignInSuccess;
import com.evsaza.supercopycat.otto.EventPlayGamesSignInError;
import com.google.android.gms.games.PlayGames;

/**
 * Launcher activity. Holds the fragments, starting with FragmentHome, and the Play Games calls
 * they make; sign-in results go out on the bus.
 */
public class ActivityMain extends FragmentActivity implements PlayGames.SignInListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_main);
        // After a restart the fragment manager brings back the fragments that were shown.
        if (savedInstanceState == null) {
            // Home is added without a back-stack entry, so Back on home leaves the activity.
            replaceFragment(new FragmentHome(), FragmentHome.TAG, false);
        }
    }

    public void replaceFragment(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_container, fragment, tag);
        if (addToBackStack) {
            // Back then pops this replacement and brings back the fragment it replaced.
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    public void showSettingsFragment() {
        replaceFragment(new FragmentSettings(), FragmentSettings.TAG, true);
    }

    public void setOrientation() {
        setOrientation(this);
    }

    /**
     * Turns the activity to the orientation saved in settings; any value but landscape is portrait.
     */
    public static void setOrientation(Activity activity) {
        if (PreferenceUtils.getOrientation(activity.getApplicationContext()) == FragmentSettings.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public boolean isSignedIn() {
        return PlayGames.isSignedIn();
    }

    public void beginUserInitiatedSignIn() {
        PlayGames.beginUserInitiatedSignIn(this);
    }

    public void signOut() {
        PlayGames.signOut();
    }

    public void unlockAchievement(String achievementId) {
        PlayGames.unlockAchievement(achievementId);
    }

    public void showLeaderboard() {
        // Opens the high-score leaderboard named by the same string resource that the game submits
        // scores to.
        startActivity(PlayGames.getLeaderboardIntent(this, getString(R.string.leaderboard_high_score)));
    }

    public void showAchievements() {
        startActivity(PlayGames.getAchievementsIntent(this));
    }

    @Override
    public void onSignInSucceeded() {
        // Only objects registered on the bus when this runs receive the event.
        BusProvider.getInstance().post(new EventPlayGameSignInSuccess());
    }

    @Override
    public void onSignInFailed() {
        BusProvider.getInstance().post(new EventPlayGamesSignInError());
    }
}
