/*
 * Stand-in for Firebase Remote Config's fetch request: names the map fetched values go into.
 */
package com.google.android.gms.internal.config;

import java.util.Map;

public class zzv {
    public final Map<String, Object> a;

    public zzv(Map<String, Object> fetched) {
        a = fetched;
    }
}
