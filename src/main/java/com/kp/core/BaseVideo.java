/*
 * Treats a skip as an unfinished reward and passes reward results on to its listener.
 */
package com.kp.core;

public class BaseVideo extends BaseAd {

    @Override
    public void onAdSkipped() {
        super.onAdSkipped();
        onRewarded(false);
    }

    @Override
    public void onRewarded(boolean finished) {
        super.onRewarded(finished);
        if (listener != null) listener.onRewarded(finished);
    }
}
