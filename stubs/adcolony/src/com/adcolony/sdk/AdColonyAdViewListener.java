// Stand-in for the AdColony SDK, which no registry serves: every request fills at once on the main
// thread; it shows no real ads.
package com.adcolony.sdk;

public abstract class AdColonyAdViewListener {
    public abstract void onRequestFilled(AdColonyAdView ad);
}
