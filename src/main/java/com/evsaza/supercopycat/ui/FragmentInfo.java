/*
 * Shows the info screen: the app version, an ad, and buttons that open the licence dialog, the
 * store page for rating, Play Games achievements or the local score list. Click listeners are
 * attached only once the activity is created. Each fragment lifecycle callback forwards to the
 * matching ad hook. Opening the screen also asks the activity to unlock an achievement.
 */
package com.evsaza.supercopycat.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evsaza.supercopycat.R;
import com.evsaza.supercopycat.Utils;
import com.evsaza.supercopycat.ui.base.BaseFragment;

import de.psdev.licensesdialog.LicensesDialog;

public class FragmentInfo extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "FragmentInfo";
    private Button mBtnCredits;
    private Button mBtnRate;
    private Button mBtnLocalScore;
    private Button mBtnAchievements;
    private TextView mTvVersion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_info, container, false);
        mBtnCredits = (Button) v.findViewById(R.id.info_btn_credits);
        mBtnRate = (Button) v.findViewById(R.id.info_btn_rate);
        mBtnLocalScore = (Button) v.findViewById(R.id.info_btn_local_score);
        mBtnAchievements = (Button) v.findViewById(R.id.info_btn_achievements);
        mTvVersion = (TextView) v.findViewById(R.id.info_text_version);

        // google ad
        adOnCreateView(v);
        setAdVisibility(true);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The version text, listeners and achievement unlock all come after the activity exists;
        // the unlock call is made again every time this callback runs, such as after recreation.
        super.onActivityCreated(savedInstanceState);

        //Show app version on bottom
        mTvVersion.setText(getString(R.string.info_version) + " " + Utils.getVersionName(mActivity.getApplicationContext()));

        //Set on click listeners
        mBtnCredits.setOnClickListener(this);
        mBtnRate.setOnClickListener(this);
        mBtnLocalScore.setOnClickListener(this);
        mBtnAchievements.setOnClickListener(this);

        //Unlock achievement
        mActivity.unlockAchievement(getString(R.string.achievement_info));
    }

    @Override
    public void onClick(final View v) {
        final int vId = v.getId();
        if (vId == R.id.info_btn_credits) { //Show licence dialog
            final LicensesDialog dialog = new LicensesDialog(mActivity, R.raw.notices, false, true);
            dialog.show();
        } else if (vId == R.id.info_btn_rate) { //Go to play store
            // Tries the market scheme first, which only a store app can handle. If no activity
            // accepts it, startActivity throws ActivityNotFoundException, and the same package's
            // details page is opened as a web address instead.
            final Uri uri = Uri.parse("market://details?id=" + mActivity.getApplicationContext().getPackageName());
            final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + mActivity.getApplicationContext().getPackageName())));
            }
        } else if (vId == R.id.info_btn_achievements) { //Show play games achievements
            mActivity.showAchievements();
        } else if (vId == R.id.info_btn_local_score) { //Show local score list
            mActivity.replaceFragment(new FragmentScore(), FragmentScore.TAG, true);
        }
    }

    @Override
    public void onResume() {
        // Each ad hook runs after the super call of its matching callback, so the ad resumes,
        // pauses and is destroyed together with the fragment.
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
}
