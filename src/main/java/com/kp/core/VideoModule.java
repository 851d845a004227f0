/*
 * Video placement that logs each show request with its placement name and uses the Video suffix
 * for provider class names.
 */
package com.kp.core;

import com.android.client.AdListener;
import com.android.common.SdkLog;

public class VideoModule extends BaseAdModule {

    @Override
    public final void showAd(AdListener listener) {
        SdkLog.log("show video at : " + location);
        super.showAd(listener);
    }

    @Override
    protected final String getAdType() {
        return "Video";
    }
}
