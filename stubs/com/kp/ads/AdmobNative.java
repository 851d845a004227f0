/*
 * Stand-in for the Admob native adapter (the ad network is not rebuilt): a load builds its request
 * with AdRequestBuilder and, when the "id" param is set, queues that request as the loaded ad; an
 * empty id fails. The view of a polled ad is a blank View tagged with it.
 */
package com.kp.ads;

import android.view.View;

import com.android.client.AdListener;
import com.kp.core.AdRequestBuilder;
import com.kp.core.BaseNativeAd;

public class AdmobNative extends BaseNativeAd {

    @Override
    public void load(AdListener listener) {
        super.load(listener);
        Object request = AdRequestBuilder.createAdRequest();
        if (params != null && params.optString("id").length() > 0) {
            addAd(request);
        } else {
            onAdLoadFails();
        }
    }

    @Override
    protected View createView(Object nativeAd) {
        View view = new View(context);
        view.setTag(nativeAd);
        return view;
    }
}
