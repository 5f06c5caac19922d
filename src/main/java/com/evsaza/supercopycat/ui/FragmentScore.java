/*
 * Lists locally saved scores under a header row, fetched through a support Loader, and shows a
 * loading view until they arrive. The loader manager is taken in onCreate. The adapter is attached
 * in onActivityCreated before the loader starts, and onLoadFinished fills it and hides the loading
 * view. Rows equal to the stored high score are drawn bold yellow, the others plain white.
 */
package com.evsaza.supercopycat.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evsaza.supercopycat.NanoBaseAdapter;
import com.evsaza.supercopycat.PreferenceUtils;
import com.evsaza.supercopycat.R;
import com.evsaza.supercopycat.Utils;
import com.evsaza.supercopycat.model.DatabaseQueries;
import com.evsaza.supercopycat.model.Score;
import com.evsaza.supercopycat.ui.base.BaseFragment;

import java.util.List;

public class FragmentScore extends BaseFragment implements LoaderManager.LoaderCallbacks<List<Score>> {
    public static final String TAG = "FragmentScore";
    private View mLoading;
    private ListView mList;
    private ScoreAdapter mAdapter;
    private LoaderManager mLoaderManager;
    /**
     * Read once in onActivityCreated; rows are compared to this copy, so a later change to the
     * stored high score is not seen until that callback runs again.
     */
    private int mHighScore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoaderManager = getLoaderManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_score, container, false);
        mLoading = v.findViewById(R.id.loading);
        mList = (ListView) v.findViewById(R.id.score_list);

        //Header layout.
        final View header = getLayoutInflater(savedInstanceState).inflate(R.layout.list_item_score, null);
        final TextView dateTime = (TextView) header.findViewById(R.id.list_item_score_date_time);
        final TextView score = (TextView) header.findViewById(R.id.list_item_score_score);
        final TextView gameTime = (TextView) header.findViewById(R.id.list_item_score_game_time);

        //Set header titles
        dateTime.setText(R.string.score_header_date);
        score.setText(R.string.score_header_score);
        gameTime.setText(R.string.score_header_time_played);

        // With a header added, ListView shifts adapter positions past it, so getView still gets
        // position 0 for the first score.
        mList.addHeaderView(header);

        // google ad
        adOnCreateView(v);
        setAdVisibility(true);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Get high score
        mHighScore = PreferenceUtils.getHighScore(mActivity.getApplicationContext());

        //Create adapter
        mAdapter = new ScoreAdapter(mActivity.getApplicationContext());
        // The adapter is set before the loader starts, so mAdapter is never null when
        // onLoadFinished runs. forceLoad makes the query run now, even when initLoader hands back
        // an existing loader.
        mList.setAdapter(mAdapter);

        //Init loader
        mLoaderManager.initLoader(0, null, this).forceLoad();

        //Unlock achievement
        mActivity.unlockAchievement(getString(R.string.achievement_local_score_board));
    }

    @Override
    public void onResume() {
        super.onResume();
        adOnResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        adOnPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adOnDestroy();
    }

    private class ScoreAdapter extends NanoBaseAdapter<Score> {
        private ScoreAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) { //Creating new item view holder
                convertView = mInflater.inflate(R.layout.list_item_score, parent, false);
                holder = new ViewHolder();
                holder.dateTime = (TextView) convertView.findViewById(R.id.list_item_score_date_time);
                holder.score = (TextView) convertView.findViewById(R.id.list_item_score_score);
                holder.gameTime = (TextView) convertView.findViewById(R.id.list_item_score_game_time);
                convertView.setTag(holder);
            } else { //Getting existing item view holder.
                holder = (ViewHolder) convertView.getTag();
            }
            final Score item = getItem(position);
            // The date column stacks the short date above the hour with a newline, and the int
            // score becomes text by concatenation with an empty string.
            holder.dateTime.setText(Utils.getReadableDateTimeShort(item.getDateTime()) + "\n" + Utils.getReadableTimeHour(item.getDateTime()));
            holder.score.setText("" + item.getScore());
            holder.gameTime.setText(Utils.getReadableHMS(item.getTimePlayed()));

            // Every row equal to the high score is highlighted, so ties all match: with a high
            // score of 12 and rows 12, 8, 12, the first and third are bold yellow. The else branch
            // must reset colour and typeface because a recycled row may still carry the highlight
            // from its earlier item.
            if (mHighScore == item.getScore()) { //It's high score table row
                holder.dateTime.setTextColor(getResources().getColor(R.color.yellow));
                holder.score.setTextColor(getResources().getColor(R.color.yellow));
                holder.gameTime.setTextColor(getResources().getColor(R.color.yellow));

                holder.dateTime.setTypeface(null, Typeface.BOLD);
                holder.score.setTypeface(null, Typeface.BOLD);
                holder.gameTime.setTypeface(null, Typeface.BOLD);
            } else { //Normal table row
                holder.dateTime.setTextColor(getResources().getColor(R.color.white));
                holder.score.setTextColor(getResources().getColor(R.color.white));
                holder.gameTime.setTextColor(getResources().getColor(R.color.white));

                holder.dateTime.setTypeface(null, Typeface.NORMAL);
                holder.score.setTypeface(null, Typeface.NORMAL);
                holder.gameTime.setTypeface(null, Typeface.NORMAL);
            }
            return convertView;
        }

        class ViewHolder {
            TextView dateTime;
            TextView score;
            TextView gameTime;
        }
    }

    @Override
    public Loader<List<Score>> onCreateLoader(final int loaderId, final Bundle bundle) {
        // Builds the query loader with the application context, so it holds no reference to the
        // activity.
        return new DatabaseQueries.GetScoresTask(mActivity.getApplicationContext());
    }

    @Override
    public void onLoadFinished(final Loader<List<Score>> listLoader, final List<Score> scores) {
        // A null result leaves the list empty, but the loading view is hidden either way once the
        // loader delivers.
        if (scores != null) {
            mAdapter.addAll(scores, true, true);
        }
        mLoading.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(final Loader<List<Score>> listLoader) {
    }
}
