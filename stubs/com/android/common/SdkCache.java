/*
 * Stand-in for the maker's SDK cache: values kept across runs in the SharedPreferences of the
 * context AndroidSdk.onCreate was given.
 */
package com.android.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SdkCache {
    private static final SdkCache instance = new SdkCache();

    public static SdkCache getInstance() {
        return instance;
    }

    private SdkCache() {}

    private SharedPreferences prefs() {
        Context context = SdkEnv.getContext();
        if (context == null) throw new IllegalStateException("AndroidSdk.onCreate was not called");
        return context.getSharedPreferences("sdk_cache", Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return prefs().contains(key);
    }

    public Object get(String key) {
        return prefs().getAll().get(key);
    }

    /**
     * Booleans stay booleans; anything else is kept as its string.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}
