/*
 * Robolectric tests of the ad modules, remote config and ad consent. Each module is built by
 * module(), which runs init with the test application, the name "test" and a JSON config; ads load
 * in priority order, a failed load moves to the next ad, and the Events listener records every
 * callback so a whole sequence is compared as one string. Loads and callbacks are posted to the
 * main looper, so tests call idle() or idleFor before asserting. reset empties the
 * FirebaseRemoteConfig maps and turns SdkLog debug off after each test.
 */
package com.kp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.android.client.AdListener;
import com.android.common.SdkLog;
import com.app.droid.voice.R;
import com.app.droid.voice.recorder.appSettingsActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdapter;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.kp.ads.AdmobInterstitial;
import com.kp.ads.AdmobNative;
import com.kp.ads.AdmobVideo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdLayerTest {

    /** Records every callback in order. */
    static class Events extends AdListener {
        /**
         * Callback names in arrival order; toString gives e.g. "[loaded, show, closed]".
         */
        final List<String> list = new ArrayList<>();
        @Override public void onAdLoadSuccess() { list.add("loaded"); }
        @Override public void onAdLoadFails() { list.add("failed"); }
        @Override public void onAdShow() { list.add("show"); }
        @Override public void onAdClosed() { list.add("closed"); }
        @Override public void onAdSkipped() { list.add("skipped"); }
        /**
         * The finished flag is recorded, so "rewarded:true" marks a video closed after finishing
         * and "rewarded:false" one closed early.
         */
        @Override public void onRewarded(boolean finished) { list.add("rewarded:" + finished); }
    }

    /**
     * JUnit creates a new test instance per test, so each test starts with an empty list.
     */
    private final Events events = new Events();

    /**
     * Generic so the caller keeps the concrete module type; JSONObject accepts the unquoted keys
     * and single-quoted strings the tests write.
     */
    private static <T extends BaseAdModule> T module(T module, String json) throws Exception {
        module.init(RuntimeEnvironment.getApplication(), "test", new JSONObject(json));
        return module;
    }

    /**
     * Runs every task already due on the main looper, including those posted by loads and closes;
     * delayed tasks not yet due stay queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads "id" from an ad's params, giving "" when absent; the cast expects every IAd here to be
     * a BaseAd.
     */
    private static String id(IAd ad) {
        return ((BaseAd) ad).params.optString("id");
    }

    @After
    public void reset() {
        // Remote config is a singleton, so its maps are emptied; debug is reset because
        // fetchConfig picks cache expiry and developer mode from it.
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        config.defaults.clear();
        config.active.clear();
        config.d.clear();
        config.c.zza(false);
        SdkLog.setDebug(false);
    }

    @Test
    public void initOrdersByPriorityEqualPrioritiesKeepJsonOrder() throws Exception {
        // Expected order z a b c: ascending priority, the ad with no priority ahead of priority 1,
        // and a before b because equal priorities keep JSON order.
        InterstitialModule m = module(new InterstitialModule(), "{ids:["
                + "{platform:'Admob',id:'c',priority:2},{platform:'Admob',id:'a',priority:1},"
                + "{platform:'Admob',id:'b',priority:1},{platform:'Admob',id:'z'}]}");
        assertEquals(4, m.ads.size());
        assertEquals("z a b c", id(m.ads.get(0)) + " " + id(m.ads.get(1)) + " "
                + id(m.ads.get(2)) + " " + id(m.ads.get(3)));
        // Platform 'Admob' in an interstitial module yields an AdmobInterstitial.
        assertTrue(m.ads.get(0) instanceof AdmobInterstitial);
    }

    @Test
    public void failureMovesToNextAndOnlyLastFailureReachesListener() throws Exception {
        // The empty id fails, the module goes on to 'v', which loads; only "loaded" is reported
        // and the first failure is not passed on.
        VideoModule m = module(new VideoModule(), "{ids:[{platform:'Admob',id:''},{platform:'Admob',id:'v'}]}");
        m.loadAd(events, false);
        idle();
        assertEquals("[loaded]", events.list.toString());
        assertTrue(m.ads.get(1).isReady());

        Events none = new Events();
        // With both ids empty, a single "failed" arrives after the last ad fails, and loading is
        // cleared.
        VideoModule empty = module(new VideoModule(), "{ids:[{platform:'Admob',id:''},{platform:'Admob',id:''}]}");
        empty.loadAd(none, false);
        idle();
        assertEquals("[failed]", none.list.toString());
        assertFalse(empty.loading);
    }

    @Test
    public void showAdStartsLoadWhenNothingReadyAndVideoPassesRewards() throws Exception {
        VideoModule m = module(new VideoModule(), "{ids:[{platform:'Admob',id:'v'}]}");
        // Nothing is ready yet, so showAd shows nothing and starts a load, seen only as "loaded".
        m.showAd(events);
        idle();
        assertEquals("nothing shown, a load started", "[loaded]", events.list.toString());

        // Trace: show, then close(true) gives rewarded:true and closed, and a reload gives loaded;
        // the next round with close(false) adds skipped before rewarded:false, closed and loaded.
        m.showAd(events);
        idle();
        ((AdmobVideo) m.ads.get(0)).close(true);
        idle();
        m.showAd(events);
        idle();
        ((AdmobVideo) m.ads.get(0)).close(false);
        idle();
        assertEquals("[loaded, show, rewarded:true, closed, loaded, show, skipped, rewarded:false, closed, loaded]",
                events.list.toString());
    }

    @Test
    public void interstitialRefusesSecondShowAndPreloadsWrappingToFirst() throws Exception {
        // The first ad's empty id fails, so the loaded ad is the second.
        InterstitialModule m = module(new InterstitialModule(), "{ids:[{platform:'Admob',id:''},{platform:'Admob',id:'i'}]}");
        m.loadAd(events, false);
        idle();
        AdmobInterstitial first = (AdmobInterstitial) m.ads.get(0);
        AdmobInterstitial second = (AdmobInterstitial) m.ads.get(1);
        // Kept to tell whether the first ad was asked again: a new AdRequest object means a new
        // load.
        AdRequest firstRequest = first.request;

        // Showing the last ad preloads by wrapping to the first, which fails on its empty id and
        // falls back to the second.
        m.showAd(events);
        idle();
        assertTrue(m.shown);
        assertNotSame("the preload after the last ad wrapped to the first", firstRequest, first.request);
        assertTrue("and fell back to the second", second.isReady());
        // A second show while shown is still true adds no event; the list stays loaded, show,
        // loaded.
        m.showAd(events);
        idle();
        assertEquals("[loaded, show, loaded]", events.list.toString());

        // Closing clears the shown state, so the next show goes through and preloads again:
        // closed, show, loaded.
        second.close();
        idle();
        m.showAd(events);
        idle();
        assertEquals("[loaded, show, loaded, closed, show, loaded]", events.list.toString());
    }

    @Test
    public void nativeViewPollsQueuedAdAndRefillsUpToCount() throws Exception {
        // count:3 asks for three queued native ads; the first getNativeView finds none, returns
        // null and starts the load.
        NativeAdModule m = module(new NativeAdModule(), "{ids:[{platform:'Admob',id:'n',count:3}]}");
        assertNull("nothing queued yet: a load starts", m.getNativeView());
        idle();
        BaseNativeAd ad = (BaseNativeAd) m.ads.get(0);
        assertEquals(3, ad.pending.size());
        Object oldest = ad.pending.get(0);

        // Taking a view polls the oldest queued ad, tags the view with it and refills, so the
        // queue is back to three without it and without an idle.
        View view = m.getNativeView();
        assertSame(oldest, view.getTag());
        assertEquals(3, ad.pending.size());
        assertFalse(ad.pending.contains(oldest));
    }

    @Test
    public void cacheTrueLoadsOneAndAHalfSecondsAfterInit() throws Exception {
        // cache:true schedules a load 1500 ms after init: at 1499 ms nothing is ready, one more
        // millisecond makes the delayed task due and idle runs its callbacks.
        VideoModule m = module(new VideoModule(), "{cache:true,ids:[{platform:'Admob',id:'v'}]}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1499));
        assertFalse(m.ads.get(0).isReady());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        idle();
        assertTrue(m.ads.get(0).isReady());
    }

    @Test
    public void consentFromSettingsChoiceDecidesNpaExtras() throws Exception {
        appSettingsActivity settings = Robolectric.buildActivity(appSettingsActivity.class).setup().get();
        // Before any answer consent counts as refused, so requests carry npa "1" in the
        // MediationAdapter extras, both from the module and from createPublisherAdRequest.
        assertFalse("no answer: no consent", Gdpr.isPersonalizedAdsEnabled());
        VideoModule m = module(new VideoModule(), "{ids:[{platform:'Admob',id:'v'}]}");
        m.loadAd(events, false);
        idle();
        AdRequest request = ((AdmobVideo) m.ads.get(0)).request;
        assertEquals("1", request.getNetworkExtrasBundle(MediationAdapter.class).getString("npa"));
        assertEquals("1", AdRequestBuilder.createPublisherAdRequest()
                .getNetworkExtrasBundle(MediationAdapter.class).getString("npa"));

        // Choosing the positive button in the policy dialog is expected to turn personalized ads
        // on; afterwards requests carry no extras bundle at all.
        settings.findViewById(R.id.eu_policy).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(Gdpr.isPersonalizedAdsEnabled());
        m.loadAd(events, true);
        idle();
        assertNull("plain request", ((AdmobVideo) m.ads.get(0)).request.getNetworkExtrasBundle(MediationAdapter.class));
        assertNull(AdRequestBuilder.createPublisherAdRequest().getNetworkExtrasBundle(MediationAdapter.class));
    }

    @Test
    public void fetchConfigSetsDefaultsFetchesAndActivatesOnSuccess() throws Exception {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // Value the fetch is expected to bring into active once it completes.
        config.d.put("banner", "fetched");
        // The JSON becomes the defaults with types kept (3 stays an Integer); with debug off,
        // cache expiry is 900 and developer mode stays off.
        RemoteConfig.getInstance().fetchConfig(new JSONObject("{banner:'off',count:3}"));
        assertEquals("off", config.defaults.get("banner"));
        assertEquals(3, config.defaults.get("count"));
        assertEquals(900, config.lastCacheExpiration);
        assertFalse(config.c.isDeveloperModeEnabled());
        // The fetch result arrives through the main looper, and on success the fetched value is
        // activated.
        idle();
        assertEquals("fetched", config.active.get("banner"));

        // With debug on, expiry drops to 0 and developer mode is turned on.
        SdkLog.setDebug(true);
        RemoteConfig.getInstance().fetchConfig(new JSONObject("{}"));
        assertEquals(0, config.lastCacheExpiration);
        assertTrue(config.c.isDeveloperModeEnabled());
    }

    @Test
    public void failedFetchKeepsActiveValues() throws Exception {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        config.active.put("banner", "old");
        config.d.put("banner", "new");
        // The next fetch fails, so the active "old" must stay even though "new" is waiting in d.
        config.failNextFetch(new Exception("offline"));
        RemoteConfig.getInstance().fetchConfig(new JSONObject("{banner:'off'}"));
        idle();
        assertEquals("old", config.active.get("banner"));
    }

    @Test
    public void nativeDataIsMadeFromThePolledAd() throws Exception {
        final List<Object> made = new ArrayList<>();
        // Overrides createData to record which native object each data JSON is built from.
        AdmobNative ad = new AdmobNative() {
            @Override
            protected JSONObject createData(Object nativeAd) {
                made.add(nativeAd);
                return new JSONObject();
            }
        };
        ad.init(RuntimeEnvironment.getApplication(), "test", new JSONObject("{id:'n'}"));
        // load fills pending without an idle, so the queued object can be read at once.
        ad.load(events);
        Object queued = ad.pending.get(0);
        // Polling builds the data from the oldest queued ad: createData runs exactly once, with
        // that same object.
        assertTrue(ad.pollData() != null);
        assertEquals(1, made.size());
        assertSame(queued, made.get(0));
    }
}
