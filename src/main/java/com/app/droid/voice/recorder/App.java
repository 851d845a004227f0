package com.app.droid.voice.recorder;

import android.app.Application;

import com.android.client.AndroidSdk;
import com.app.droid.voice.recorder.service.EzPlayerService;

import org.litepal.LitePal;

/**
 * The application: opens the recordings store, starts the SDK and holds the shared player whose
 * listener the player service reports to.
 */
public class App extends Application {
    private static App instance;
    public final EzPlayerService player = new EzPlayerService();

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance() already returns this app while the store and the SDK start.
        // Before onCreate runs it returns null.
        instance = this;
        LitePal.initialize(this);
        AndroidSdk.onCreate(this);
    }
}
