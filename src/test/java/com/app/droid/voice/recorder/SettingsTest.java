/*
 * Robolectric tests for the settings screen, opened from home through its settings button. They
 * cover the recording-mode and audio-quality dialogs, which save choices in shared preferences
 * when dismissed and set RecordDirectory.sampleRate. They also cover the contact, follow, more and
 * rate rows that start mail or view intents, the consent row shown only in some regions, and how
 * extra data from AndroidSdk is logged. reset puts the static rate and the extra data back around
 * every test.
 */
package com.app.droid.voice.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.android.common.SdkCache;
import com.app.droid.voice.R;
import com.app.droid.voice.recorder.util.RecordDirectory;
import com.app.droid.voice.recorder.util.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Annotated both before and after, so each test starts and ends with the same static rate and
     * empty JSON extra data.
     */
    @Before
    @After
    public void reset() {
        RecordDirectory.sampleRate = 16000;
        AndroidSdk.setExtraData("{}");
    }

    /** Opens settings the way home does, through its "Settings" button. */
    static appSettingsActivity openSettings() {
        appMainActivity home = Robolectric.buildActivity(appMainActivity.class).setup().get();
        home.findViewById(R.id.btn_settings).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(appSettingsActivity.class, intent).setup().get();
    }

    static int art(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /**
     * Builds a PackageInfo whose enabled flag is set, so installPackage can add an app that is
     * installed but disabled.
     */
    static PackageInfo app(String name, boolean enabled) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.enabled = enabled;
        return info;
    }

    static Object pref(String key, Object def) {
        return SharedPreferencesUtils.getValue(RuntimeEnvironment.getApplication(), key, def);
    }

    /**
     * Idling lets the click show its dialog before the latest one is fetched.
     */
    static Dialog openDialog(appSettingsActivity activity, int row) {
        activity.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void recordingModeTicksFollowTapsAndDismissalSaves() {
        appSettingsActivity activity = openSettings();
        Dialog dialog = openDialog(activity, R.id.advanced_setting);
        assertEquals("keep brightness is the default", R.mipmap.checked, art(dialog.findViewById(R.id.iv_keep_luminance)));

        // Taps only move the tick between rows; nothing is written until the dialog closes.
        dialog.findViewById(R.id.ll_close_screen).performClick();
        assertEquals(R.mipmap.checked, art(dialog.findViewById(R.id.iv_close_screen)));
        assertEquals(R.mipmap.unchecked, art(dialog.findViewById(R.id.iv_keep_luminance)));
        dialog.findViewById(R.id.ll_down_luminance).performClick();
        assertEquals(R.mipmap.unchecked, art(dialog.findViewById(R.id.iv_close_screen)));
        assertEquals(R.mipmap.checked, art(dialog.findViewById(R.id.iv_down_luminance)));
        // Reading with default 2 shows that no value of 1 was saved by the taps.
        assertEquals("nothing saved before closing", 2, pref("luminance_index", 2));

        // Cancelling runs the dismiss handling, which saves the down-luminance choice as index 1.
        // Reopening the dialog shows that tick again.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pref("luminance_index", -1));
        assertEquals(R.mipmap.checked, art(openDialog(activity, R.id.advanced_setting).findViewById(R.id.iv_down_luminance)));
    }

    @Test
    public void audioQualityChoiceIsSavedShownAndSetsTheRecordingRate() {
        appSettingsActivity activity = openSettings();
        Dialog dialog = openDialog(activity, R.id.audio_quality);
        // The high choice is index 0: its rate is 44100 and its label shows in the row after
        // dismissal.
        dialog.findViewById(R.id.ll_high).performClick();
        assertEquals(R.mipmap.checked, art(dialog.findViewById(R.id.iv_quality_high)));
        assertEquals(R.mipmap.unchecked, art(dialog.findViewById(R.id.iv_standard)));
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, pref("audio_quality_index", -1));
        assertEquals("Audio quality(High quality)", ((TextView) activity.findViewById(R.id.tv_audio_quality)).getText().toString());
        assertEquals(44100, RecordDirectory.sampleRate);
    }

    @Test
    public void eachQualityIndexGivesItsRateAndLabel() {
        int[] rates = {44100, 16000, 8000};
        String[] labels = {"High quality", "Standard", "Smooth"};
        int[] icons = {R.id.iv_quality_high, R.id.iv_standard, R.id.iv_fluency};
        for (int i = 0; i < 3; i++) {
            SharedPreferencesUtils.putValue(RuntimeEnvironment.getApplication(), "audio_quality_index", i);
            // Zeroing the rate proves that the newly built activity sets it from the saved index.
            RecordDirectory.sampleRate = 0;
            // For example, i 2 gives 8000, the "Smooth" label and the fluency row ticked.
            appSettingsActivity activity = Robolectric.buildActivity(appSettingsActivity.class).setup().get();
            assertEquals(rates[i], RecordDirectory.sampleRate);
            assertEquals("Audio quality(" + labels[i] + ")", ((TextView) activity.findViewById(R.id.tv_audio_quality)).getText().toString());
            assertEquals(R.mipmap.checked, art(openDialog(activity, R.id.audio_quality).findViewById(icons[i])));
        }
    }

    @Test
    public void contactUsSendsMailOrToastsWithoutAMailApp() {
        appSettingsActivity activity = openSettings();
        activity.findViewById(R.id.contact_us).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // With checkActivities on, starting an intent that nothing resolves fails. The screen then
        // starts nothing and shows the toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.contact_us).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No email app found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followUsUsesTheFacebookAppOnlyWhenInstalledAndEnabled() {
        appSettingsActivity activity = openSettings();
        activity.findViewById(R.id.focus_us).performClick();
        // With the checked package absent, the row opens the web page directly.
        String web = shadowOf(activity).getNextStartedActivity().getDataString();
        assertTrue(web, web.startsWith("https://www.facebook.com/"));

        shadowOf(activity.getPackageManager()).installPackage(app("com.facebook.katana", true));
        activity.findViewById(R.id.focus_us).performClick();
        assertEquals("fb://facewebmodal/f?href=" + web, shadowOf(activity).getNextStartedActivity().getDataString());

        // Reinstalling it disabled brings back the plain web address.
        shadowOf(activity.getPackageManager()).installPackage(app("com.facebook.katana", false));
        activity.findViewById(R.id.focus_us).performClick();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void moreOpensTheStoreAndRateUsOpensTheMarketForThisApp() {
        appSettingsActivity activity = openSettings();
        activity.findViewById(R.id.more).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/developer"));

        activity.findViewById(R.id.prise_us).performClick();
        // With no store app installed, rating opens the web details page with no target package.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.app.droid.voice", web.getDataString());
        assertNull(web.getPackage());

        // Once the store package is installed, rating uses a market uri aimed at that package.
        shadowOf(activity.getPackageManager()).installPackage(app("com.android.vending", true));
        activity.findViewById(R.id.prise_us).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.app.droid.voice", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
    }

    @Test
    public void euRowShowsOnlyInTheEeaAndAsksForConsent() {
        // With the default SIM country the consent row stays hidden.
        assertEquals(View.GONE, openSettings().findViewById(R.id.eu_policy).getVisibility());

        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso("de");
        appSettingsActivity activity = openSettings();
        View row = activity.findViewById(R.id.eu_policy);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(consent.isShowing());
        // Accepting the consent dialog stores true under CONSENT_KEY in SdkCache.
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, SdkCache.getInstance().get(AndroidSdk.CONSENT_KEY));
    }

    @Test
    public void extraDataGivesBannerRefreshAndNonJsonIsOnlyLogged() {
        // A JSON object with banner_refresh 30 is logged as "duration=30" under the "extra json"
        // tag.
        AndroidSdk.setExtraData("{\"banner_refresh\":30}");
        openSettings();
        assertTrue(logged("duration=30"));

        ShadowLog.clear();
        // Text that is not JSON is logged as raw data with no duration, and the screen keeps
        // running.
        AndroidSdk.setExtraData("not json");
        appSettingsActivity activity = openSettings();
        assertTrue(logged("data=not json"));
        assertFalse(logged("duration="));
        assertFalse(activity.isFinishing());
    }

    /**
     * True when any log line under the "extra json" tag contains the text.
     */
    static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("extra json")) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }
}
