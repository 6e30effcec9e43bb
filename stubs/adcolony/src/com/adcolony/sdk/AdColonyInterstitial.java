// Stand-in for the AdColony SDK, which no registry serves: every request fills at once on the main
// thread; it shows no real ads.
package com.adcolony.sdk;

import android.util.Log;

public class AdColonyInterstitial {
    private final String zoneId;

    AdColonyInterstitial(String zoneId) {
        this.zoneId = zoneId;
    }

    public boolean show() {
        Log.i("AdColony", "interstitial of zone " + zoneId + " shown");
        return true;
    }
}
