// Stand-in for Google Mobile Ads' banner view: ads need Google's runtime and servers, so it shows
// and loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * An empty banner: it takes its place in the layout and stays blank.
 */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads nothing: there is no ad server.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
