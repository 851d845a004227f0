/*
 * Stand-in for the Facebook SDK entry point: keeps the switches it is given; initializing
 * remembers the context and calls back at once. No network.
 */
package com.facebook;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class FacebookSdk {
    public static Context context;
    public static boolean autoLogAppEvents;
    public static boolean debug;
    public static final Set<LoggingBehavior> behaviors = new HashSet<>();

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEvents = enabled;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debug = enabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        behaviors.add(behavior);
    }

    public static void sdkInitialize(Context appContext, InitializeCallback callback) {
        context = appContext.getApplicationContext();
        // The Facebook SDK may call back later, on another thread.
        if (callback != null) callback.onInitialized();
    }

    public interface InitializeCallback {
        void onInitialized();
    }
}
