/*
 * Manages a priority-ordered list of ad providers for one placement and relays their callbacks to
 * one outside listener. init builds the list by reflection from a JSON config. Loading walks the
 * list as a waterfall from the first entry, and each provider reports back to this module, whose
 * AdListener overrides move the waterfall on or forward the result. The fields loading, index,
 * shown and listener are shared between the public calls and these callbacks.
 */
package com.kp.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.client.AdListener;
import com.android.common.SdkEnv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseAdModule extends AdListener {

    protected String location;
    /**
     * Providers in ascending priority order; stays null when the config has no ids, which the
     * public methods check first.
     */
    protected ArrayList<IAd> ads;
    /**
     * Receives forwarded callbacks; loadAd replaces it only with a non-null argument, while showAd
     * always replaces it.
     */
    protected AdListener listener;

    protected String adSize;
    /**
     * True while a waterfall pass runs, so further loadAd calls do nothing until a success or the
     * last provider's failure clears it.
     */
    protected boolean loading;
    protected boolean shown;
    private int index;

    public final void init(Context context, String at, JSONObject param) {
        location = at;
        adSize = param.optString("size");
        JSONArray adsParam = param.optJSONArray("ids");
        if (adsParam != null && adsParam.length() > 0) {
            // create each ad from param by priority
            int n = adsParam.length();
            ArrayList<JSONObject> sorted = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                JSONObject adParam = adsParam.optJSONObject(i);
                sorted.add(adParam);
            }
            // Ascending priority, with a missing priority counted as 0: priorities 3, 1, 2 give
            // the order 1, 2, 3, so the lowest number is tried first.
            Collections.sort(sorted, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject json1, JSONObject json2) {
                    int p1 = json1.optInt("priority");
                    int p2 = json2.optInt("priority");
                    int cmp = p1 - p2;
                    return cmp == 0 ? 0 : (cmp > 0 ? 1 : -1);
                }
            });
            if (sorted.size() > 0) {
                ads = new ArrayList<>();
            }
            for (JSONObject adParam : sorted) {
                try {
                    String platform = adParam.optString("platform");
                    // Class name is the platform plus the subclass's type suffix, e.g. platform X
                    // in a video module gives com.kp.ads.XVideo.
                    String className = String.format("com.kp.ads.%s%s", platform, getAdType());
                    Class<? extends IAd> cls = Class.forName(className).asSubclass(IAd.class);
                    if (cls != null) {
                        IAd ad = cls.newInstance();
                        ad.init(context, at, adParam);
                        ads.add(ad);
                    }
                } catch (Exception e) {
                    // A provider whose class is missing, is not an IAd, or fails in init is logged
                    // and skipped, so ads can be empty but not null.
                    e.printStackTrace();
                }
            }
        }

        // With cache set, a first load with no listener starts 1500 ms after init, so an ad can be
        // ready before anyone asks.
        if (param.optBoolean("cache", false)) {
            TimeOut.TimeOutListener run = new TimeOut.TimeOutListener() {
                @Override
                public final void onTimeOut() {
                    loadAd(null, false);
                }
            };
            TimeOut to = new TimeOut();
            to.callback = run;
            run.timeOut = to;
            SdkEnv.postDelayed(run, 1500);
        }
    }

    /**
     * Starts a pass at the first provider unless one is running or there are none; force makes
     * even ready providers load again.
     */
    public final void loadAd(AdListener l, final boolean force) {
        if (ads == null) return;
        if (!loading && ads.size() > 0) {
            loading = true;
            if (l != null) listener = l;
            loadAdAt(0, force);
        }
    }

    /**
     * index is set before posting so later failure callbacks compare against it; the load runs on
     * the UI thread with this module as the provider's listener.
     */
    private void loadAdAt(final int position, final boolean force) {
        if (ads == null) return;
        if (ads.size() <= 0) {
            return;
        }
        index = position;
        postOnUi(new Runnable() {
            @Override
            public void run() {
                IAd ad = ads.get(position);
                if (force || !ad.isReady()) ad.load(BaseAdModule.this);
            }
        });
    }

    /**
     * Wraps to the start: with three providers index 2 becomes 0. Never forces a reload.
     */
    protected final void loadNextAd() {
        index++;
        index = index >= ads.size() ? 0 : index;
        loadAdAt(index, false);
    }

    /**
     * First ready provider in priority order; when none is ready it starts a load with the current
     * listener and returns null.
     */
    public final IAd getReadyAd() {
        if (ads == null) return null;
        if (ads.size() > 0) {
            int n = ads.size();
            for (int i = 0; i < n; i++) {
                IAd ad = ads.get(i);
                if (ad.isReady()) {
                    return ad;
                }
            }
        }
        loadAd(listener, false);
        return null;
    }

    /**
     * If no provider is ready nothing is shown and a load starts instead; a throwing show counts
     * as a show failure.
     */
    public void showAd(AdListener l) {
        listener = l;
        final IAd ad = getReadyAd();
        if (ad != null) {
            postOnUi(new Runnable() {
                @Override
                public void run() {
                    try {
                        ad.show(BaseAdModule.this);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        onAdShowFails();
                    }
                }
            });
        }
    }

    public final boolean hasAds() {
        return ads != null && ads.size() > 0;
    }

    public final boolean isAdReady() {
        if (ads == null) return false;
        if (ads.size() > 0) {
            int n = ads.size();
            for (int i = 0; i < n; i++) {
                if (ads.get(i).isReady()) {
                    return true;
                }
            }
        }
        // Passing null keeps the existing listener for this load.
        loadAd(null, false);
        return false;
    }

    public final void resumeAds() {
        if (ads == null) return;
        if (ads.size() > 0) {
            for (IAd p : ads) {
                p.onResume();
            }
        }
    }

    public final void pauseAds() {
        if (ads == null) return;
        if (ads.size() > 0) {
            for (IAd p : ads) {
                p.onPause();
            }
        }
    }

    public final void destroyAds() {
        if (ads == null) return;
        if (ads.size() > 0) {
            for (IAd p : ads) {
                p.onDestroy();
            }
        }
    }

    public final void attachActivity(Activity activity) {
        if (ads == null) return;
        if (ads.size() > 0) {
            for (IAd p : ads) {
                p.attachActivity(activity);
            }
        }
    }

    public final void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        if (ads == null) return;
        if (ads.size() > 0) {
            for (IAd p : ads) {
                p.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onAdSkipped() {
        super.onAdSkipped();
        shown = false;
        if (listener != null) listener.onAdSkipped();
    }

    @Override
    public void onAdClosed() {
        // After forwarding the close, reloads with the same listener so another ad is ready for
        // the next show.
        shown = false;
        if (listener != null) listener.onAdClosed();
        loadAd(listener, false);
    }

    @Override
    public void onAdLoadFails() {
        if (ads == null) return;
        // With three providers, failures at index 0 and 1 move on; a failure at index 2 ends the
        // pass and reports one failure outward.
        if (index < ads.size() - 1) {
            loadNextAd();
        } else {
            loading = false;
            if (listener != null) listener.onAdLoadFails();
        }
    }

    @Override
    public void onAdLoadSuccess() {
        loading = false;
        if (listener != null) listener.onAdLoadSuccess();
    }

    @Override
    public void onRewarded(boolean finished) {
        if (listener != null) listener.onRewarded(finished);
    }

    @Override
    public void onAdShow() {
        shown = true;
        if (listener != null) listener.onAdShow();
    }

    @Override
    public void onAdShowFails() {
        if (listener != null) listener.onAdShowFails();
        // Moves to the following provider, wrapping to the first after the last.
        loadNextAd();
    }

    /**
     * Uses the current activity's UI thread, or SdkEnv.post when there is no activity.
     */
    private static void postOnUi(Runnable action) {
        Activity act = SdkEnv.getActivity();
        if (act != null) {
            act.runOnUiThread(action);
        } else {
            SdkEnv.post(action);
        }
    }

    protected String getAdType() {
        return "";
    }
}
