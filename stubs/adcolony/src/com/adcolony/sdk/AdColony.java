// Stand-in for the AdColony SDK, which no registry serves: every request fills at once on the main
// thread; it shows no real ads.
package com.adcolony.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AdColony {
    private static Context context;

    public static void configure(Context appContext, AdColonyAppOptions options, String appId) {
        context = appContext.getApplicationContext();
        Log.i("AdColony", "configured " + appId + (options.isTestModeEnabled() ? " in test mode" : ""));
    }

    public static void requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        AdColonyInterstitial ad = new AdColonyInterstitial(zoneId);
        new Handler(Looper.getMainLooper()).post(() -> listener.onRequestFilled(ad));
    }

    public static void requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size) {
        AdColonyAdView ad = new AdColonyAdView(context, size);
        new Handler(Looper.getMainLooper()).post(() -> listener.onRequestFilled(ad));
    }
}
