/*
 * Stand-in for Firebase Remote Config settings: only developer mode, in field a (zza sets it).
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    public boolean a;

    FirebaseRemoteConfigSettings(boolean developerMode) {
        a = developerMode;
    }

    public boolean isDeveloperModeEnabled() {
        return a;
    }

    public void zza(boolean developerMode) {
        a = developerMode;
    }

    public static class Builder {
        private boolean developerMode;

        public Builder setDeveloperModeEnabled(boolean enabled) {
            developerMode = enabled;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(developerMode);
        }
    }
}
