/*
 * Stand-in for the maker's SDK logger: writes to the Android log; debug is what AndroidSdk.onCreate
 * read off the app (debuggable) unless set.
 */
package com.android.common;

import android.util.Log;

public class SdkLog {
    private static boolean debug;

    public static void log(String msg) {
        Log.d("SdkLog", msg);
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean value) {
        debug = value;
    }
}
