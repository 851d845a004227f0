/*
 * Robolectric tests of the analytics layer: start-up must set up the Facebook, Google and Firebase
 * trackers, and a screen action or a resumed activity must reach all three alike. The helpers read
 * back what each SDK class recorded: sdkLog filters the "SdkLog" tag, facebook() and google() take
 * the newest logger and tracker, and hit builds the map a Google hit is compared to. Posted work
 * runs only when the main looper is idled, so tests idle before asserting. reset clears the
 * deferred app link and its fetch counter after each test.
 */
package com.kp.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.android.common.SdkCache;
import com.app.droid.voice.R;
import com.app.droid.voice.recorder.appMainActivity;
import com.app.droid.voice.recorder.appfilestoreActivity;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * SdkCache key under which the referrer taken from the deferred app link is expected to be
     * stored.
     */
    private static final String REFERRER = "com.facebook.vending.INSTALL_REFERRER";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns every message logged under the "SdkLog" tag (the tag SdkLog.log writes) that
     * contains the given text, in log order; the number of matches shows how often a step ran.
     */
    private static List<String> sdkLog(String containing) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SdkLog")) {
            if (item.msg.contains(containing)) lines.add(item.msg);
        }
        return lines;
    }

    /**
     * AppEventsLogger.newLogger appends to loggers, so the last entry is the newest logger; an
     * empty list throws IndexOutOfBoundsException.
     */
    private static AppEventsLogger facebook() {
        return AppEventsLogger.loggers.get(AppEventsLogger.loggers.size() - 1);
    }

    /**
     * Takes the last tracker in the app's GoogleAnalytics list; with no tracker made this throws.
     */
    private Tracker google() {
        List<Tracker> trackers = GoogleAnalytics.getInstance(app).trackers;
        return trackers.get(trackers.size() - 1);
    }

    /**
     * Builds a map from alternating keys and values, e.g. hit("type", "event", "action", "x")
     * gives {type=event, action=x}; an odd count throws ArrayIndexOutOfBoundsException on the last
     * key.
     */
    private static Map<String, String> hit(String... pairs) {
        Map<String, String> hit = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) hit.put(pairs[i], pairs[i + 1]);
        return hit;
    }

    /**
     * The deferred link and fetch count are static, so they are cleared to keep one test's link or
     * fetch from showing up in the next.
     */
    @After
    public void reset() {
        AppLinkData.deferredTargetUri = null;
        AppLinkData.fetchCount = 0;
    }

    @Test
    public void appStartCreatesEachListedTrackerWithItsOpt() {
        // No activity is started here: application start-up alone is expected to log three
        // "Analyse onCreate" lines.
        assertEquals(3, sdkLog("Analyse onCreate : ").size());
        // sdkInitialize stores getApplicationContext(), which for the Application is that same
        // object.
        assertSame(app, FacebookSdk.context);
        assertEquals("", facebook().applicationId);
        assertEquals(1, GoogleAnalytics.getInstance(app).trackers.size());
        assertEquals("", google().trackingId);
        // The tracker is expected with automatic activity tracking on and its exception reporting
        // off, while the default handler is still expected to be an ExceptionReporter.
        assertTrue(google().autoActivityTracking);
        assertFalse(google().exceptionReporting);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionReporter);
        assertTrue(FirebaseAnalytics.getInstance(app).measurementEnabled);
    }

    @Test
    public void screenEventReachesEveryTracker() {
        // setup() runs create, start and resume, so the sort button is on screen and clickable.
        appfilestoreActivity files = Robolectric.buildActivity(appfilestoreActivity.class).setup().get();
        files.findViewById(R.id.sort).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        // Runs anything posted to the main looper before the trackers are read.
        shadowOf(Looper.getMainLooper()).idle();

        // One click is expected to give three "track:" lines, and each tracker's newest entry must
        // carry the same category and action.
        assertEquals(3, sdkLog("track: [排序弹窗] [点击确定按钮]").size());
        Map<String, String> hit = google().hits.get(google().hits.size() - 1);
        assertEquals("排序弹窗", hit.get("category"));
        assertEquals("点击确定按钮", hit.get("action"));
        // Firebase gets the category as event name and the action inside its Bundle; Facebook does
        // the same, split over names and parameters at the same index.
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(app).events;
        assertEquals("排序弹窗", events.get(events.size() - 1).first);
        assertEquals("点击确定按钮", events.get(events.size() - 1).second.getString("action"));
        int last = facebook().names.size() - 1;
        assertEquals("排序弹窗", facebook().names.get(last));
        assertEquals("点击确定按钮", facebook().parameters.get(last).getString("action"));
    }

    @Test
    public void resumedScreenReachesEveryTrackerAndFetchesDeferredLinkOnce() {
        // Set before the activity starts so the first resume finds a deferred link.
        AppLinkData.deferredTargetUri = Uri.parse("https://app.example/open?utm=1&Source=Ads");
        ActivityController<appMainActivity> main = Robolectric.buildActivity(appMainActivity.class).setup();
        // The screen name expected in every tracker is the activity's canonical class name.
        String screen = appMainActivity.class.getCanonicalName();

        assertEquals(screen, google().screenName);
        assertTrue(google().hits.contains(hit("type", "screenview", "screen", screen)));
        assertTrue(facebook().names.contains(screen));
        assertEquals(1, sdkLog("firebaseAnalyse onResume").size());
        // The link is fetched once; the stored referrer keeps only the "Source=Ads" pair,
        // lowercased to "source=ads", which is also sent to Google as a fb_install_referrer event.
        assertEquals(1, AppLinkData.fetchCount);
        assertEquals("source=ads", SdkCache.getInstance().get(REFERRER));
        assertTrue(google().hits.contains(hit("type", "event", "category", "fb_install_referrer", "action", "source=ads")));

        // Further resumes, with trackers created again by a second onCreate in between, must not
        // fetch again; three onResume lines means one per resume: setup plus two pause/resume
        // cycles.
        main.pause().resume();
        AnalyseFacade.getInstance().onCreate(app);
        main.pause().resume();
        assertEquals("cached: no second fetch, even for new trackers", 1, AppLinkData.fetchCount);
        assertEquals(3, sdkLog("firebaseAnalyse onResume").size());
    }
}
