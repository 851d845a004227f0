package com.kp.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.ExceptionParser;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;

/**
 * Sends events to Google Analytics through a Tracker built from appKey, and installs an
 * ExceptionReporter as the process-wide default uncaught-exception handler, chained to the
 * previous handler. Until the tracker exists, every tracking call only logs through the base
 * class. onResume sends a screen view named after the resumed activity's class.
 */
public class googleAnalyse extends BaseAnalyse {
    private Tracker tracker;

    @Override
    public void onCreate(Context context, JSONObject opt) {
        super.onCreate(context, opt);
        if(appKey != null) {
            tracker = GoogleAnalytics.getInstance(context).newTracker(appKey);
            // The tracker's built-in exception reporting is turned off so that crashes go only
            // through the reporter set up below, with its own description format.
            tracker.enableExceptionReporting(false);
            tracker.enableAutoActivityTracking(true);
            // The previous handler is captured so the reporter can pass each crash on to it after
            // sending the hit.
            final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
            ExceptionReporter mExceptionReporter = new ExceptionReporter(tracker, oldHandler, context);
            mExceptionReporter.setExceptionParser(new ExceptionParser() {
                @Override
                public String getDescription(String threadName, Throwable t) {
                    // A crash on the main thread is described as "Thread: main" followed by a
                    // newline and the full stack trace.
                    return "Thread: " + threadName + "\nstack: " + Log.getStackTraceString(t);
                }
            });

            Thread.setDefaultUncaughtExceptionHandler(mExceptionReporter);
        }
    }

    @Override
    public void track(String event) {
        super.track(event);
        if(tracker == null) return;
        try {
            HitBuilders.EventBuilder builder =  new HitBuilders.EventBuilder();
            // A plain event name becomes the category, with no action, label or value.
            builder.setCategory(event);
            tracker.send(builder.build());
        }catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void trackEvent(String category, String action, String label, long value) {
        super.trackEvent(category, action, label, value);
        if(tracker == null) return;
        try {
            HitBuilders.EventBuilder builder =  new HitBuilders.EventBuilder();
            builder.setCategory(category);
            if(action != null && action.length() > 0) {
                builder.setAction(action);
            }
            if(label != null && label.length() > 0) {
                builder.setLabel(label);
            }

            // As on Facebook, only a positive value is attached; 0 or a negative value leaves the
            // hit without one.
            if(value > 0){
                builder.setValue(value);
            }
            tracker.send(builder.build());
        }catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);
        if(context instanceof Activity) {
            // Non-activity contexts fall through, and an activity with no tracker returns here;
            // only the screen-view hit is skipped.
            if(tracker == null) return;
            try {
                HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
                // The screen name is set on the tracker itself, so later hits from this tracker
                // also carry it.
                tracker.setScreenName(context.getClass().getCanonicalName());
                tracker.send(builder.build());
            }catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

}
