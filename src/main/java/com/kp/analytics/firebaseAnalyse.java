/*
 * Sends events to Firebase Analytics, looking up the FirebaseAnalytics instance from the stored
 * context on each call, so onCreate must have set that context first. Generic events always carry
 * action, label and value, even when null, empty or zero. Payment calls map to BEGIN_CHECKOUT,
 * ECOMMERCE_PURCHASE and a custom "subscribe" event and, unlike the generic calls, catch nothing,
 * so their exceptions reach the caller.
 */
package com.kp.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;

public class firebaseAnalyse  extends BaseAnalyse {

    @Override
    public void onCreate(Context context, JSONObject opt) {
        super.onCreate(context, opt);

        FirebaseAnalytics fireAnal = FirebaseAnalytics.getInstance(context);
        fireAnal.a.zzkm().setMeasurementEnabled(true);
    }

    @Override
    public void track(String event) {
        super.track(event);
        try {
            // A null params bundle logs the event with no parameters.
            FirebaseAnalytics.getInstance(context).logEvent(event, null);
        }catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void trackEvent(String category, String action, String label, long value) {
        super.trackEvent(category, action, label, value);

        try {
            Bundle bundle = new Bundle();
            // Unlike the other providers, null or empty action and label and a zero value are put
            // into the bundle as they are.
            bundle.putString("action", action);
            bundle.putString("label", label);
            bundle.putLong("value", value);
            FirebaseAnalytics.getInstance(context).logEvent(category, bundle);
        }catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void trackPaymentBeforePaid(String currency, boolean fee3p, float price, String feeName) {

        Bundle bundle = new Bundle();
        bundle.putString("currency", currency);
        // fee3p is sent under the parameter name "valid".
        bundle.putBoolean("valid", fee3p);
        bundle.putFloat("price", price);
        bundle.putString("item_id", feeName);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
    }

    @Override
    public void trackPayment(String itemId, float price, String currency) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        bundle.putFloat(FirebaseAnalytics.Param.PRICE, price);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);
    }

    @Override
    public void trackSubscribe(String itemId, String orderId, String currency, float price) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID , orderId);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        bundle.putFloat(FirebaseAnalytics.Param.PRICE, price);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        FirebaseAnalytics.getInstance(context).logEvent("subscribe", bundle);//订阅
    }

}
