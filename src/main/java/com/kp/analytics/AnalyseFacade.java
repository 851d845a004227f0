/*
 * Keeps one process-wide list of analytics trackers, built in onCreate from a JSON file in the app
 * assets. It forwards trackEvent and onResume to each tracker in list order. Until onCreate has
 * run the list is empty, so forwarded calls do nothing.
 */
package com.kp.analytics;

import android.app.Activity;
import android.content.Context;

import com.android.common.SdkLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Creates the trackers listed in assets/analytics.json and fans every call out to them.
 */
public final class AnalyseFacade {

    private final static AnalyseFacade instance = new AnalyseFacade();

    public static AnalyseFacade getInstance() {
        return instance;
    }

    /**
     * Replaced whole in onCreate and never edited, so a list being looped over is not changed
     * under the loop.
     */
    private ArrayList<IAnalyse> trackers = new ArrayList<>();

    private AnalyseFacade() {}

    /**
     * Each entry {"name": n, "opt": {...}} becomes com.kp.analytics.<n>Analyse; one that cannot be
     * built is logged and left out. Calling again replaces the trackers.
     */
    public void onCreate(Context context) {
        ArrayList<IAnalyse> created = new ArrayList<>();
        try {
            InputStream in = context.getAssets().open("analytics.json");
            // The \A delimiter makes next() return the whole stream as one token. An empty file
            // yields no token and is read as an empty array.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            JSONArray list = new JSONArray(scanner.hasNext() ? scanner.next() : "[]");
            scanner.close();
            for (int i = 0; i < list.length(); i++) {
                JSONObject entry = list.optJSONObject(i);
                // Entries that are not JSON objects are skipped without a log line.
                if (entry == null) continue;
                try {
                    String className = String.format("com.kp.analytics.%sAnalyse", entry.optString("name"));
                    // The named class must implement IAnalyse and have a public no-argument
                    // constructor; otherwise this entry is logged and the rest still load.
                    IAnalyse tracker = Class.forName(className).asSubclass(IAnalyse.class).newInstance();
                    JSONObject opt = entry.optJSONObject("opt");
                    tracker.onCreate(context, opt != null ? opt : new JSONObject());
                    created.add(tracker);
                } catch (Exception e) {
                    SdkLog.log("AnalyseFacade: " + e);
                }
            }
        } catch (Exception e) {
            // Reached when the file cannot be opened or parsed, before any tracker is built, so
            // created is still empty here.
            SdkLog.log("AnalyseFacade: no tracker list: " + e);
        }
        // Runs after a failure as well, so a failed second call drops the trackers built by the
        // first.
        trackers = created;
    }

    public void trackEvent(String category, String action, String label, long value) {
        for (IAnalyse tracker : trackers) {
            tracker.trackEvent(category, action, label, value);
        }
    }

    public void onResume(Activity activity) {
        for (IAnalyse tracker : trackers) {
            tracker.onResume(activity);
        }
    }
}
