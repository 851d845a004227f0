/*
 * Gives ads a shared base that stores the context and params from init and the listener from the
 * latest load or show. It relays its own AdListener callbacks to that listener and skips them
 * while none is set. loading turns true in load and false on either load callback. The lifecycle
 * hooks are empty, and isReady stays false unless a subclass overrides it.
 */
package com.kp.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.client.AdListener;

import org.json.JSONObject;

/**
 * Base of every ad: keeps its params and the listener of the current load or show, and passes
 * each callback on to that listener. Rewards are left to BaseVideo.
 */
public abstract class BaseAd extends AdListener implements IAd {

    protected Context context;
    protected JSONObject params;
    protected AdListener listener;
    protected boolean loading;

    @Override
    public void init(Context context, String at, JSONObject params) {
        this.context = context;
        this.params = params;
    }

    @Override
    public void attachActivity(Activity activity) {
    }

    /**
     * Subclasses call this first, then request their ad.
     */
    @Override
    public void load(AdListener listener) {
        // A later load or show replaces this listener, so callbacks from an earlier request reach
        // the newest caller.
        this.listener = listener;
        loading = true;
    }

    @Override
    public void show(AdListener listener) {
        // Leaves loading as it is; only the two load callbacks clear it.
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onAdLoadSuccess() {
        // Cleared before the listener runs, so a listener that calls load again sets it back to
        // true and it stays true.
        loading = false;
        if (listener != null) listener.onAdLoadSuccess();
    }

    @Override
    public void onAdLoadFails() {
        loading = false;
        if (listener != null) listener.onAdLoadFails();
    }

    @Override
    public void onAdShow() {
        if (listener != null) listener.onAdShow();
    }

    @Override
    public void onAdShowFails() {
        if (listener != null) listener.onAdShowFails();
    }

    @Override
    public void onAdClosed() {
        if (listener != null) listener.onAdClosed();
    }

    @Override
    public void onAdSkipped() {
        if (listener != null) listener.onAdSkipped();
    }
}
