/*
 * Stores long values in the pixel_coloring_sp preferences file through one cached
 * SharedPreferences instance. putValue usually writes asynchronously but forces a synchronous
 * commit on every tenth write, and getLongValue reads values back and seeds missing keys with 0.
 */
package com.app.droid.voice.recorder.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public final class PreData {
    private static SharedPreferences prefs;
    private static int writeCount = 0;
    private static SharedPreferences getPrefs(Context context) {
        // The first call with a non-null context creates the cache; until then a null context
        // yields null, and callers return early.
        if(prefs == null && context != null){
            prefs = context.getSharedPreferences("pixel_coloring_sp", Context.MODE_PRIVATE);
        }
        return prefs;
    }
    public static <T> void putValue(Context context, String key, T newValue) {
        try{
            final SharedPreferences currPreferences = getPrefs(context);
            if (currPreferences == null) {
                return;
            }
            final SharedPreferences.Editor editor = currPreferences.edit();
            // Only Long values are put into the editor.
            if (newValue instanceof Long) {
                editor.putLong(key, (Long) newValue);
            }
            if (editor != null) {
                // writeCount runs from 0 to 8 on apply calls; the call that sees 9 commits and
                // resets it, so writes 10, 20, 30 and so on block until stored.
                if (writeCount++ >= 9) {
                    editor.commit();
                    writeCount = 0;

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        editor.apply();
                    }else {
                        editor.commit();
                        writeCount = 0;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static long getLongValue(Context context, String key) {
        final SharedPreferences currPreferences = getPrefs(context);
        if (currPreferences == null) {
            return 0;
        }
        if (currPreferences.contains(key)) {
            return currPreferences.getLong(key, 0);
        } else {
            // A missing key is written as 0 synchronously, so later contains checks find it.
            currPreferences.edit().putLong(key, 0).commit();
        }
        return 0;
    }

}
