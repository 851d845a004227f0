/*
 * Native placement that takes a view from the first ready provider's queue; the cast requires each
 * provider to extend BaseNativeAd.
 */
package com.kp.core;

import android.view.View;

public class NativeAdModule extends BaseAdModule {

    public final View getNativeView() {
        BaseNativeAd nativeAd = (BaseNativeAd)getReadyAd();
        if (nativeAd != null) {
            return nativeAd.pollView();
        }
        return null;
    }

    @Override
    protected final String getAdType() {
        return "Native";
    }
}
