package com.example.ganhenatela;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.example.ganhenatela.ads.AdsManager;

/**
 * Shows the "interstitialOpenApp" ad each time the app comes to the foreground. The process
 * lifecycle reaches onStart through AppOpenManager_LifecycleAdapter.
 */
public class AppOpenManager implements LifecycleObserver {
    private final Application application;
    private final AdsManager adsManager = new AdsManager();

    public AppOpenManager(Application application) {
        this.application = application;
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        adsManager.configureWithApplication(application);
        adsManager.loadInterstitial(ad -> ad.show(), "interstitialOpenApp");
    }
}
