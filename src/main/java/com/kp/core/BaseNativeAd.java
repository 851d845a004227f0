/*
 * Keeps a queue of loaded native ads for a provider and refills it up to count. Subclasses call
 * addAd for each loaded ad and implement createView or createData; each poll takes the oldest
 * entry and starts another load if none is running.
 */
package com.kp.core;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class BaseNativeAd extends BaseAd {

    /**
     * From the count parameter; 0 when absent, and then addAd never asks for a further ad.
     */
    protected int count;
    protected ArrayList<Object> pending = null;

    @Override
    public void init(Context context, String at, JSONObject param) {
        super.init(context, at, param);
        if (param != null) {
            count = param.optInt("count");
        }
    }

    public View pollView() {
        if (isReady()) {
            Object nativeAd = pending.remove(0);
            if (!loading) load(listener);
            return createView(nativeAd);
        }
        return null;
    }

    public JSONObject pollData() {
        if (isReady()) {
            Object nativeAd = pending.remove(0);
            if (!loading) load(listener);
            return createData(nativeAd);
        }
        return null;
    }

    public void addAd(Object nativeAd) {
        if (pending == null) pending = new ArrayList<>();
        // A duplicate is not queued again but still reports a load success.
        if (!pending.contains(nativeAd)) pending.add(nativeAd);
        super.onAdLoadSuccess();
        if (pending.size() < count) {
            // load another native ad
            load(listener);
        }
    }

    @Override
    public boolean isReady() {
        return pending != null && pending.size() > 0;
    }

    protected View createView(Object nativeAd) {
        return null;
    }

    protected JSONObject createData(Object nativeAd) {
        return null;
    }
}
