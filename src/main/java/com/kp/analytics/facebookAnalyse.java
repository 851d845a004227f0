/*
 * Forwards events to Facebook App Events through an AppEventsLogger that is created only when
 * asynchronous SDK initialisation finishes; until then the tracking calls only log through the
 * base class. onResume also records the resumed activity as an event. On first resume it fetches
 * deferred app link data, caches the link's tail as the install referrer, reports it through
 * AnalyseFacade and notifies AdManager.
 */
package com.kp.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.android.common.SdkCache;
import com.android.common.SdkLog;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.kp.ad.AdManager;

import org.json.JSONObject;

public class facebookAnalyse extends BaseAnalyse {
    private AppEventsLogger logger;
    /**
     * Set only inside the deferred-link callback, so it stops repeat fetches for this instance
     * once any answer, even an empty one, has arrived.
     */
    private boolean installReferrerHandled;

    @Override
    public void onCreate(final Context context, JSONObject opt) {
        super.onCreate(context, opt);

        if(appKey != null) {
            FacebookSdk.setAutoLogAppEventsEnabled(true);
            if(SdkLog.isDebug()) {
                FacebookSdk.setIsDebugEnabled(true);
                FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
            }

            // logger is assigned in this callback, not on return, so events sent before
            // initialisation ends are dropped.
            FacebookSdk.sdkInitialize(context, new FacebookSdk.InitializeCallback() {
                @Override
                public void onInitialized() {
                    SdkLog.log("Tracker#fb inited");
                    logger = AppEventsLogger.newLogger(context, appKey);
                }
            });
        }

    }

    @Override
    public void track(String event) {
        super.track(event);
        if(logger == null) return;
        try {
            logger.logEvent(event);
        }catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void trackEvent(String category, String action, String label, long value) {
        super.trackEvent(category, action, label, value);
        if(logger == null) return;
        try {
            Bundle bundle = new Bundle();
            // Null or empty action and label are left out of the bundle instead of being sent
            // empty.
            if(action != null && action.length() > 0) {
                bundle.putString("action", action);
            }
            if(label != null && label.length() > 0) {
                bundle.putString("label", label);
            }

            // Only a positive value uses the overload that sums a value; 0 or a negative value
            // logs the event with just the bundle.
            if(value > 0){
                logger.logEvent(category, value, bundle);
            }else {
                logger.logEvent(category, bundle);
            }
        }catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume(final Context context) {
        super.onResume(context);
        if(context instanceof Activity) {
            // The event name is the activity's canonical class name, which is null for anonymous
            // or local activity classes.
            track(context.getClass().getCanonicalName());
        }

        // The persisted cache key skips the fetch on later launches once a referrer has been
        // stored; without data nothing is cached, so the next launch asks again.
        if(!installReferrerHandled && SdkCache.getInstance().contains("com.facebook.vending.INSTALL_REFERRER") == false) {
            // The application context is captured for AdManager because the callback may run after
            // this activity is gone.
            final Context appContext = context.getApplicationContext();
            AppLinkData.fetchDeferredAppLinkData(context, new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    installReferrerHandled = true;
                    if(appLinkData != null) {
                        // For a URI such as x?a=1&b=2 the result is "b=2"; with no '&', indexOf
                        // gives -1, so the whole URI is kept, lowercased.
                        String url = appLinkData.getTargetUri().toString();
                        // keep only the part after the first '&'
                        url = url.substring(url.indexOf("&") + 1).toLowerCase();
                        SdkCache.getInstance().put("com.facebook.vending.INSTALL_REFERRER", url);
                        AnalyseFacade.getInstance().trackEvent("fb_install_referrer", url, null, 0L);
                        // Runs after the referrer is written to SdkCache, so the value is already
                        // stored when AdManager is told.
                        AdManager.onReferrerUpdated(appContext);
                    }
                }
            });
        }
    }
}
