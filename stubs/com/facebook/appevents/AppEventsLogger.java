/*
 * Stand-in for the Facebook app-events logger: keeps every event it is given (name, value to sum,
 * parameters); loggers lists the loggers made, newest last. No network.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    public static final List<AppEventsLogger> loggers = new ArrayList<>();

    public final String applicationId;
    public final List<String> names = new ArrayList<>();
    public final List<Double> valuesToSum = new ArrayList<>();
    public final List<Bundle> parameters = new ArrayList<>();

    private AppEventsLogger(String applicationId) {
        this.applicationId = applicationId;
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        AppEventsLogger logger = new AppEventsLogger(applicationId);
        loggers.add(logger);
        return logger;
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle params) {
        // Every name is kept here; the Facebook SDK drops names that fail its validation.
        names.add(eventName);
        valuesToSum.add(null);
        parameters.add(params);
    }

    public void logEvent(String eventName, double valueToSum, Bundle params) {
        names.add(eventName);
        valuesToSum.add(valueToSum);
        parameters.add(params);
    }
}
