/*
 * Stand-in for Firebase Remote Config, with the obfuscated members RemoteConfig uses: e the
 * settings lock, c the settings, d the fetched values (none arrive by themselves: no network),
 * a(long, zzv) fetch, b() activate, c() apply changed settings. A fetch succeeds unless a failure
 * was set with failNextFetch.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.internal.config.zzv;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    public final ReadWriteLock e = new ReentrantReadWriteLock();
    public final FirebaseRemoteConfigSettings c = new FirebaseRemoteConfigSettings(false);
    public final Map<String, Object> d = new HashMap<>();
    public final Map<String, Object> defaults = new HashMap<>();
    public final Map<String, Object> active = new HashMap<>();
    public String defaultsNamespace;
    public long lastCacheExpiration = -1;
    private Exception nextFailure;

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    private FirebaseRemoteConfig() {}

    public void setDefaults(Map<String, Object> values, String namespace) {
        // Merges; Firebase replaces the earlier defaults.
        defaults.putAll(values);
        defaultsNamespace = namespace;
    }

    public void failNextFetch(Exception failure) {
        nextFailure = failure;
    }

    public Task<Void> a(long cacheExpirationSeconds, zzv request) {
        lastCacheExpiration = cacheExpirationSeconds;
        Exception failure = nextFailure;
        nextFailure = null;
        if (failure != null) return Tasks.forException(failure);
        return Tasks.forResult(null);
    }

    public boolean b() {
        active.putAll(d);
        d.clear();
        // Always true; Firebase's activate gives false when nothing new was fetched.
        return true;
    }

    public void c() {
        // Nothing is built from the settings here; developer mode only shows in c.
    }
}
