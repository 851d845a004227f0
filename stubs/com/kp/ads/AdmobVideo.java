/*
 * Stand-in for the Admob rewarded video adapter (the ad network is not rebuilt): a load builds its
 * request with AdRequestBuilder and succeeds when the "id" param is set, fails when it is empty;
 * show reports onAdShow and close(finished) stands for the user leaving the video, watched to the
 * end (rewarded) or skipped.
 */
package com.kp.ads;

import com.android.client.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.kp.core.AdRequestBuilder;
import com.kp.core.BaseVideo;

public class AdmobVideo extends BaseVideo {

    public AdRequest request;
    private boolean ready;

    @Override
    public void load(AdListener listener) {
        super.load(listener);
        request = AdRequestBuilder.createAdRequest();
        ready = params != null && params.optString("id").length() > 0;
        if (ready) {
            onAdLoadSuccess();
        } else {
            onAdLoadFails();
        }
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void show(AdListener listener) {
        super.show(listener);
        if (!ready) {
            onAdShowFails();
            return;
        }
        ready = false;
        onAdShow();
    }

    public void close(boolean finished) {
        if (finished) {
            onRewarded(true);
        } else {
            onAdSkipped();
        }
        onAdClosed();
    }
}
