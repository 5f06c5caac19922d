/*
 * Loads all saved Score rows through ActiveAndroid, highest Id first. GetScoresTask runs that
 * query on a loader background thread and hands the list to the loader callbacks.
 */
package com.evsaza.supercopycat.model;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.activeandroid.query.Select;

import java.util.List;

public class DatabaseQueries {

    private static List<Score> getAllScores() {
        return new Select().from(Score.class).orderBy("Id DESC").execute();
    }
    
    public static class GetScoresTask extends AsyncTaskLoader<List<Score>> {

        public GetScoresTask( Context context ) {
            super( context );
        }

        @Override
        public List<Score> loadInBackground() {
            return getAllScores();
        }
    
    }
}
