/*
 * Stand-in for the maker's ad SDK callback base: every callback is a no-op that subclasses
 * override.
 */
package com.android.client;

public class AdListener {

    public void onAdSkipped() {
    }

    public void onAdClosed() {
    }

    public void onAdLoadFails() {
    }

    public void onAdLoadSuccess() {
    }

    public void onRewarded(boolean finished) {
    }

    public void onAdShow() {
    }

    public void onAdShowFails() {
    }
}
