/*
 * Records audio through a bound recorder service while showing elapsed time, then saves the take
 * as a database record or discards it. Creation reads the saved records to find the highest index
 * and builds a default name from it. It then clicks the record button itself, so recording starts,
 * or the permission dialog opens, as soon as the screen appears. The record button cycles through
 * start, pause and resume; complete saves a record and finishes; back and delete both ask before
 * discarding. Shared state includes the recording and paused flags, clock fields advanced on a
 * timer thread, preferences holding the pause count and temporary file paths, and the ringer mode
 * saved while silenced.
 */
package com.app.droid.voice.recorder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.droid.voice.R;
import com.app.droid.voice.recorder.bean.RecFile;
import com.app.droid.voice.recorder.fragment.SwitchInformer;
import com.app.droid.voice.recorder.fragment.UpdateInformer;
import com.app.droid.voice.recorder.service.EzRecorderService;
import com.app.droid.voice.recorder.util.RecordDirectory;
import com.app.droid.voice.recorder.util.CustomerTypefaceTextView;
import com.app.droid.voice.recorder.util.FileSizeUtil;
import com.app.droid.voice.recorder.util.Save;
import com.app.droid.voice.recorder.util.SharedPreferencesUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.crud.DataSupport;

/**
 * Registers with SwitchInformer in onCreate and unregisters in onDestroy. It receives volume
 * samples through the recorder callback and index reloads through the update callback.
 */
