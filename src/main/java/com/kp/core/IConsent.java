/*
 * Single query for whether ad personalization is permitted, used by Gdpr.
 */
package com.kp.core;

public interface IConsent {

    public boolean enableAdPersonalized();
}
