/*
 * Stand-in for Firebase Analytics: one per application context, keeping every event logged and
 * whether measurement is on. The obfuscated path a.zzkm() leads back to this object. No network.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final Context context;
    public final FirebaseAnalytics a = this;
    public final List<Pair<String, Bundle>> events = new ArrayList<>();
    public boolean measurementEnabled;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context gets a new instance here, unlike the real SDK's single
        // instance for the process.
        if (instance == null || instance.context != app) instance = new FirebaseAnalytics(app);
        return instance;
    }

    public FirebaseAnalytics zzkm() {
        return this;
    }

    public void setMeasurementEnabled(boolean enabled) {
        measurementEnabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        // Records events even with measurement off, while the real SDK collects none then.
        events.add(new Pair<>(name, params));
    }

    public static class Event {
        public static final String BEGIN_CHECKOUT = "begin_checkout";
        public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";
    }

    public static class Param {
        public static final String CURRENCY = "currency";
        public static final String PRICE = "price";
        public static final String ITEM_ID = "item_id";
        public static final String TRANSACTION_ID = "transaction_id";
    }
}
