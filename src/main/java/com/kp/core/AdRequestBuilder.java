package com.kp.core;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.mediation.MediationAdapter;

/**
 * Builds AdMob and Ad Manager requests; whenever Gdpr.isPersonalizedAdsEnabled() returns false, an
 * extras bundle with "npa" set to "1", Google's flag for non-personalized ads, is attached for
 * MediationAdapter.
 */
final public class AdRequestBuilder{
    /**
     * A new bundle is made for each request, so no request shares mutable extras with another.
     */
    private static Bundle createNpaBundle(){
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    public static AdRequest createAdRequest(){
        AdRequest.Builder builder = new AdRequest.Builder();
        // Consent is read on every call, so a change applies to the next request built.
        if (!Gdpr.isPersonalizedAdsEnabled())
            builder.addNetworkExtrasBundle(MediationAdapter.class, createNpaBundle());
        return builder.build();
    }

    public static PublisherAdRequest createPublisherAdRequest(){
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        if (!Gdpr.isPersonalizedAdsEnabled())
            builder.addNetworkExtrasBundle(MediationAdapter.class, createNpaBundle());
        return builder.build();
    }
}
