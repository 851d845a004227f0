/*
 * Stand-in for Google Mobile Ads' mediation adapter type; only used as the key of network extras.
 */
package com.google.android.gms.ads.mediation;

/**
 * Declares none of the real interface's lifecycle methods.
 */
public interface MediationAdapter {
}
