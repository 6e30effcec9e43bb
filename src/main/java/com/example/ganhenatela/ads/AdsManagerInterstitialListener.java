/*
 * Callback that receives a filled interstitial wrapped for showing later.
 */
package com.example.ganhenatela.ads;

public interface AdsManagerInterstitialListener {
    void onRequestFilled(final AdInterstitial ad);
}
