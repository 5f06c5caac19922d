package com.google.android.gms.games;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * Stand-in for the Play Games achievements and leaderboard screens: a plain list of what
 * PlayGames holds in memory.
 */
public class PlayGamesActivity extends Activity {
    public static final String EXTRA_LEADERBOARD = "leaderboard";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(TextUtils.join("\n", getIntent().hasExtra(EXTRA_LEADERBOARD)
                ? PlayGames.getScores() : PlayGames.getAchievements()));
        setContentView(text);
    }
}
