/*
 * Interstitial placement that ignores show requests while an ad is on screen, preloads the
 * following provider as soon as one shows, and requests garbage collection after a close.
 */
package com.kp.core;

import com.android.client.AdListener;
import com.android.common.SdkLog;

public class InterstitialModule extends BaseAdModule {

    @Override
    public final void showAd(AdListener l) {
        SdkLog.log("show interstitial at : " + location);
        if (shown) return;
        super.showAd(l);
    }

    @Override
    public void onAdShow() {
        super.onAdShow();
        // preload the next interstitial once this one is shown
        loadNextAd();
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        try {
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final String getAdType() {
        return "Interstitial";
    }
}
