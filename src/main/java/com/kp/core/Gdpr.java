/*
 * Tells whether personalized ads are allowed, creating the Consent instance lazily; the
 * synchronized getter keeps it to one instance.
 */
package com.kp.core;

import com.google.ads.consent.Consent;

public final class Gdpr {

    private static IConsent consent = null;

    private synchronized static IConsent getConsent() {
        if (consent == null) {
            consent = new Consent();
        }
        return consent;
    }

    public static boolean isPersonalizedAdsEnabled() {
        return getConsent().enableAdPersonalized();
    }
}
