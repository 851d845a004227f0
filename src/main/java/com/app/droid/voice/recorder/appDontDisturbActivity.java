/*
 * Shows three on/off switches whose states are read from shared preferences at creation, drawn as
 * switch_on or switch_off images, and flipped and saved on each row tap. The notification row is
 * gated by a stored "disturb_power" flag. When that flag is false on API N or later, a custom
 * dialog leads to the system notification policy access settings with request code 1000.
 * onActivityResult then turns the granted state into both "notifi_voice" and "disturb_power". Once
 * "disturb_power" is true, or below N, taps just flip the stored value through
 * toggleVoiceNotification.
 */
package com.app.droid.voice.recorder;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.droid.voice.R;
import com.app.droid.voice.recorder.util.SharedPreferencesUtils;

import static android.os.Build.VERSION_CODES.N;

/**
 * 静音模式设置页面
 */


public class appDontDisturbActivity extends BaseActivity implements View.OnClickListener {

    private boolean dayMode;
    /**
     * Mirrors the "notifi_voice" preference, and every change to it is written back before the
     * icon is redrawn.
     */
    private boolean notifiVoice;
    private ImageView noticeToggleView;
    private boolean onCalling;
    private ImageView callToggleView;
    private boolean keepPlay;
    private ImageView keepToggleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dont_disturb);
        dayMode = (boolean) SharedPreferencesUtils.getValue(appDontDisturbActivity.this, "is_day", false);
        notifiVoice = (boolean) SharedPreferencesUtils.getValue(this, "notifi_voice", false);
        onCalling = (boolean) SharedPreferencesUtils.getValue(this, "onCalling", false);
        // "keep_play" defaults to true, unlike the other keys, so with no stored value this switch
        // opens in the on state.
        keepPlay = (boolean) SharedPreferencesUtils.getValue(this, "keep_play", true);
        Log.e("klt", "updateToggle: notifi_voice=========" + notifiVoice + "    oncalling ====== " + onCalling + "      keep_play ========" + keepPlay);
        findViewById(R.id.ll_item_call).setOnClickListener(this);
        findViewById(R.id.ll_item_keep).setOnClickListener(this);
        findViewById(R.id.ll_item_noticce).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        callToggleView = (ImageView) findViewById(R.id.iv_toggle_call);
        keepToggleView = (ImageView) findViewById(R.id.iv_toggle_keep);
        noticeToggleView = (ImageView) findViewById(R.id.iv_toggle_notice);
        // Each icon is drawn from its loaded value, so the screen opens showing the stored states.
        if (notifiVoice) {
            noticeToggleView.setImageResource(R.mipmap.switch_on);
        } else {
            noticeToggleView.setImageResource(R.mipmap.switch_off);
        }

        if (onCalling) {
            callToggleView.setImageResource(R.mipmap.switch_on);
        } else {
            callToggleView.setImageResource(R.mipmap.switch_off);
        }

        if (keepPlay) {
            keepToggleView.setImageResource(R.mipmap.switch_on);
        } else {
            keepToggleView.setImageResource(R.mipmap.switch_off);
        }

    }

    /**
     * Assigned only in the notification branch of onClick; the sure and close listeners read it
     * when tapped, after show() has already run.
     */
    AlertDialog dialog;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ll_item_call:
                // Flip, persist, then redraw, so the field, the "onCalling" preference and the
                // icon agree after each tap.
                onCalling = !onCalling;
                SharedPreferencesUtils.putValue(this, "onCalling", onCalling);
                if (onCalling) {
                    callToggleView.setImageResource(R.mipmap.switch_on);
                } else {
                    callToggleView.setImageResource(R.mipmap.switch_off);
                }
                break;
            case R.id.ll_item_keep:
                keepPlay = !keepPlay;
                SharedPreferencesUtils.putValue(this, "keep_play", keepPlay);
                if (keepPlay) {
                    keepToggleView.setImageResource(R.mipmap.switch_on);
                } else {
                    keepToggleView.setImageResource(R.mipmap.switch_off);
                }

                break;
            case R.id.ll_item_noticce:
                Log.e("klt", "onClick: " + ((boolean) SharedPreferencesUtils.getValue(appDontDisturbActivity.this, "disturb_power", false) + "-------------" + (Build.VERSION.SDK_INT >= N) + "------------" + notifiVoice));
                // Without the stored permission, ask for notification policy access first on N and later
                if (!(boolean) SharedPreferencesUtils.getValue(appDontDisturbActivity.this, "disturb_power", false)) {
                    if (Build.VERSION.SDK_INT >= N) {
                        View dialogView = View.inflate(this, R.layout.dialog_dont_disturb_1, null);
                        LinearLayout root = (LinearLayout) dialogView.findViewById(R.id.root);
                        dialogView.findViewById(R.id.tv_word);
                        TextView sure = (TextView) dialogView.findViewById(R.id.sure);
                        dialogView.findViewById(R.id.close);
                        root.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_dialog_rank));
                        sure.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                NotificationManager notificationManager =
                                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                                // If access is already granted nothing is launched, and the
                                // result is taken at once as if the settings screen had returned.
                                if (Build.VERSION.SDK_INT >= N && !notificationManager.isNotificationPolicyAccessGranted()) {
                                    // Request code 1000 is the only one onActivityResult acts on;
                                    // it reads the granted state and ignores resultCode.
                                    startActivityForResult(
                                            new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS),
                                            1000);
                                } else {
                                    onActivityResult(1000, RESULT_OK, null);
                                }
                            }
                        });
                        dialogView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        dialog = new AlertDialog.Builder(this, R.style.dialog).create();
                        dialog.getWindow().setWindowAnimations(R.style.dialog_animation);
                        // Outside touches do not close the dialog, so the sure and close buttons
                        // are the intended ways out.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        dialog.getWindow().setContentView(dialogView);

                    } else {
                        toggleVoiceNotification();
                    }

                } else {
                    toggleVoiceNotification();
                }
                break;
        }
    }

    /**
     * Used when no permission step runs: flips notifiVoice, stores it under "notifi_voice" and
     * redraws the notice icon, leaving "disturb_power" unchanged.
     */
    private void toggleVoiceNotification() {
        notifiVoice = !notifiVoice;
        SharedPreferencesUtils.putValue(this, "notifi_voice", notifiVoice);
        if (notifiVoice) {
            noticeToggleView.setImageResource(R.mipmap.switch_on);
        } else {
            noticeToggleView.setImageResource(R.mipmap.switch_off);
        }
    }

    /**
     * Handles request 1000, whether it comes back from the settings screen or from the direct call
     * in the dialog. The new switch state is isNotificationPolicyAccessGranted on N and later, and
     * true below N, whatever the previous value. Example: with access denied on API 26,
     * notifi_voice and disturb_power both become false, so the next tap shows the dialog again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


            if (Build.VERSION.SDK_INT >= N) {
                if (notificationManager.isNotificationPolicyAccessGranted()) {
                    notifiVoice = true;
                } else {
                    notifiVoice = false;
                }
            } else {
                notifiVoice = true;
            }
            SharedPreferencesUtils.putValue(this, "notifi_voice", notifiVoice);
            if (notifiVoice) {
                noticeToggleView.setImageResource(R.mipmap.switch_on);
            } else {
                noticeToggleView.setImageResource(R.mipmap.switch_off);
            }

            // disturb_power copies the result, so once access is granted, later taps skip the
            // dialog and go through toggleVoiceNotification.
            SharedPreferencesUtils.putValue(this, "disturb_power", notifiVoice);
        }
    }

}
