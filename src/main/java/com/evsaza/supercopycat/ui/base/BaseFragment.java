/*
 * Gives fragments of the main screen a typed handle on ActivityMain, plus thin wrappers that
 * forward fragment lifecycle steps to a banner ad view.
 */
package com.evsaza.supercopycat.ui.base;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evsaza.supercopycat.R;
import com.evsaza.supercopycat.ui.ActivityMain;
import com.google.android.gms.ads.AdView;

/**
 * Fragment of ActivityMain. mActivity is the activity it is attached to; the ad calls drive the
 * ad view of the fragment's layout.
 */
public class BaseFragment extends Fragment {
    protected ActivityMain mActivity;
    private AdView mAdView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        mActivity = (ActivityMain) activity;
    }

    protected void adOnCreateView(View v) {
        // Must run before the other ad calls, since each of them uses mAdView; the layout needs a
        // view with the id adView.
        mAdView = (AdView) v.findViewById(R.id.adView);
    }

    protected void setAdVisibility(boolean visible) {
        mAdView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void adOnResume() {
        mAdView.resume();
    }

    protected void adOnPause() {
        mAdView.pause();
    }

    protected void adOnDestroy() {
        mAdView.destroy();
    }
}
