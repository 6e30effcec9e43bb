/*
 * Handle for a filled interstitial ad; calling show() displays it.
 */
package com.example.ganhenatela.ads;

public interface AdInterstitial {
    void show();
}
