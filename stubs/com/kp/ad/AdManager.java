/*
 * Stand-in for the ad side of the maker's SDK: told when the install referrer was cached, it only
 * logs the referrer it finds in SdkCache.
 */
package com.kp.ad;

import android.content.Context;

import com.android.common.SdkCache;
import com.android.common.SdkLog;

public class AdManager {

    public static void onReferrerUpdated(Context context) {
        SdkLog.log("AdManager referrer: " + SdkCache.getInstance().get("com.facebook.vending.INSTALL_REFERRER"));
    }
}
