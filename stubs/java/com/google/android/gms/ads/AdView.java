// Stand-in for the Google Mobile Ads SDK's AdView, which no registry serves: loadAd shows a plain
// grey banner placeholder with the word "Ad"; nothing is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private TextView label;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        if (label == null) {
            label = new TextView(getContext());
            label.setText("Ad");
            label.setTextColor(Color.WHITE);
            label.setGravity(Gravity.CENTER);
            label.setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
            addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            setBackgroundColor(Color.DKGRAY);
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        removeAllViews();
        label = null;
    }
}
