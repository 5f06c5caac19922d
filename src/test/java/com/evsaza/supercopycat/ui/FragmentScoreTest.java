/*
 * Seeds two saved scores and a high score, opens the local score screen through home and info, and
 * checks the list's header, order, game-time text and high-score styling. Saving and loading run
 * in the background, so waitFor() holds each step until the rows are stored or the loading view is
 * gone.
 */
package com.evsaza.supercopycat.ui;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evsaza.supercopycat.AppTest;
import com.evsaza.supercopycat.PreferenceUtils;
import com.evsaza.supercopycat.R;
import com.evsaza.supercopycat.model.DatabaseQueries;
import com.evsaza.supercopycat.model.Score;
import com.google.android.gms.games.PlayGames;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FragmentScoreTest extends AppTest {

    private static TextView cell(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    /** Saved scores come back newest first under the header; high-score rows are yellow and bold. */
    @Test
    public void savedScoresAreListedNewestFirstWithHighScoresMarked() throws Exception {
        final ActivityMain activity = start();
        // The first argument is the game time in milliseconds: 3725000 ms is 3725 s, shown as "1h
        // 2m 5s", and 60000 ms is shown as "1m", as the rows below assert.
        new Score.SaveTask(new Score(3725000, 7, 0, false)).execute();
        new Score.SaveTask(new Score(60000, 3, 0, false)).execute();
        final DatabaseQueries.GetScoresTask scores = new DatabaseQueries.GetScoresTask(activity);
        // Polls the loader until both rows are stored, so the screen does not open on a
        // half-filled table.
        waitFor(() -> scores.loadInBackground().size() == 2);
        // A high score of 7 marks the row whose score is 7, giving it yellow score text and a bold
        // date.
        PreferenceUtils.setHighScore(activity, 7);

        click(activity, R.id.home_btn_sign_in);
        click(activity, R.id.home_btn_info);
        click(activity, R.id.info_btn_local_score);
        assertTrue(PlayGames.getAchievements().contains(activity.getString(R.string.achievement_local_score_board)));
        final View fragment = activity.getSupportFragmentManager().findFragmentByTag(FragmentScore.TAG).getView();
        waitFor(() -> fragment.findViewById(R.id.loading).getVisibility() == View.GONE);

        ListView list = (ListView) fragment.findViewById(R.id.score_list);
        // The count is one header row plus the two saved scores; the row with score 3, saved last,
        // sits at position 1.
        assertEquals(3, list.getAdapter().getCount());
        View header = list.getAdapter().getView(0, null, list);
        View newest = list.getAdapter().getView(1, null, list);
        View high = list.getAdapter().getView(2, null, list);
        assertEquals("Score", cell(header, R.id.list_item_score_score).getText().toString());
        assertEquals("3", cell(newest, R.id.list_item_score_score).getText().toString());
        assertEquals("1m", cell(newest, R.id.list_item_score_game_time).getText().toString());
        assertEquals(activity.getResources().getColor(R.color.white), cell(newest, R.id.list_item_score_score).getCurrentTextColor());
        assertEquals("7", cell(high, R.id.list_item_score_score).getText().toString());
        assertEquals("1h 2m 5s", cell(high, R.id.list_item_score_game_time).getText().toString());
        assertEquals(activity.getResources().getColor(R.color.yellow), cell(high, R.id.list_item_score_score).getCurrentTextColor());
        assertEquals(Typeface.BOLD, cell(high, R.id.list_item_score_date_time).getTypeface().getStyle());
    }
}
