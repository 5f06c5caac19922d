/*
 * One finished game stored by ActiveAndroid in the "score" table: time played, points, timestamp
 * and a submitted flag, each mapped to a column named in Keys. Parcelable lets a score travel
 * between components, but only these four column values go into the parcel. writeToParcel and the
 * private Parcel constructor must read and write in the same order. SaveTask persists a score away
 * from the main thread.
 */
package com.evsaza.supercopycat.model;

import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = Score.TABLE)
public class Score extends Model implements Parcelable{
    public static final String TABLE = "score";

    public class Keys {
        public static final String TIME_PLAYED = "time_played";
        public static final String SCORE = "score";
        public static final String DATE_TIME = "date_time";
        public static final String IS_SUBMITTED = "is_submitted";
    }
    
    /**
     * Rebuilds scores through the private Parcel constructor; newArray only allocates, leaving
     * every slot null.
     */
    public static Parcelable.Creator<Score> CREATOR = new Parcelable.Creator<Score>() {

        @Override
        public Score createFromParcel(Parcel source) {
            return new Score(source);
        }

        @Override
        public Score[] newArray(int size) {
            return new Score[size];
        }
    
    };

    @Column(name = Keys.TIME_PLAYED)
    private long timePlayed;

    @Column(name = Keys.SCORE)
    private int score;

    @Column(name = Keys.DATE_TIME)
    private long dateTime;

    @Column(name = Keys.IS_SUBMITTED)
    private boolean isSubmitted;

    public Score(long timePlayed, int score, long dateTime, boolean isSubmitted) {
        super();
        this.timePlayed = timePlayed;
        this.score = score;
        this.dateTime = dateTime;
        this.isSubmitted = isSubmitted;
    }

    public long getTimePlayed() {
        return timePlayed;
    }

    public void setTimePlayed(long timePlayed) {
        this.timePlayed = timePlayed;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public boolean isSubmitted() {
        return isSubmitted;
    }

    public void setSubmitted(boolean isSubmitted) {
        this.isSubmitted = isSubmitted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timePlayed);
        dest.writeInt(score);
        dest.writeLong(dateTime);
        // Parcel has no boolean writer here, so the flag is stored as 1 or 0 and read back as
        // nonzero.
        dest.writeByte((byte) (isSubmitted ? 1 : 0));
    }
    
    /**
     * ActiveAndroid creates loaded rows through a no-argument constructor, so this must stay
     * public.
     */
    public Score() {
        super();
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; reordering either side
     * without the other would shift values into the wrong fields.
     */
    private Score(Parcel in) {
        timePlayed = in.readLong();
        score = in.readInt();
        dateTime = in.readLong();
        isSubmitted = in.readByte() != 0;
    }

    @Override
    public String toString() {
        return "Score{" +
               "timePlayed=" + timePlayed +
               ", score=" + score +
               ", dateTime=" + dateTime +
               ", isSubmitted=" + isSubmitted +
               "}";
    }
    
    /**
     * Calls save on a background thread and returns nothing, so callers get no result or
     * completion value from it.
     */
    public static class SaveTask extends AsyncTask<Void, Void, Void> {
        
        private Score score;
        
        public SaveTask(Score score) {
            super();
            this.score = score;
        }

        @Override
        protected Void doInBackground(Void... params) {
            score.save();
            return null;
        }
    }
}
