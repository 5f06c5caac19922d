/*
 * Stores the game's settings and high score in one cached SharedPreferences instance. Each typed
 * getter or setter first calls buildSharedPreferences. Getters then read with a fixed fallback,
 * and setters write through commit. buildSharedPreferences lazily opens the private
 * "CopyCat_Prefs" file unless useDefault is set, in which case it hands off to
 * buildDefaultSharedPreferences. Both paths share the prefs field and neither replaces a non-null
 * value, so whichever runs first fixes the file every later call reads and writes. resetToDefaults
 * writes the same values the getters fall back to, but leaves the high score alone.
 */
package com.evsaza.supercopycat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evsaza.supercopycat.ui.FragmentSettings;

public class PreferenceUtils {

    public static final String   NAME             = "CopyCat_Prefs";
    public static final String   BACKGROUND_MUSIC = "background_music";
    public static final String   BEEPS            = "beeps";
    public static final String   EXTRAS           = "extras";
    public static final String   START_TYPE        = "start_type";
    public static final String   ORIENTATION      = "orientation";
    public static final String   SPEED            = "game_speed";
    public static final String   HIGH_SCORE       = "high_score";
    public static final String   MUSIC_SOUND_LEVEL = "music_sound_level";
    public static final String   BEEP_SOUND_LEVEL = "beep_sound_level";
    private static final String  TAG              = "PreferenceUtils";

    /**
     * Shared static cache, null until the first build; once set it is reused for the life of the
     * process, and the Context passed to later calls is ignored.
     */
    public static SharedPreferences prefs;
    /**
     * Set to true by buildDefaultSharedPreferences and never cleared here, so after that every
     * build goes through the default-preferences path.
     */
    public static boolean            useDefault;

    public static final void setBackgroundMusic( Context context, boolean isOn ) {
        buildSharedPreferences( context );
        commit( prefs.edit().putBoolean( BACKGROUND_MUSIC, isOn ) );
    }

    public static final boolean getBackgroundMusic( Context context ) {
        buildSharedPreferences( context );
        return prefs.getBoolean( BACKGROUND_MUSIC, true );
    }

    public static final void setBeeps( Context context, boolean isOn ) {
        buildSharedPreferences( context );
        commit( prefs.edit().putBoolean( BEEPS, isOn ) );
    }

    public static final boolean getBeeps( Context context ) {
        buildSharedPreferences( context );
        return prefs.getBoolean( BEEPS, true );
    }

    public static final void setExtras( Context context, boolean useExtras ) {
        buildSharedPreferences( context );
        commit( prefs.edit().putBoolean( EXTRAS, useExtras ) );
    }

    /**
     * Unlike the other boolean flags, extras fall back to false when never saved.
     */
    public static final boolean getExtras( Context context ) {
        buildSharedPreferences( context );
        return prefs.getBoolean( EXTRAS, false );
    }

    public static final void setGameStart( Context context, boolean startImmediately ) {
        buildSharedPreferences( context );
        commit( prefs.edit().putBoolean( START_TYPE, startImmediately ) );
    }

    public static final boolean getGameStart( Context context ) {
        buildSharedPreferences( context );
        return prefs.getBoolean( START_TYPE, true );
    }

    public static final void setOrientation( Context context, int orientation ) {
        buildSharedPreferences( context );
        commit( prefs.edit().putInt( ORIENTATION, orientation ) );
    }

    public static final int getOrientation( Context context ) {
        buildSharedPreferences( context );
        return prefs.getInt( ORIENTATION, FragmentSettings.ORIENTATION_PORTRAIT );
    }

    public static final void setSpeed( Context context, long speed ) {
        buildSharedPreferences( context );
        commit( prefs.edit().putLong( SPEED, speed ) );
    }

    public static final long getSpeed( Context context ) {
        buildSharedPreferences( context );
        return prefs.getLong( SPEED, FragmentSettings.SPEED_NORMAL );
    }

    /**
     * Falls back to 0 when no high score has been stored, or after clear.
     */
    public static final int getHighScore( Context context ) {
        buildSharedPreferences( context );
        return prefs.getInt( HIGH_SCORE, 0 );
    }

    public static final void setHighScore( Context context, int highScore ) {
        buildSharedPreferences( context );
        commit( prefs.edit().putInt( HIGH_SCORE, highScore ) );
    }
    
    public static final void setMusicSoundLevel( Context context, float soundLevel ) {
        buildSharedPreferences( context );
        commit( prefs.edit().putFloat( MUSIC_SOUND_LEVEL, soundLevel ) );
    }

    public static final float getMusicSoundLevel( Context context ) {
        buildSharedPreferences( context );
        return prefs.getFloat( MUSIC_SOUND_LEVEL, FragmentSettings.SOUND_NORMAL );
    }
    public static final void setGameSoundLevel( Context context, float soundLevel ) {
        buildSharedPreferences( context );
        commit( prefs.edit().putFloat( BEEP_SOUND_LEVEL, soundLevel ) );
    }

    
    public static final float getGameSoundLevel( Context context ) {
        buildSharedPreferences( context );
        return prefs.getFloat( BEEP_SOUND_LEVEL, FragmentSettings.SOUND_NORMAL );
    }

    /**
     * Removes every key, including the high score, so each getter returns its fallback until
     * something is written again.
     */
    public static final void clear( Context context ) {
        buildSharedPreferences( context );
        commit( prefs.edit().clear() );
    }

    public static SharedPreferences buildSharedPreferences( Context context ) {
        if ( useDefault ) {
            return buildDefaultSharedPreferences( context );
        }
        else {
            // Only the first call opens the file; afterwards the cached instance is returned even
            // if a different Context is passed.
            if ( prefs == null ) {
                prefs = context.getSharedPreferences( NAME, Context.MODE_PRIVATE );
            }
            return prefs;

        }

    }

    public static SharedPreferences buildDefaultSharedPreferences( Context context ) {
        // If prefs was already built from the named file, it is kept and only the flag below
        // changes, so the default file is not actually used in that case.
        if ( prefs == null ) {
            prefs = PreferenceManager.getDefaultSharedPreferences( context );
        }
        useDefault = true;
        return prefs;

    }

    /**
     * Chooses apply on Gingerbread and later, which writes asynchronously and reports true without
     * knowing the disk outcome; older releases use the synchronous commit and return its real
     * result.
     */
    @SuppressLint("NewApi")
    public static boolean commit( SharedPreferences.Editor edit ) {
        boolean isCommited;
        if ( Utils.isGingerBreadOrGreater() ) {
            edit.apply();
            isCommited = true;
        }
        else {
            isCommited = edit.commit();
        }
        return isCommited;
    }

    /**
     * Issues eight separate writes, one per setting, each through commit; the stored high score is
     * not touched.
     */
    public static void resetToDefaults( Context context ) {
        PreferenceUtils.setBackgroundMusic( context, true );
        PreferenceUtils.setBeeps( context, true );
        PreferenceUtils.setExtras( context, false );
        PreferenceUtils.setGameStart( context, true );
        PreferenceUtils.setOrientation( context, FragmentSettings.ORIENTATION_PORTRAIT );
        PreferenceUtils.setSpeed( context, FragmentSettings.SPEED_NORMAL );
        PreferenceUtils.setMusicSoundLevel( context, FragmentSettings.SOUND_NORMAL );
        PreferenceUtils.setGameSoundLevel( context, FragmentSettings.SOUND_NORMAL );
    }

}
