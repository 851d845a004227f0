/*
 * Base IAnalyse implementation that only writes each call and its arguments to SdkLog, prefixed
 * with the runtime subclass name. Subclasses call super first, so every event is logged locally
 * whether or not a provider accepts it. onCreate fills the protected context and appKey fields
 * that subclasses read later, so it must run before any tracking call that needs them.
 */
package com.kp.analytics;

import android.content.Context;

import com.android.common.SdkLog;

import org.json.JSONObject;

public class BaseAnalyse implements IAnalyse {
    protected Context context;
    protected String appKey;
    @Override
    public void onCreate(Context context, JSONObject opt) {
        this.context = context;
        appKey = opt.optString("key");
        // getClass() is the concrete subclass, so each provider's log lines carry its own name.
        SdkLog.log(getClass().getSimpleName() + " onCreate : "+ (appKey == null ? "" : appKey));
    }

    @Override
    public void track(String event) {
        SdkLog.log(getClass().getSimpleName() + " track: " + event);
    }

    @Override
    public void onResume(Context context) {
        SdkLog.log(getClass().getSimpleName() + " onResume" );
    }

    @Override
    public void trackEvent(String category, String action, String label, long value) {
        SdkLog.log(String.format("%s track: [%s] [%s] [%s] value=%d", getClass().getSimpleName(), category, action, label, value));
    }

    @Override
    public void trackSubscribe(String itemId, String orderId, String currency, float price) {
        // %f prints six decimals, so a price of 0.99 appears as 0.990000.
        SdkLog.log(String.format("%s trackSubscribe: feeName = %s, orderId = %s, currency = %s, price = %f", getClass().getSimpleName(), itemId, orderId, currency, price));
    }

    @Override
    public void trackPaymentBeforePaid(String currency, boolean fee3p, float price, String feeName) {
        SdkLog.log(String.format("%s trackPaymentBeforePaid: feeName = %s, currency = %s, price = %f", getClass().getSimpleName(), feeName, currency, price));
    }

    @Override
    public void trackPayment(String itemId, float price, String currency) {
        SdkLog.log(String.format("%s trackPayment: feeName = %s, currency = %s, price = %f", getClass().getSimpleName(), itemId, currency, price));
    }
}
