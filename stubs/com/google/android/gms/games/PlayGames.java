package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Google Play Games services, which are not served here. A user-initiated sign-in
 * succeeds, unless a test called failNextSignIn() first, and answers on the main thread later, as
 * the service does. Achievements and leaderboard scores are kept in memory while signed in, and
 * PlayGamesActivity lists them.
 */
public final class PlayGames {

    public interface SignInListener {
        void onSignInSucceeded();

        void onSignInFailed();
    }

    private static boolean sSignedIn;
    private static boolean sFailNextSignIn;
    private static final Set<String> sAchievements = new LinkedHashSet<String>();
    private static final List<String> sScores = new ArrayList<String>();

    private PlayGames() {
    }

    public static boolean isSignedIn() {
        return sSignedIn;
    }

    public static void beginUserInitiatedSignIn(final SignInListener listener) {
        final boolean fail = sFailNextSignIn;
        sFailNextSignIn = false;
        // This succeeds with no account, network or sign-in screen, unlike the real service; only
        // failNextSignIn() makes it fail.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sSignedIn = !fail;
                if (fail) {
                    listener.onSignInFailed();
                } else {
                    listener.onSignInSucceeded();
                }
            }
        });
    }

    /**
     * For tests only: the next sign-in fails.
     */
    public static void failNextSignIn() {
        sFailNextSignIn = true;
    }

    public static void signOut() {
        sSignedIn = false;
    }

    public static void unlockAchievement(String achievementId) {
        if (sSignedIn) {
            // Achievements are held in memory only and are lost when the process ends, while the
            // real service keeps them on the account.
            sAchievements.add(achievementId);
        }
    }

    public static void submitScore(String leaderboardId, long score) {
        if (sSignedIn) {
            sScores.add(leaderboardId + ": " + score);
        }
    }

    public static List<String> getAchievements() {
        return new ArrayList<String>(sAchievements);
    }

    public static List<String> getScores() {
        return new ArrayList<String>(sScores);
    }

    public static Intent getAchievementsIntent(Context context) {
        return new Intent(context, PlayGamesActivity.class);
    }

    public static Intent getLeaderboardIntent(Context context, String leaderboardId) {
        return new Intent(context, PlayGamesActivity.class).putExtra(PlayGamesActivity.EXTRA_LEADERBOARD, leaderboardId);
    }
}
