package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the AdMob banner (play-services-ads is not served here): a plain box that says
 * "Ad", with the life-cycle calls the fragments make. It loads and shows no ads.
 */
public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
    }

    /**
     * These are empty, while the real AdView resumes, pauses and destroys its ad here.
     */
    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
