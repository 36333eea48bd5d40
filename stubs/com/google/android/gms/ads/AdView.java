// Stand-in for the ad service's banner view, which is not rebuilt here: it shows nothing and
// fetches no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Extends View here, whereas the library's AdView is a ViewGroup.
 */
public class AdView extends View
{
    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Takes the request; no ad is fetched.
     */
    public void loadAd(AdRequest adRequest)
    {
    }
}
