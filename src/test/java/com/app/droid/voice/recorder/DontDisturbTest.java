/*
 * Tests the do-not-disturb screen reached from settings, checking the stored preference and the
 * switch art after each tap. The call and keep-playing toggles flip and save on every tap. The
 * notification toggle first shows a dialog, and on confirm it either turns on at once when policy
 * access is already granted, or opens the system policy-access settings and decides from the
 * access state once that returns. The pref and art helpers come from SettingsTest.
 */
package com.app.droid.voice.recorder;

import static com.app.droid.voice.recorder.SettingsTest.art;
import static com.app.droid.voice.recorder.SettingsTest.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.app.droid.voice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DontDisturbTest {

    /**
     * Builds the screen from the intent that the settings row actually started, so it gets the
     * same extras settings would send.
     */
    private static appDontDisturbActivity open() {
        appSettingsActivity settings = SettingsTest.openSettings();
        settings.findViewById(R.id.dont_disturb).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(appDontDisturbActivity.class, intent).setup().get();
    }

    @Test
    public void callAndKeepPlayingTogglesFlipSaveAndShowTheirArt() {
        appDontDisturbActivity activity = open();
        assertEquals(R.mipmap.switch_off, art(activity.findViewById(R.id.iv_toggle_call)));
        // keep_play starts on, so the single tap further down is expected to store false.
        assertEquals("keep playing starts on", R.mipmap.switch_on, art(activity.findViewById(R.id.iv_toggle_keep)));

        activity.findViewById(R.id.ll_item_call).performClick();
        // Each check reads with the opposite default, so it also fails if the key was never
        // written.
        assertEquals(true, pref("onCalling", false));
        assertEquals(R.mipmap.switch_on, art(activity.findViewById(R.id.iv_toggle_call)));
        activity.findViewById(R.id.ll_item_call).performClick();
        assertEquals(false, pref("onCalling", true));
        assertEquals(R.mipmap.switch_off, art(activity.findViewById(R.id.iv_toggle_call)));

        activity.findViewById(R.id.ll_item_keep).performClick();
        assertEquals(false, pref("keep_play", true));
        assertEquals(R.mipmap.switch_off, art(activity.findViewById(R.id.iv_toggle_keep)));
    }

    @Test
    public void notificationToggleAsksForPolicyAccessThenFollowsTheResult() {
        appDontDisturbActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.ll_item_noticce).performClick();
        // Runs posted main-looper work so the dialog opened by the tap exists before it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Confirming starts the system settings for a result with request code 1000, and nothing
        // is saved yet.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, request.intent.getAction());
        assertEquals(1000, request.requestCode);
        assertEquals("the toggle waits for the result", false, pref("notifi_voice", false));

        // Access is granted before the result arrives, and the result is RESULT_CANCELED. Since
        // the denied test sends the same code and gets off, the screen must decide from the access
        // state and not from the code.
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(true, pref("notifi_voice", false));
        // disturb_power records that access was granted; once it is stored, the next tap skips the
        // dialog.
        assertEquals(true, pref("disturb_power", false));
        assertEquals(R.mipmap.switch_on, art(activity.findViewById(R.id.iv_toggle_notice)));

        // With the power stored, the next tap flips the toggle without asking.
        activity.findViewById(R.id.ll_item_noticce).performClick();
        assertEquals(false, pref("notifi_voice", true));
        assertEquals(R.mipmap.switch_off, art(activity.findViewById(R.id.iv_toggle_notice)));
    }

    @Test
    public void deniedPolicyAccessLeavesNotificationsOffAndAsksAgain() {
        appDontDisturbActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.ll_item_noticce).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        // No access was granted, so the same cancelled result must leave both keys false.
        shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(false, pref("notifi_voice", true));
        assertEquals(false, pref("disturb_power", true));
        assertEquals(R.mipmap.switch_off, art(activity.findViewById(R.id.iv_toggle_notice)));

        // Without disturb_power stored, a second tap goes through the dialog again and sends a new
        // request with code 1000.
        activity.findViewById(R.id.ll_item_noticce).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        assertEquals(1000, shadow.getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void notificationToggleTurnsOnAtOnceWhenAccessIsAlreadyGranted() {
        appDontDisturbActivity activity = open();
        // Access is granted before the tap, so confirming is expected to set both keys directly.
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        activity.findViewById(R.id.ll_item_noticce).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        assertEquals(true, pref("notifi_voice", false));
        assertEquals(true, pref("disturb_power", false));
        assertEquals(R.mipmap.switch_on, art(activity.findViewById(R.id.iv_toggle_notice)));
    }
}
