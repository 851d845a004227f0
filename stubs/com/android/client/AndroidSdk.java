/*
 * Stand-in for the maker's ad SDK entry point: analytics events go to AnalyseFacade, the extra
 * data is a JSON string it is given, the EU consent row follows the device's country and the
 * consent choice is a plain two-button dialog whose answer SdkCache keeps. No network.
 */
package com.android.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.kp.analytics.AnalyseFacade;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AndroidSdk {
    /** SdkCache key of the consent answer: true = personalized ads allowed. */
    public static final String CONSENT_KEY = "consent_personalized_ads";

    // EU member states and the other EEA countries (Iceland, Liechtenstein, Norway).
    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
            "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO");

    private static String extraData = "{}";

    /**
     * Called once from Application.onCreate: remembers the context, follows the resumed activity
     * and has AnalyseFacade create its trackers.
     */
    public static void onCreate(Application app) {
        SdkEnv.setContext(app);
        SdkEnv.setActivity(null);
        SdkLog.setDebug((app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                SdkEnv.setActivity(activity);
                AnalyseFacade.getInstance().onResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (SdkEnv.getActivity() == activity) SdkEnv.setActivity(null);
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        AnalyseFacade.getInstance().onCreate(app);
    }

    public static void a(String category, String action, String label) {
        AnalyseFacade.getInstance().trackEvent(category, action, label, 0L);
    }

    public static String e() {
        return extraData;
    }

    public static void setExtraData(String json) {
        extraData = json;
    }

    /**
     * True when the SIM, network or locale country is in the EU/EEA.
     */
    public static boolean j() {
        String country = "";
        Context context = SdkEnv.getContext();
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                country = tm.getSimCountryIso();
                if (country == null || country.isEmpty()) country = tm.getNetworkCountryIso();
            }
        }
        if (country == null || country.isEmpty()) country = Locale.getDefault().getCountry();
        return EEA.contains(country.toUpperCase(Locale.US));
    }

    /**
     * Asks on the resumed activity whether ads may be personalized; closing without an answer
     * stores nothing.
     */
    public static void k() {
        Activity activity = SdkEnv.getActivity();
        if (activity == null) {
            SdkLog.log("AndroidSdk consent: no resumed activity");
            return;
        }
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SdkCache.getInstance().put(CONSENT_KEY, which == DialogInterface.BUTTON_POSITIVE);
            }
        };
        new AlertDialog.Builder(activity)
                .setTitle("Personalized ads")
                .setMessage("Allow ads to be personalized for you?")
                .setPositiveButton("Allow", answer)
                .setNegativeButton("Don't allow", answer)
                .show();
    }
}
