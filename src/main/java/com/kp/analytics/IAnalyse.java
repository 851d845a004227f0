package com.kp.analytics;

import android.content.Context;

import org.json.JSONObject;

/**
 * One analytics tracker, created by name in AnalyseFacade and given its "opt" settings.
 */
public interface IAnalyse {

    /**
     * opt is never null when AnalyseFacade calls this, because it passes an empty object for a
     * missing "opt".
     */
    public void onCreate(Context context, JSONObject opt);
    public void track(String event);
    public void onResume(Context context);
    public void trackEvent(String category, String action, String label, long value);
    public void trackSubscribe(String itemId, String orderId, String currency, float price);
    public void trackPaymentBeforePaid(String currency, boolean fee3p, float price, String feeName);
    public void trackPayment(String itemId, float price, String currency);
}
