/*
 * Contract for ad providers, letting BaseAdModule create them by reflection, drive loading and
 * showing through an AdListener, and forward activity lifecycle events and results.
 */
package com.kp.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.client.AdListener;

import org.json.JSONObject;

public interface IAd {

    public void init(Context context, String at, JSONObject params);
    public void attachActivity(Activity activity);
    public void load(AdListener listener);
    public void show(AdListener listener);
    public void onDestroy();
    public boolean isReady();
    public void onResume();
    public void onPause();
    public void onActivityResult(int requestCode, int resultCode, Intent data);
}
