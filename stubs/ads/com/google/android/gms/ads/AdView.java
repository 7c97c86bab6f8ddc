// Stand-in for the ad banner of Google's ads SDK, which is not served here: a plain View that a
// layout can hold, whose loadAd does nothing. No ad is fetched or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * This extends View, not ViewGroup as the SDK's AdView does.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
