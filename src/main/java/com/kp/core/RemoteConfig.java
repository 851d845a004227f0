/*
 * Registers a JSON object as Firebase Remote Config defaults, then fetches values through one
 * shared instance. Each top-level key becomes a default, and a value that cannot be read is logged
 * and skipped. The fetch cache limit is 15 minutes, or 0 in debug builds, and a completion
 * listener logs the outcome.
 */
package com.kp.core;

import androidx.annotation.NonNull;

import com.android.common.SdkLog;
import com.google.android.gms.internal.config.zzv;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public final class RemoteConfig {

    private final static RemoteConfig instance = new RemoteConfig();

    public static RemoteConfig getInstance() {
        return instance;
    }

    private RemoteConfig() {}

    public final void fetchConfig(JSONObject defaults) {
        // Null defaults skip both setting defaults and fetching.
        if (defaults != null) {
            final FirebaseRemoteConfig firebaseConfig = FirebaseRemoteConfig.getInstance();
            HashMap<String, Object> params = new HashMap<>();
            Iterator<String> it = defaults.keys();
            while (it.hasNext()) {
                String key = it.next();
                try {
                    params.put(key, defaults.get(key));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            firebaseConfig.setDefaults(params, "configns:firebase");

            long cacheExpired = 15 * 60; // 15 minutes, in seconds
            if (SdkLog.isDebug()) {
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(true).build();
                // The write lock is held across the read and update below and released in finally
                // even if they throw.
                firebaseConfig.e.writeLock().lock();
                try {
                    boolean oldDevModeEnabled = firebaseConfig.c.isDeveloperModeEnabled();
                    boolean newDevModeEnabled = configSettings.a;
                    firebaseConfig.c.zza(newDevModeEnabled);
                    // c() runs only when the stored flag differs from the new one.
                    if (oldDevModeEnabled != newDevModeEnabled) {
                        firebaseConfig.c();
                    }
                } finally {
                    firebaseConfig.e.writeLock().unlock();
                }
                cacheExpired = 0;
            }

            // Any Throwable from starting the fetch is logged, so fetchConfig returns normally.
            try {
                Task<Void> task = firebaseConfig.a(cacheExpired, new zzv(firebaseConfig.d));
                task.addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // On success b() is called on the instance; on failure the exception's
                        // message is logged.
                        if (task.isSuccessful()) {
                            SdkLog.log("RemoteConfig: fetch complete! ");
                            firebaseConfig.b();
                        } else {
                            SdkLog.log("RemoteConfig: " + task.getException().getLocalizedMessage());
                        }
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
                SdkLog.log("RemoteConfig: " + e.getLocalizedMessage());
            }
        }
    }
}
