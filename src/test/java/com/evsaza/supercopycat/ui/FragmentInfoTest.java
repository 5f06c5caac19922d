/*
 * Drives the info screen from the home screen and checks what each of its controls does: the
 * credits dialog's HTML, the store link and its web fallback, the achievement unlock and
 * achievements screen, the local score screen and the version line. Each test starts a new
 * ActivityMain through start() and reaches the screen with click(), and openInfo() is the shared
 * path for that.
 */
package com.evsaza.supercopycat.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.evsaza.supercopycat.AppTest;
import com.evsaza.supercopycat.R;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FragmentInfoTest extends AppTest {

    private static ActivityMain openInfo() {
        ActivityMain activity = start();
        click(activity, R.id.home_btn_info);
        return activity;
    }

    @Test
    public void creditsShowTheAppNotices() {
        ActivityMain activity = openInfo();
        click(activity, R.id.info_btn_credits);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's view is cast to WebView, and the HTML is whatever was last passed to
        // loadDataWithBaseURL; if the credits were loaded any other way this is null and the test
        // fails with an exception.
        String html = shadowOf((WebView) shadowOf(dialog).getView()).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Otto"));
        assertTrue(html.contains("Android Support Library"));
    }

    @Test
    public void rateOpensTheMarketOrElseTheWeb() {
        ActivityMain activity = openInfo();
        click(activity, R.id.info_btn_rate);
        assertEquals("market://details?id=com.evsaza.supercopycat",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // With nothing to handle market:// the web page opens.
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=com.evsaza.supercopycat"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(activity, R.id.info_btn_rate);
        // getNextStartedActivity removes the intent it returns, so this is the intent from the
        // second click, not the first.
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void achievementsAreUnlockedOnOpeningAndShown() {
        ActivityMain activity = start();
        click(activity, R.id.home_btn_sign_in);
        click(activity, R.id.home_btn_info);
        // The sign-in click comes first because PlayGames records achievements only while signed
        // in.
        assertTrue(PlayGames.getAchievements().contains(activity.getString(R.string.achievement_info)));
        click(activity, R.id.info_btn_achievements);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayGamesActivity.class.getName(), intent.getComponent().getClassName());
        // The absence of EXTRA_LEADERBOARD is what tells the achievements intent apart from a
        // leaderboard intent, since both start the same activity.
        assertFalse(intent.hasExtra(PlayGamesActivity.EXTRA_LEADERBOARD));
    }

    @Test
    public void localScoresShowTheScoreScreen() {
        ActivityMain activity = openInfo();
        click(activity, R.id.info_btn_local_score);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(FragmentScore.TAG));
    }

    @Test
    public void versionLineShowsTheVersionName() {
        ActivityMain activity = openInfo();
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.info_text_version)).getText().toString());
    }
}
