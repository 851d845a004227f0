/*
 * Stand-in for LitePal's entry point (LitePal is not served): remembers the context whose
 * database DataSupport stores its rows in.
 */
package org.litepal;

import android.content.Context;

public class LitePal {
    private static Context context;

    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
