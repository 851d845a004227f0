/*
 * Stand-in for Google's consent SDK: reports the answer given in AndroidSdk.k(), kept in
 * SdkCache; no answer means no consent.
 */
package com.google.ads.consent;

import com.android.client.AndroidSdk;
import com.android.common.SdkCache;
import com.kp.core.IConsent;

public class Consent implements IConsent {

    @Override
    public boolean enableAdPersonalized() {
        return Boolean.TRUE.equals(SdkCache.getInstance().get(AndroidSdk.CONSENT_KEY));
    }
}
