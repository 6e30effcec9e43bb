/*
 * Sets up the AdColony SDK and requests banner and interstitial ads by logical zone key. A caller
 * first runs configure or configureWithApplication once on an instance, then loadInterstitial or
 * loadBanner; both load methods throw if that instance was not configured. Zone keys are turned
 * into AdColony zone ids through the static ZONES table. Results reach the caller only through the
 * listener, when the SDK fills a request.
 */
package com.example.ganhenatela.ads;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;

import java.util.HashMap;

public class AdsManager {
    public static final String APP_ID = "YOUR_ADCOLONY_APP_ID";
    public static final HashMap<String, String> ZONES = new HashMap<String, String>();

    /**
     * Per instance, not static, so a second AdsManager must be configured again even if the SDK
     * already was.
     */
    private boolean configured = false;

    /**
     * Read only inside the configure calls, so changing it afterward has no effect on an instance
     * that is already configured.
     */
    public static boolean TEST_MODE = false;

    public void configure(Activity activity) {
        // The flag turns repeated calls into no-ops; GDPR options are passed only on this path,
        // not in configureWithApplication.
        if (!configured) {
            AdColonyAppOptions appOptions = new AdColonyAppOptions()
                    .setTestModeEnabled(TEST_MODE)
                    .setPrivacyFrameworkRequired("GDPR", true)
                    .setPrivacyConsentString("GDPR", "1");

            AdColony.configure(activity, appOptions, APP_ID);
            configured = true;
        }
    }

    public void configureWithApplication(Application application) {
        if (!configured) {
            AdColonyAppOptions appOptions = new AdColonyAppOptions()
                    .setTestModeEnabled(TEST_MODE);

            AdColony.configure(application, appOptions, APP_ID);
            configured = true;
        }
    }


    static {
        ZONES.put("bannerHome", "YOUR_ZONE_ID_BANNER_HOME");
        ZONES.put("interstitialOpinionPool", "YOUR_ZONE_ID_INTERSTITIAL_OPINION_POOL");
        ZONES.put("bannerOpinionPool", "YOUR_ZONE_ID_BANNER_OPINION_POOL");
        ZONES.put("interstitialNews", "YOUR_ZONE_ID_INTERSTITIAL_NEWS");
        ZONES.put("interstitialOpenApp", "YOUR_ZONE_ID_INTERSTITIAL_OPEN_APP");
        ZONES.put("bannerAdPopup", "YOUR_ZONE_ID_BANNER_AD_POPUP");
    }

    /**
     * Looked up when the request is made, so an unknown key such as "bannerFoo" throws
     * IllegalArgumentException before any SDK request is sent.
     */
    private String getZoneByKey(String zoneKey) {
        String zoneValue;
        zoneValue = ZONES.get(zoneKey);
        if (zoneValue == null) {
            throw new IllegalArgumentException("Zone key " + zoneKey + " not found");
        }

        return zoneValue;
    }

    public void loadInterstitial(AdsManagerInterstitialListener listener, String zoneKey) {
        if (!configured)
            throw new IllegalArgumentException("Call AdsManager.configure() before load ads");

        // Only the fill callback is overridden, so when no ad is available the caller's listener
        // is never called.
        AdColonyInterstitialListener loader = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(final AdColonyInterstitial ad) {
                Log.i("AdColony", "Interstitial for zone " + zoneKey + " filled!");

                // Wraps the SDK ad so callers hold only an AdInterstitial and can call show()
                // later, after this callback has returned.
                listener.onRequestFilled(new AdInterstitial() {
                    @Override
                    public void show() {
                        Log.i("AdColony", "Interstitial show!");

                        ad.show();
                    }
                });
            }
        };

        Log.i("AdColony", "Interstitial for zone " + zoneKey + " requested");
        AdColony.requestInterstitial(getZoneByKey(zoneKey), loader);
    }

    public void loadBanner(AdsManagerBannerListener listener, String zoneKey) {
        if (!configured)
            throw new IllegalArgumentException("Call AdsManager.configure() before load ads");

        AdColonyAdViewListener loader = new AdColonyAdViewListener() {
            @Override
            public void onRequestFilled(AdColonyAdView ad) {
                Log.i("AdColony", "Interstitial for zone " + zoneKey + " filled!");


                listener.onRequestFilled(ad);
            }
        };

        Log.i("AdColony", "Banner for zone " + zoneKey + " requested");
        // Requests a BANNER-sized view; AdColonyAdView is a View, so it is passed to the listener
        // unchanged.
        AdColony.requestAdView(getZoneByKey(zoneKey), loader, AdColonyAdSize.BANNER);
    }
}
