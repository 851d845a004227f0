/*
 * Stand-in for the maker's SDK environment: the app context and resumed activity AndroidSdk
 * tells it, and posting to the main thread.
 */
package com.android.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SdkEnv {
    private static Context context;
    private static Activity activity;

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }

    public static void setActivity(Activity resumed) {
        activity = resumed;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static Activity c() {
        return activity;
    }

    public static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    public static void postDelayed(Runnable action, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(action, delayMillis);
    }
}
