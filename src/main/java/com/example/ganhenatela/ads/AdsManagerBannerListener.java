/*
 * Callback that receives a filled banner as a View to attach.
 */
package com.example.ganhenatela.ads;

import android.view.View;

public interface AdsManagerBannerListener {
    void onRequestFilled(final View ad);
}
