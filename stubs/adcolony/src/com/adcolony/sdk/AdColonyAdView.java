// Stand-in for the AdColony SDK, which no registry serves: every request fills at once on the main
// thread; it shows no real ads.
package com.adcolony.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * A banner: a plain grey View of the banner's size in dp.
 */
public class AdColonyAdView extends View {
    private final AdColonyAdSize size;

    AdColonyAdView(Context context, AdColonyAdSize size) {
        super(context);
        this.size = size;
        setBackgroundColor(Color.LTGRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (size.width * density), (int) (size.height * density));
    }
}
