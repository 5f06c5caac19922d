/*
 * Static Android helpers: checking whether a service class is running, reading the app's version
 * name, comparing the device SDK level with release codes, reading the navigation bar height, and
 * formatting times and durations. The methods share no state and can be called in any order.
 * PreferenceUtils.commit relies on isGingerBreadOrGreater to choose between apply and commit.
 */
package com.evsaza.supercopycat;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import java.text.SimpleDateFormat;

public class Utils {

    /**
     * Asks for up to Integer.MAX_VALUE running services so the list is not cut short, and compares
     * fully qualified class names; returns true at the first match, false if none match.
     */
    public static boolean isServiceRunning( Context context, Class<?> serviceClass ) {
        ActivityManager manager = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
        for ( ActivityManager.RunningServiceInfo service : manager.getRunningServices( Integer.MAX_VALUE ) ) {
            if ( serviceClass.getName().equals( service.service.getClassName() ) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the empty string when the package lookup throws NameNotFoundException.
     */
    public static String getVersionName(Context context) {
        String result = "";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            result = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {}
        return result;
    }
    
    /**
     * Each of these checks is true on the named release and on every later one, since SDK_INT only
     * grows.
     */
    public static boolean isGingerBreadOrGreater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }
    public static boolean isGingerBreadMr1OrGreater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
    }
    
    public static boolean isHoneycombOrGreater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
    public static boolean isHoneycombMr1OrGreater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }
    public static boolean isHoneycombMr2OrGreater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
    }
    
    public static boolean isIcsOrGreater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
    public static boolean isIcsMr1OrGreater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }
    
    public static boolean isJellyBeanOrGreater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
    public static boolean isJellyBeanMr1OrGreater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
    public static boolean isJellyBeanMr2OrGreater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
    
    public static boolean isKitKatOrGreater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
    
    /**
     * getIdentifier returns 0 when the platform defines no such dimension, so the method returns 0
     * instead of asking for an invalid resource.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();

        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }
    
    /**
     * Formats epoch milliseconds as two-digit month, two-digit day and four-digit year, using the
     * default locale and time zone.
     */
    public static String getReadableDateTimeShort(long time) {
        SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yyyy");
        return sdfDate.format(time);
    }
    
    /**
     * Uses a 12-hour clock with an unpadded hour, two-digit minutes and the AM/PM marker.
     */
    public static String getReadableTimeHour(long time) {
        SimpleDateFormat sdfDate = new SimpleDateFormat("h:mm aaa");
        return sdfDate.format(time);
    }
    
    /**
     * Splits a millisecond duration into hours, minutes and seconds, leaving out zero parts. For
     * example, 3725000 ms gives 3725 s, hour 1, min 62 - 60 = 2, sec 3725 - 3600 - 120 = 5, so "1h
     * 2m 5s". Exactly 3600000 gives "1h", and anything under a second gives "".
     */
    public static String getReadableHMS(long time) {
        int timeSeconds = (int) time / 1000;
        String timeString = "";
        int hour = (timeSeconds / 3600);
        int min = timeSeconds / 60 - hour * 60;
        int sec = timeSeconds - hour * 3600 - min * 60;

        if (hour > 0) {
            timeString += hour + "h ";
        }
        if (min > 0) {
            timeString += min + "m ";
        }
        if (sec > 0) {
            timeString += sec + "s ";
        }
        // Strips the trailing space left after the last part.
        return timeString.trim();
    }
}