@SuppressWarnings("deprecation") public class appRecordActivity extends BaseActivity
    implements SwitchInformer.OnRecorderCallback, UpdateInformer.OnUpdateCallBack {

    @BindView(R.id.back)                            ImageView back;
    @BindView(R.id.time)                            CustomerTypefaceTextView time;
    @BindView(R.id.iv_button)                       ImageView ivButton;
    @BindView(R.id.btn_delete)                      ImageView btnDelete;
    @BindView(R.id.btn_complete)                    ImageView btnComplete;
    AlertDialog dialog;
    private PhoneReceiver phoneReceiver;
    private Timer timer;
    private PowerManager powerManager;
    /**
     * Assigned only in onServiceConnected, so it stays null from bindService until the connection
     * arrives.
     */
    private EzRecorderService.MyBinder binder;
    private String recordDate;
    private List<RecFile> recFiles;
    /**
     * Index values of all saved records; the next saved record takes the largest of them plus one.
     */
    private List<Integer> indexes;
    private String fileName;
    /**
     * True while a bindService call is in effect, so unbindService runs at most once per bind.
     */
    private boolean bound;
    /**
     * Cleared in onPause so that the next onResume registers a fresh receiver.
     */
    boolean receiverRegistered = false;
    private boolean onCalling;
    private String filePath;
    private boolean recording = false;
    /**
     * Set after a pause so that the next start resumes the same take instead of binding the
     * service again.
     */
    private boolean paused = false;
    /**
     * Clock fields are advanced on the Timer thread and read on the main thread through
     * timeHandler. Only resetTimer zeroes them, so a resumed take keeps counting from where it
     * stopped.
     */
    private int seconds = 0;
    private int minutes = 0;
    private int hours = 0;
    boolean notifyVoice;
    // The ringer mode in force before the recording silenced it.
    private int ringerMode = AudioManager.RINGER_MODE_NORMAL;
    private PowerManager.WakeLock wakeLock;
    /**
     * Largest saved index. It is 0 when onCreate finds no records and 1 when onUpdate finds none.
     */
    private Integer maxIndex = 0;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_voice);
        ButterKnife.bind(this);
        SwitchInformer.getInstance().register(this);
        indexes = new ArrayList<>();
        // Example: records with indexes 1, 4 and 2 give maxIndex 4, so the name below ends in
        // "#5".
        recFiles = DataSupport.findAll(RecFile.class);
        if (recFiles.size() != 0) {
            for (int i = 0; i < recFiles.size(); i++) {
                indexes.add(recFiles.get(i).getIndex());
            }
            maxIndex = Collections.max(indexes);
            Log.e("klt", "onCreateView: " + maxIndex);
        }
        // The name is fixed here. A later onUpdate changes maxIndex but does not rebuild this
        // name.
        fileName = getString(R.string.defaultFileName) + " #" + (maxIndex + 1);
        time = findViewById(R.id.time);
        if ((Boolean) SharedPreferencesUtils.getValue(this, "firstinit", false)) {
            onUpdate();
        }
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        notifyVoice = (boolean) SharedPreferencesUtils.getValue(this, "notifi_voice", false);
        // performClick runs the bound iv_button handler, which starts recording at once or shows
        // the permission dialog if any permission is missing.
        ivButton.performClick();
    }

    @Override public void onResume() {
        super.onResume();
        notifyVoice = (boolean) SharedPreferencesUtils.getValue(this, "notifi_voice", false);
        onCalling = (boolean) SharedPreferencesUtils.getValue(this, "onCalling", false);
        // The receiver listens for both phone-state changes and outgoing calls, at the highest
        // filter priority.
        if (onCalling) {
            Log.e("klt", "initData: " + onCalling);
            phoneReceiver = new PhoneReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
            intentFilter.setPriority(Integer.MAX_VALUE);
            if (!receiverRegistered) {
                receiverRegistered = true;
                registerReceiver(phoneReceiver, intentFilter);
            }
        }
    }

    @Override public void onPause() {
        super.onPause();
        if (receiverRegistered) {
            try {
                receiverRegistered = false;
                ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(
                    phoneReceiver.phoneStateListener, PhoneStateListener.LISTEN_NONE);
                unregisterReceiver(phoneReceiver);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @OnClick({
        R.id.back, R.id.btn_complete, R.id.btn_delete, R.id.iv_button
    }) public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                showDeleteDialog();
                break;
            case R.id.btn_delete:
                showDeleteDialog();
                break;
            case R.id.btn_complete:
                // Without a connected service there is no take to save.
                if (binder == null) break;
                if (bound) {
                    unbindService(serviceConnection);
                    bound = false;
                }
                restoreRinger();
                Save.recording = false;
                paused = false;
                Save.count = 0;
                recording = false;
                btnDelete.setVisibility(View.INVISIBLE);
                btnComplete.setVisibility(View.INVISIBLE);
                // The service is told to complete only after the flags, shared counters and
                // buttons have been reset.
                binder.completeRecording(appRecordActivity.this);
                RecFile recFile = new RecFile();
                // The new index is one above the largest known index. Example: indexes [1, 3, 2]
                // give 4; an empty list gives 1.
                int newIndex = 1;
                Log.e("name_test",
                    "onClick: integers = " + indexes + indexes.size());
                if (indexes == null || indexes.size() <= 0) {
                    indexes.add(newIndex);
                    recFile.setIndex(newIndex);
                } else {
                    newIndex = Collections.max(indexes) + 1;
                    indexes.add(newIndex);
                    recFile.setIndex(newIndex);
                }
                maxIndex = newIndex;
                // The default name uses maxIndex + 1, so newIndex 4 gives "#5". It is used only
                // when fileName is empty.
                String defaultFileName =
                    getString(R.string.defaultFileName) + " #" + (maxIndex + 1);
                if (TextUtils.isEmpty(fileName)) {
                    fileName = defaultFileName;
                }
                Log.e("name_test", "onClick: " + fileName);
                filePath = RecordDirectory.recordPath + "/" + fileName + ".wav";
                recFile.setName(fileName);
                // Duration is stored as HH:MM:SS. Example: 1 hour, 2 minutes and 5 seconds give
                // "01:02:05".
                recFile.setTime(
                    String.format("%1$02d:%2$02d:%3$02d", hours, minutes, seconds));
                recFile.setWhen(recordDate);
                recFile.setPath(filePath);
                // The size text is the getFileSize result for the .wav path with "MB" appended.
                recFile.setSize(String.valueOf(FileSizeUtil.getFileSize(filePath)) + "MB");
                recFile.save();
                Log.e("klt", "onClick: " + recFile.toString());
                // bound was already cleared above, so this second unbind does not run.
                if (bound) {
                    unbindService(serviceConnection);
                    bound = false;
                }
                timer.cancel();
                resetTimer();
                //存储此时所录制chunks 的序列号
                SharedPreferencesUtils.putValue(this, "save_size",
                    EzRecorderService.getLength(binder.service) + 1);
                Log.e("kltdatabase",
                    "onClick: " + recFile.getName() + "----" + recFile.getSize()
                        + "----"
                        + recFile.getTime() + "----" + recFile.getWhen());
                // RESULT_OK tells the calling screen that a record was saved before this one
                // closes.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.iv_button:
                // Recording goes ahead below API 23, or when all five permissions are granted; a
                // single missing permission opens the dialog instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (
                    ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this,
                        Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_NOTIFICATION_POLICY)
                        != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED)) {

                    //添加权限弹窗
                    View inflate = View.inflate(this, R.layout.dialog_dont_disturb, null);
                    LinearLayout root = (LinearLayout) inflate.findViewById(R.id.root);
                    TextView sure = (TextView) inflate.findViewById(R.id.sure);
                    TextView no = (TextView) inflate.findViewById(R.id.no);
                    root.setBackground(getResources().getDrawable(R.drawable.shape_dialog_rank));

                    sure.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            dialog.dismiss();
                            //进入设置系统应用权限界面
                            NotificationManager mNotificationManager =
                                (NotificationManager) getSystemService(
                                    Context.NOTIFICATION_SERVICE);
                            // On API 24 and above, the do-not-disturb access screen opens once when
                            // access is missing. Runtime permissions are requested once
                            // "disturb_power" is true or access is granted; until then the access
                            // screen is opened for a result with request code 1000.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                if (!mNotificationManager.isNotificationPolicyAccessGranted()
                                    && (Boolean) SharedPreferencesUtils.getValue(appRecordActivity.this,
                                    "disturb_power", false)) {
                                    Intent intent =
                                        new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);

                                    startActivity(intent);
                                }
                                if ((Boolean) SharedPreferencesUtils.getValue(appRecordActivity.this,
                                    "disturb_power", false)
                                    || mNotificationManager.isNotificationPolicyAccessGranted()) {

                                    ActivityCompat.requestPermissions(appRecordActivity.this,
                                        new String[] {
                                            Manifest.permission.RECORD_AUDIO,
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.ACCESS_NOTIFICATION_POLICY,
                                            Manifest.permission.READ_PHONE_STATE
                                        }, 2);
                                } else {
                                    //是否具有权限
                                    NotificationManager notificationManager =
                                        (NotificationManager) getSystemService(
                                            Context.NOTIFICATION_SERVICE);
                                    boolean isNotificationPolicyAccessGranted =
                                        notificationManager.isNotificationPolicyAccessGranted();
                                    if (!isNotificationPolicyAccessGranted) {
                                        Intent intent = new Intent(
                                            Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                        startActivityForResult(intent, 1000);
                                    }
                                }
                            } else {
                                // Below API 24 the permissions are requested directly, without the
                                // do-not-disturb access screen.
                                ActivityCompat.requestPermissions(appRecordActivity.this,
                                    new String[] {
                                        Manifest.permission.RECORD_AUDIO,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.ACCESS_NOTIFICATION_POLICY,
                                        Manifest.permission.READ_PHONE_STATE
                                    }, 2);
                            }
                        }
                    });

                    no.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // With cancelling turned off, only the sure or no button closes this dialog.
                    dialog = new AlertDialog.Builder(appRecordActivity.this,
                        R.style.dialog).create();
                    dialog.getWindow().setWindowAnimations(R.style.dialog_animation);

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);

                    dialog.show();
                    // The custom layout is set on the window after show(), once the dialog has
                    // built its own content, so it replaces that content.
                    dialog.getWindow().setContentView(inflate);
                } else {
                    if (powerManager != null) {
                        // luminance_index picks the lock: 0 partial (CPU only), 1 dim screen, 2
                        // full screen; the default is 2. A value outside 0 to 2 creates no new
                        // lock, so the previous, already released lock object is acquired again.
                        int mode = (int) SharedPreferencesUtils.getValue(this,
                            "luminance_index", 2);
                        // Each tap, whether it pauses or starts, builds a new lock, so the old one
                        // is released first to keep only one held.
                        if (wakeLock != null) wakeLock.release();
                        if (mode == 0) {
                            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                                "WakeLock");
                        } else if (mode == 1) {
                            wakeLock =
                                powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                                    "WakeLock");
                        } else if (mode == 2) {
                            wakeLock =
                                powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
                                    "WakeLock");
                        }
                        if (wakeLock != null) {
                            wakeLock.acquire();
                            // With reference counting off, a single release() in onDestroy frees
                            // the lock.
                            wakeLock.setReferenceCounted(false);
                        }
                    }
                    // Pause branch: the service pauses and the timer stops, while the clock fields
                    // keep their values for the resume.
                    if (recording) {
                        //暂停录制
                        restoreRinger();
                        recording = false;
                        paused = true;
                        Log.e("klt", "onPause=======:+ 暂停操作 ");
                        binder.pauseRecording();
                        timer.cancel();
                        ivButton.setImageResource(R.mipmap.play);
                    } else {
                        //开始录制
                        if ((boolean) SharedPreferencesUtils.getValue(this, "disturb_power", false)
                            && notifyVoice) {
                            //屏蔽铃音
                            AudioManager audioManager =
                                (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                            if (null != audioManager) {
                                ringerMode = audioManager.getRingerMode();
                                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                                audioManager.getStreamVolume(AudioManager.STREAM_RING);
                                Log.d("Silent:", "RINGING 已被静音");
                            }
                        }
                        recording = true;
                        // Resume branch: the stored "index" goes up by one on each resume, so
                        // after two pause/resume cycles it is 2. Save.count gets the same value
                        // before restartRecording.
                        if (paused) {
                            paused = false;
                            startTimer();
                            ivButton.setImageResource(R.mipmap.pause);
                            //每次暂停重录进行index +1操作
                            int index =
                                (Integer) SharedPreferencesUtils.getValue(this, "index", 0) + 1;
                            Log.e("klt", "index: =========" + index);
                            SharedPreferencesUtils.putValue(this, "index", index);
                            Save.recording = true;
                            Save.count = index;
                            binder.restartRecording();
                        } else {
                            // Fresh take: recordDate is month-day-year followed by 24-hour time.
                            // The pause count and temporary paths are reset so nothing carries
                            // over from an earlier take.
                            long dateNow = System.currentTimeMillis();
                            SimpleDateFormat formatter =
                                new SimpleDateFormat("MM-dd-yyyy_HH:mm:ss");
                            recordDate = formatter.format(new Date(dateNow));
                            startTimer();
                            //新开一段录音重置index
                            SharedPreferencesUtils.putValue(this, "index", 0);
                            //清空上一次录音临时文件路径
                            SharedPreferencesUtils.putValue(this, "savePcmPath", "");
                            Log.e("klt", "Recording");
                            btnComplete.setVisibility(View.VISIBLE);
                            btnDelete.setVisibility(View.VISIBLE);
                            Intent recorderIntent =
                                new Intent(this, EzRecorderService.class);
                            //获取数据库最大index
                            Log.e("klt",
                                "onClick: " + maxIndex + "=====" + fileName);
                            // The service receives index_max and name as extras. BIND_AUTO_CREATE
                            // creates it if needed, and the binder arrives later through
                            // onServiceConnected.
                            recorderIntent.putExtra("index_max", maxIndex);
                            if (TextUtils.isEmpty(fileName)) {
                                fileName =
                                    getString(R.string.defaultFileName) + " #" + (maxIndex + 1);
                            }
                            recorderIntent.putExtra("name", fileName);
                            bindService(recorderIntent, serviceConnection, BIND_AUTO_CREATE);
                            bound = true;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Builds a full-screen confirmation dialog. Confirming discards the take and finishes the
     * activity; close only dismisses the dialog.
     */
    private void showDeleteDialog() {
        View inflate = View.inflate(this, R.layout.dialog_delete, null);
        LinearLayout root = (LinearLayout) inflate.findViewById(R.id.root);
        TextView sure = (TextView) inflate.findViewById(R.id.sure);
        root.setBackground(getResources().getDrawable(R.drawable.shape_dialog_rank));
        sure.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The service is told to delete only if it has connected. Local state is reset in
                // either case.
                if (binder != null) binder.deleteRecording();
                recording = false;
                Save.count = 0;
                Save.recording = false;
                paused = false;
                if (bound) {
                    unbindService(serviceConnection);
                    bound = false;
                }
                if (timer != null) timer.cancel();
                resetTimer();
                // clearPcmFiles runs before savePcmPath is emptied, because it reads the paths to
                // delete from that setting.
                clearPcmFiles();
                //取消录音 清空index
                SharedPreferencesUtils.putValue(appRecordActivity.this, "index", 0);
                // 清空上一次录音临时文件路径
                SharedPreferencesUtils.putValue(appRecordActivity.this, "savePcmPath", "");
                btnComplete.setVisibility(View.INVISIBLE);
                btnDelete.setVisibility(View.INVISIBLE);
                restoreRinger();
                dialog.dismiss();
                ivButton.setImageResource(R.mipmap.start);
                appRecordActivity.this.finish();
            }
        });
        inflate.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = new AlertDialog.Builder(appRecordActivity.this, R.style.dialog).create();
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The window is sized to the display's real metrics, which include the system bars.
        // Immersive sticky flags are used from API 19, low profile before.
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager wm = getWindowManager();
        wm.getDefaultDisplay().getRealMetrics(outMetrics);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = outMetrics.widthPixels;
        layoutParams.height = outMetrics.heightPixels;
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        // Attributes and content are applied after show(), as in the permission dialog.
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setContentView(inflate);
    }

    /**
     * Zeroes the clock and shows 00:00:00. Callers cancel the timer first so a pending tick cannot
     * advance it again.
     */
    private void resetTimer() {
        seconds = 0;
        minutes = 0;
        hours = 0;
        time.setText(String.format("%1$02d:%2$02d:%3$02d", hours, minutes, seconds));
    }

    /**
     * Writes ringerMode back whenever notifyVoice is on, even if this session never silenced the
     * ringer. In that case ringerMode holds its last saved value or RINGER_MODE_NORMAL.
     */
    private void restoreRinger() {
        if (notifyVoice) {
            AudioManager mAudioManager =
                (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (null != mAudioManager) {
                mAudioManager.setRingerMode(ringerMode);
                mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
                Log.d("SilentListenerService", "RINGING 取消静音");
            }
        }
    }

    /**
     * An outgoing-call broadcast pauses recording at once. Any other broadcast it receives
     * attaches phoneStateListener, which pauses on ringing or off-hook.
     */
    public class PhoneReceiver extends BroadcastReceiver {

        @Override public void onReceive(Context context, Intent intent) {
            Log.e("klt", "onReceive" + intent.getAction());
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                //如果是去电
                String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                // Pauses the same way as the button, but leaves the button icon unchanged.
                if (recording) {
                    restoreRinger();
                    recording = false;
                    paused = true;
                    Log.e("klt", "onPause=======:+ 暂停操作 ");
                    binder.pauseRecording();
                    timer.cancel();
                }
                Log.e("klt", "call OUT:" + phoneNumber);
            } else {
                //如果是来电
                Log.e("klt", "call IN:");
                TelephonyManager tm =
                    (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
                // The listener, not this broadcast, does the pausing once the call state is
                // reported.
                tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }

        PhoneStateListener phoneStateListener = new PhoneStateListener() {
            @Override public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                switch (state) {
                    // Hanging up only logs; recording stays paused until the button resumes it.
                    case TelephonyManager.CALL_STATE_IDLE:
                        //挂断
                        Log.e("klt", "call OUT:挂断");
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        //响铃来电号码
                        Log.e("klt", "call OUT:响铃来电号码" + incomingNumber);
                        if (recording) {
                            restoreRinger();
                            recording = false;
                            paused = true;
                            Log.e("klt", "onPause=======:+ 暂停操作 ");
                            binder.pauseRecording();
                            timer.cancel();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        Log.e("klt", "call OUT:接听");
                        if (recording) {
                            restoreRinger();
                            recording = false;
                            paused = true;
                            Log.e("klt", "onPause=======:+ 暂停操作 ");
                            binder.pauseRecording();
                            timer.cancel();
                        }
                        break;
                }
            }
        };
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override public void onServiceConnected(ComponentName name, IBinder service) {
            // Until this runs, the complete button returns early because binder is still null.
            binder = (EzRecorderService.MyBinder) service;
        }

        // Disconnection leaves binder and bound unchanged.
        @Override public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Volume samples are iterated and discarded; nothing is drawn from them.
     */
    @Override public final void onVolumeSamples(ArrayList<Short> volumes) {
        for (Short ignored : volumes) {
        }
    }

    /**
     * Rebuilds indexes and maxIndex from the database only while not recording, so a running take
     * keeps its index. Example: records 2 and 5 give maxIndex 5; no records give 1.
     */
    @Override public final void onUpdate() {
        Log.e("klt", "callback: ");
        if (!recording) {
            if (indexes != null) {
                indexes.clear();
            } else {
                indexes = new ArrayList<>();
            }
            recFiles = DataSupport.findAll(RecFile.class);
            if (recFiles.size() != 0) {
                for (int i = 0; i < recFiles.size(); i++) {
                    indexes.add(recFiles.get(i).getIndex());
                }
                maxIndex = Collections.max(indexes);
                Log.e("klt", "callback: " + maxIndex);
            } else {
                maxIndex = 1;
            }
        }
    }

    /**
     * 清除数据时删除pcm文件
     */
    public final void clearPcmFiles() {
        // The setting holds paths joined by underscores, so "a.pcm_b.pcm" deletes two files. An
        // empty value deletes nothing.
        String path = (String) SharedPreferencesUtils.getValue(this, "savePcmPath", "");
        if (!TextUtils.isEmpty(path)) {
            String[] paths = path.split("_");
            for (int i = 0; i < paths.length; i++) {
                Log.e("klt", "clearPcm: " + paths[i]);
                File file = new File(paths[i]);
                // A path that no longer exists is skipped; the paths after it are still deleted.
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Each call creates a new Timer whose first tick comes after one second, then once a second
     * after that. Example: 00:59:59 rolls over to 01:00:00.
     */
    private void startTimer() {
        TimerTask timerTask = new TimerTask() {
            @Override public void run() {
                seconds++;
                if (seconds >= 60) {
                    seconds = 0;
                    minutes++;
                    if (minutes >= 60) {
                        minutes = 0;
                        hours++;
                    }
                }
                // The text is updated through the handler because the TimerTask runs on the
                // Timer's own thread, and views must be changed on the main thread.
                timeHandler.sendEmptyMessage(1);
            }
        };
        timer = new Timer();
        timer.schedule(timerTask, 1000L, 1000L);
    }

    /**
     * The handler is created during field initialisation on the main thread, so it uses the main
     * looper. The message content is ignored.
     */
    @SuppressLint("HandlerLeak") Handler timeHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            time.setText(
                String.format("%1$02d:%2$02d:%3$02d", hours, minutes, seconds));
            super.handleMessage(msg);
        }
    };

    @Override public void onDestroy() {
        super.onDestroy();
        // Deletes the files listed in savePcmPath, even after a completed take, because complete
        // does not clear that setting.
        clearPcmFiles();
        // The ringer is restored here only if a take is still being recorded; pause, delete and
        // complete have already restored it.
        if (recording) restoreRinger();
        if (timer != null) timer.cancel();
        Save.recording = false;
        paused = false;
        Save.count = 0;
        recording = false;
        if (bound) {
            unbindService(serviceConnection);
        }
        SwitchInformer.getInstance().unregister(this);
        if (wakeLock != null) wakeLock.release();
    }
}
