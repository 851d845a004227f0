/*
 * Runs one voice-recording session on screen, from start through pause and resume to save or
 * discard. When the view is created it loads the stored RecFile rows to find the highest index,
 * builds a default name from it, and presses its own record button so recording starts at once.
 * The record button first checks permissions, then binds EzRecorderService on the first press and
 * pauses or resumes through the service binder on later presses; a one-second Timer drives the
 * elapsed-time text. Complete writes a new RecFile row to the LitePal database and returns to the
 * old main screen, while delete asks for confirmation, discards the take and removes the PCM files
 * listed in preferences. The recording and paused flags, the binder, the time counters and the
 * static Save fields are shared by the click handlers, the phone-call receiver and the lifecycle
 * methods, and the ringer is silenced on start and restored on every pause, save, discard or
 * destroy.
 */
package com.app.droid.voice.recorder.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.droid.voice.R;
import com.app.droid.voice.recorder.appMainActivity;
import com.app.droid.voice.recorder.bean.RecFile;
import com.app.droid.voice.recorder.service.EzRecorderService;
import com.app.droid.voice.recorder.util.RecordDirectory;
import com.app.droid.voice.recorder.util.FileSizeUtil;
import com.app.droid.voice.recorder.util.Save;
import com.app.droid.voice.recorder.util.SharedPreferencesUtils;
import com.app.droid.voice.recorder.view.WaveView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jaygoo.widget.wlv.WaveLineView;

import org.litepal.crud.DataSupport;

/**
 * Takes clicks from the record, complete and delete buttons, volume samples through SwitchInformer
 * (registered in onCreateView and unregistered in onDestroy), and onUpdate calls that reload the
 * stored indexes.
 */
public class EzRecordFragment extends Fragment implements View.OnClickListener, SwitchInformer.OnRecorderCallback, UpdateInformer.OnUpdateCallBack {
    /**
     * With paused this gives three states: idle (both false), recording (this true) and paused
     * (paused true). Pause moves recording to paused, resume moves paused back to recording, and
     * complete and delete return to idle.
     */
    boolean recording = false;
    private View recordButton;
    private ImageView completeButton;
    private ImageView deleteButton;
    private TextView timeText;
    /**
     * Guards against registering PhoneReceiver twice in onResume, and against unregistering it in
     * onPause when it was never registered.
     */
    boolean receiverRegistered = false;
    boolean paused = false;
    ImageView playButton;
    private PhoneReceiver phoneReceiver;
    private boolean onCalling;
    /**
     * Set right after bindService, before the connection arrives, and checked before every
     * unbindService so that each bind is undone only once.
     */
    boolean serviceBound;
    /**
     * Read from the notifi_voice preference in onCreateView and again in each onResume. It gates
     * both the silencing on start and restoreRinger.
     */
    boolean notifyVoiceEnabled;
    /**
     * Stays null until onServiceConnected runs after the first bind. The pause and resume paths
     * call it without a check, so the service must have connected by then.
     */
    EzRecorderService.MyBinder binder = null;
    /**
     * These counters are advanced on the Timer thread and drawn by timeHandler. Complete copies
     * them into the saved row before resetTimer zeroes them.
     */
    private int seconds = 0;
    private int minutes = 0;
    private int hours = 0;
    /**
     * Start time of a fresh take, formatted as MM-dd-yyyy_HH:mm:ss. It is set only on a fresh
     * start, not on resume.
     */
    private String recordWhen;
    private String filePath;
    /**
     * Name passed to the service as "name" and used for the .wav path. With maxIndex 4 it is the
     * default name followed by " #5".
     */
    private String fileName;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    // The ringer mode in force before the recording silenced it.
    private int ringerMode = AudioManager.RINGER_MODE_NORMAL;
    /**
     * Index of every stored RecFile row. Complete appends each new index, and onUpdate reloads the
     * list from the database.
     */
    private List<Integer> indexes;
    AlertDialog dialog;
    /**
     * Highest stored index. It is 0 when onCreateView finds no rows, and 1 when onUpdate finds
     * none.
     */
    private Integer maxIndex = 0;
    private List<RecFile> recFiles;
    WaveLineView waveLineView;
    /**
     * A new Timer is made on each start or resume and cancelled on pause, complete, delete and
     * destroy.
     */
    Timer timer;
    /**
     * The Handler is built with the looper of the thread that creates the fragment, so the
     * TextView is updated there and not on the Timer thread. The message content is ignored. For
     * example, 1 hour, 2 minutes and 5 seconds show as "01:02:05".
     */
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            timeText.setText(String.format("%1$02d:%2$02d:%3$02d",
                    hours, minutes, seconds));
            super.handleMessage(msg);
        }
    };

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Keeps the binder for the pause, resume, complete and delete calls. A disconnect
            // leaves this reference in place.
            binder = (EzRecorderService.MyBinder) service;
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {}
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.record_voice, container, false);
        waveLineView = (WaveLineView) view.findViewById(R.id.waveLineView);
        completeButton = (ImageView) view.findViewById(R.id.btn_complete);
        deleteButton = (ImageView) view.findViewById(R.id.btn_delete);
        timeText = (TextView) view.findViewById(R.id.time);
        playButton = (ImageView) view.findViewById(R.id.play);
        recordButton = view.findViewById(R.id.iv_button);
        recordButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        ((WaveView) view.findViewById(R.id.iv_button)).start();
        ((WaveView) view.findViewById(R.id.iv_button)).setColor(getResources().getColor(R.color.A2));
        waveLineView.setVisibility(View.VISIBLE);
        // Must be matched by the unregister in onDestroy; between the two, onVolumeSamples
        // receives the sample batches.
        SwitchInformer.getInstance().register(this);
        Log.e("asdfg", "onceate");
        indexes = new ArrayList<>();
        // Every stored row is read once here to seed indexes and maxIndex.
        recFiles = DataSupport.findAll(RecFile.class);
        // The size check is needed because Collections.max throws on an empty list. For example,
        // indexes [1, 3, 2] give maxIndex 3, so the default name ends in " #4".
        if (recFiles.size() != 0) {
            for (int i = 0; i < recFiles.size(); i++) {
                indexes.add(recFiles.get(i).getIndex());
            }
            maxIndex = Collections.max(indexes);
            Log.e("klt", "onCreateView: "+maxIndex );
        }
        // The name is built before the firstinit reload below, so a maxIndex changed by onUpdate
        // affects only names built later.
        fileName = getString(R.string.defaultFileName) + " #" + (maxIndex+1);
        if ((boolean) SharedPreferencesUtils.getValue(getActivity(), "firstinit", false)){
            onUpdate();
        }
        // The wake lock in onClick is made only when this service lookup returned non-null.
        powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        notifyVoiceEnabled = (boolean) SharedPreferencesUtils.getValue(getActivity(), "notifi_voice", false);
        // Runs onClick with the record button's id, so the session starts, or the permission
        // dialog appears, as soon as the view exists.
        recordButton.performClick();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("aaaaa", "onResume");
        // Both preferences are read again on every resume, so changes made on other screens take
        // effect here.
        notifyVoiceEnabled = (boolean) SharedPreferencesUtils.getValue(getActivity(), "notifi_voice", false);
        onCalling = (boolean) SharedPreferencesUtils.getValue(getActivity(), "onCalling", false);
        // Call handling is turned on only by the onCalling preference. The receiver then listens
        // for phone-state changes and outgoing calls, at the highest priority so it is delivered
        // early among ordered receivers.
        if (onCalling) {
            Log.e("klt", "initData: " + onCalling);
            phoneReceiver = new PhoneReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
            intentFilter.setPriority(Integer.MAX_VALUE);
            if (!receiverRegistered) {
                receiverRegistered = true;
                getActivity().registerReceiver(phoneReceiver, intentFilter);
            }
        }
        if (!paused)
            waveLineView.a();

    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is cleared before the calls, so if they throw, the next onResume still
        // registers the receiver again.
        if (receiverRegistered){
            try {
                receiverRegistered = false;
                ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE)).listen(
                        phoneReceiver.callStateListener, PhoneStateListener.LISTEN_NONE);
                getActivity().unregisterReceiver(phoneReceiver);
            }catch (IllegalStateException e){
               e.printStackTrace();
            }
        }

        Log.e("onPause", "enter==");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_button:
                // On Android M and later, if any one of the five permissions is missing, the
                // dialog is shown and the method returns without starting the wake lock or the
                // recording.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != android.content.pm.PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != android.content.pm.PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != android.content.pm.PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_NOTIFICATION_POLICY) != android.content.pm.PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                        Log.e("dfdf", "ener===");
                        View dialogShow = View.inflate(getActivity(), R.layout.dialog_dont_disturb, null);
                        LinearLayout dialog_layout = (LinearLayout) dialogShow.findViewById(R.id.root);
                        TextView sureView = (TextView) dialogShow.findViewById(R.id.sure);
                        dialogShow.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog_layout.setBackground(getResources().getDrawable(R.drawable.shape_dialog_rank));
                        sureView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                                // With disturb_power on and no policy access on N and later, the
                                // policy settings screen opens, and the else branch below then
                                // also requests the runtime permissions.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    if (!notificationManager.isNotificationPolicyAccessGranted()
                                            && (boolean) SharedPreferencesUtils.getValue(getActivity(), "disturb_power", false)) {
                                        Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                        startActivity(intent);
                                    }
                                }
                                // Without the disturb_power setting and without policy access on N
                                // and later, this path opens the notification policy settings
                                // instead of requesting the runtime permissions.
                                if (!(boolean) SharedPreferencesUtils.getValue(getActivity(), "disturb_power", false)
                                        && !notificationManager.isNotificationPolicyAccessGranted()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                                                Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                                startActivityForResult(intent, 1000);
                                            }
                                        }
                                    } else {
                                        // Reached only on M, where the settings screen is not used
                                        // in this path.
                                        ActivityCompat.requestPermissions(getActivity(),
                                                new String[]{Manifest.permission.RECORD_AUDIO,
                                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                        Manifest.permission.ACCESS_NOTIFICATION_POLICY,
                                                        Manifest.permission.READ_PHONE_STATE,
                                                },
                                                2);
                                    }
                                } else {
                                    ActivityCompat.requestPermissions(getActivity(),
                                            new String[]{Manifest.permission.RECORD_AUDIO,
                                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    Manifest.permission.ACCESS_NOTIFICATION_POLICY,
                                                    Manifest.permission.READ_PHONE_STATE},
                                            2);
                                }

                            }
                        });

                        // Both dialogs share the one dialog field, and each listener dismisses
                        // whichever dialog was assigned last.
                        dialog = new AlertDialog.Builder(getActivity(), R.style.dialog).create();
                        dialog.getWindow().setWindowAnimations(R.style.dialog_animation);
                        dialog.setCanceledOnTouchOutside(false);
                        // Cannot be dismissed except through its own buttons.
                        dialog.setCancelable(false);
                        dialog.show();
                        // The content is set after show() so that it replaces the layout the
                        // AlertDialog installs when it is shown.
                        dialog.getWindow().setContentView(dialogShow);
                        return;
                    }
                }

                // Runs on every press, whether pausing, starting or resuming. The earlier lock is
                // released, then luminance_index picks the new one: 0 is a partial lock, 1 a
                // dim-screen lock and 2, the default, a full lock.
                if (powerManager != null) {
                    int index = (int) SharedPreferencesUtils.getValue(getActivity(), "luminance_index", 2);
                    if (wakeLock != null) wakeLock.release();
                    if (index == 0) {
                        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakeLock");
                    } else if (index == 1) {
                        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "WakeLock");
                    } else if (index == 2) {
                        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "WakeLock");
                    }

                    if (null != wakeLock) {
                        wakeLock.acquire();
                        // With reference counting off, one release() in the next press or in
                        // onDestroy frees the lock however many times it was acquired.
                        wakeLock.setReferenceCounted(false);
                    }
                }
                // Pause path. The ringer is restored first, so a call during the pause can ring,
                // and the timer is cancelled so the elapsed time freezes.
                if (recording) {
                    restoreRinger();
                    recording = false;
                    paused = true;
                    Log.e("klt", "onPause=======:+ 暂停操作 ");
                    binder.pauseRecording();
                    timer.cancel();
                    waveLineView.b();
                    ((WaveView) recordButton).running = false;
                    playButton.setImageResource(R.mipmap.pause_white);
                } else {
                    ((WaveView) recordButton).start();
                    // Silencing needs both disturb_power and notifi_voice. The mode in force
                    // beforehand is saved so that restoreRinger can put it back.
                    if ((boolean) SharedPreferencesUtils.getValue(getActivity(), "disturb_power", false)) {
                        if (notifyVoiceEnabled) {
                            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                            if (audioManager != null) {
                                ringerMode = audioManager.getRingerMode();
                                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                                audioManager.getStreamVolume(AudioManager.STREAM_RING);
                                Log.d("Silent:", "RINGING 已被静音");
                            }
                        }
                    }

                    recording = true;

                    // Resume path. The "index" preference counts resumes since the fresh start (0,
                    // then 1, then 2), and Save.count mirrors it. Both are set before
                    // restartRecording is called.
                    if (paused) {
                        paused = false;
                        startTimer();
                        waveLineView.a();
                        playButton.setImageResource(R.mipmap.start);
                        int index = (int) SharedPreferencesUtils.getValue(getActivity(), "index", 0);
                        index += 1;
                        Log.e("aaaaa", "index: =========" + index);
                        SharedPreferencesUtils.putValue(getActivity(), "index", index);
                        Save.recording = true;
                        Save.count = index;
                        binder.restartRecording();
                    } else {
                        ((WaveView) recordButton).start();
                        long timeMillis = System.currentTimeMillis();
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy_HH:mm:ss");
                        recordWhen = simpleDateFormat.format(new Date(timeMillis));
                        startTimer();
                        // Resetting these makes the resume count start at 0 and leaves
                        // clearPcmFiles seeing only the paths stored for this take.
                        SharedPreferencesUtils.putValue(getActivity(), "index", 0);
                        SharedPreferencesUtils.putValue(getActivity(), "savePcmPath", "");
                        Log.e("aaaaa", "Recording");
                        Intent intent = new Intent(getActivity(), EzRecorderService.class);
                        Log.e("klt", "onClick: "+maxIndex+"====="+fileName );
                        intent.putExtra("index_max",maxIndex);
                        if (TextUtils.isEmpty(fileName)){
                            fileName = getString(R.string.defaultFileName) + " #" + (maxIndex + 1);
                        }
                        intent.putExtra("name",fileName);
                        // BIND_AUTO_CREATE: binding creates the service, which reads index_max and
                        // name from this intent.
                        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                        // The flag is set at once, but binder stays null until onServiceConnected
                        // runs, so pressing pause before the connection arrives reaches binder
                        // while it is null.
                        serviceBound = true;
                        waveLineView.surfaceCreated(waveLineView.getHolder());
                        waveLineView.c();
                    }
                }
                break;
            case R.id.btn_complete:
                // Without a connected service there is no take to save.
                if (binder == null) break;
                if (serviceBound) {
                    getActivity().unbindService(serviceConnection);
                    serviceBound = false;
                }
                restoreRinger();
                Save.recording = false;
                paused = false;
                Save.count = 0;
                recording = false;
                binder.completeRecording(getActivity());
                RecFile recFile = new RecFile();
                Integer max;

                //save data to SQlite
                Integer newIndex = 1;
                Log.e("name_test", "onClick: integers = " + indexes + indexes.size());
                if (indexes != null && indexes.size() > 0) {
                    max = Collections.max(indexes);
                    newIndex = max + 1;
                    indexes.add(newIndex);
                    recFile.setIndex(newIndex);
                } else {
                    recFile.setIndex(newIndex);
                    indexes.add(newIndex);
                }
                maxIndex = newIndex;
                // Used only when fileName is empty. With newIndex 6 it ends in " #7".
                String defaultName = getString(R.string.defaultFileName) + " #" + (newIndex + 1);
                if (TextUtils.isEmpty(fileName)) {
                    fileName = defaultName;
                }
                Log.e("name_test", "onClick: "+fileName);
                // The row points at a .wav file named after fileName in
                // RecordDirectory.recordPath. Its size is read from that path and stored as text
                // with an "MB" suffix.
                filePath =
                        RecordDirectory.recordPath + "/" + fileName + ".wav";

                recFile.setName(fileName);
                // The duration must be read here, before resetTimer below zeroes the counters.
                recFile.setTime(String.format("%1$02d:%2$02d:%3$02d",
                        hours, minutes, seconds));
                recFile.setWhen(recordWhen);
                recFile.setPath(filePath);
                recFile.setSize(String.valueOf(FileSizeUtil.getFileSize(filePath))+"MB");
                // Inserts the row through LitePal, so the next onUpdate or onCreateView sees its
                // index.
                recFile.save();

                Log.e("klt", "onClick: " + recFile.toString());

                // Already unbound above, so this check is false here.
                if (serviceBound) {
                    getActivity().unbindService(serviceConnection);
                    serviceBound = false;
                }
                timer.cancel();
                resetTimer();
                // Stores EzRecorderService.getLength of the bound service plus one under
                // save_size.
                SharedPreferencesUtils.putValue(getActivity(), "save_size", EzRecorderService.getLength(binder.service)+1);
                // Signals RESULT_OK to the host activity before this fragment removes itself.
                getActivity().setResult(Activity.RESULT_OK);
                waveLineView.d();
                waveLineView.setVisibility(View.INVISIBLE);
                navigateBack();
                Toast.makeText(getActivity(), "Recording saved", Toast.LENGTH_SHORT).show();
                break;

            case R.id.btn_delete:
                View dialogShow = View.inflate(getActivity(), R.layout.dialog_delete, null);
                TextView sureView = (TextView) dialogShow.findViewById(R.id.sure);
                sureView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The binder is checked here because the delete button works even if the
                        // service never connected.
                        if (binder != null) binder.deleteRecording();
                        recording = false;
                        Save.count = 0;
                        Save.recording = false;
                        paused = false;
                        if (serviceBound) {
                            getActivity().unbindService(serviceConnection);
                            serviceBound = false;
                        }
                        if (timer != null) timer.cancel();
                        resetTimer();
                        // Must run before savePcmPath is cleared two lines down, or the stored
                        // paths would be lost and their files left on disk.
                        clearPcmFiles();
                        SharedPreferencesUtils.putValue(getActivity(), "index", 0);
                        SharedPreferencesUtils.putValue(getActivity(), "savePcmPath", "");
                        waveLineView.d();
                        waveLineView.e();
                        waveLineView.setVisibility(View.INVISIBLE);
                        restoreRinger();
                        // Removes the confirmation dialog before navigateBack takes this fragment
                        // off the screen.
                        dialog.dismiss();
                        playButton.setImageResource(R.mipmap.start);
                        navigateBack();

                    }
                });
                View no = dialogShow.findViewById(R.id.no);
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog = new AlertDialog.Builder(getActivity(), R.style.dialog).create();
                dialog.getWindow().setWindowAnimations(R.style.dialog_animation);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                // The dialog is stretched to the real display size, including system bars, and the
                // flags below hide the navigation bar while it is open.
                DisplayMetrics outMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
                WindowManager.LayoutParams layoutParams=dialog.getWindow().getAttributes();
                layoutParams.width = outMetrics.widthPixels;
                layoutParams.height = outMetrics.heightPixels;
                int uiOptions;
                // full-screen dialog; sticky immersive mode where available
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                } else {
                    uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                }
                dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                dialog.getWindow().setAttributes(layoutParams);
                dialog.getWindow().setContentView(dialogShow);

                break;

        }
    }


    /**
     * Shows the old main screen.
     */
    public final void navigateBack() {
        ((appMainActivity) getActivity()).showOldMain();
        // Removes whatever fragment sits in main_new; complete and delete both end the session
        // through this call.
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .remove(fragmentManager.findFragmentById(R.id.main_new)).commit();
    }

    /**
     * Zeroes the counters and redraws 00:00:00. It touches the TextView, so it must be called from
     * the UI thread, as the click handlers are.
     */
    final void resetTimer() {
        seconds = 0;
        minutes = 0;
        hours = 0;
        timeText.setText(String.format("%1$02d:%2$02d:%3$02d",
                hours, minutes, seconds));
    }

    /**
     * Sets the ringer back to the mode it had before the recording silenced it, and only when
     * notifi_voice is on.
     */
    final void restoreRinger() {
        // Only notifi_voice is checked here, so the mode put back is whatever ringerMode last
        // saved, or RINGER_MODE_NORMAL if nothing was saved.
        if (notifyVoiceEnabled) {
            AudioManager audioManager = (AudioManager)
                    getActivity().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.setRingerMode(ringerMode); //取消静音
                audioManager.getStreamVolume(AudioManager.STREAM_RING);
                Log.d("SilentListenerService", "RINGING 取消静音");
            }
        }

    }

    @Override
    public final void onVolumeSamples(ArrayList<Short> arrayList) {
        Iterator<Short> iterator = arrayList.iterator();
        while (iterator.hasNext()) {
            short s = iterator.next();
            waveLineView.setVolume(Math.abs(s / 10));
        }
    }

    // Reloads the stored recording indexes unless a recording is running
    @Override
    public final void onUpdate() {
        Log.e("klt", "callback: ");
        // Skipped during a live recording so that indexes and maxIndex stay as they were when the
        // take started.
        if (recording) return;
        // The existing list is cleared rather than replaced, so the list object built in
        // onCreateView stays in use.
        if (indexes != null)indexes.clear();else indexes = new ArrayList<>();
        recFiles = DataSupport.findAll(RecFile.class);
        if (recFiles.size() != 0) {
            for (int i = 0; i < recFiles.size(); i++) {
                indexes.add(recFiles.get(i).getIndex());
            }
            maxIndex = Collections.max(indexes);
            Log.e("klt", "callback: "+maxIndex );
        }else {
            // An empty table gives 1 here, not the 0 that onCreateView uses. A name built later
            // from maxIndex + 1 then ends in " #2".
            maxIndex = 1;
        }
    }

    // Pauses the running recording when a call comes in or goes out
    public class PhoneReceiver extends BroadcastReceiver {
        /**
         * Ringing and off-hook both pause exactly as the record button does, but without changing
         * the record button or the play icon. Idle only logs, so the take stays paused after the
         * call ends.
         */
        PhoneStateListener callStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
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
                    case TelephonyManager.CALL_STATE_IDLE:
                        Log.e("klt", "call OUT:挂断");
                        break;
                }
            }
        };

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("klt", "onReceive" + intent.getAction());
            // An outgoing call pauses right away. Any other action, which in practice is the
            // phone-state broadcast, attaches the listener below.
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                String phone = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

                if (recording) {
                    restoreRinger();
                    recording = false;
                    paused = true;
                    Log.e("klt", "onPause=======:+ 暂停操作 ");
                    binder.pauseRecording();
                    timer.cancel();
                }
                Log.e("klt", "call OUT:" + phone);
            } else {
                Log.e("klt", "call IN:");
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Each phone-state broadcast calls listen again with the same listener object, and
                // onPause removes it with LISTEN_NONE.
                telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

            }

        }

    }

    public final void clearPcmFiles() {
        // The stored value joins paths with "_". For example, "/x/1.pcm_/x/2.pcm" yields
        // "/x/1.pcm" and "/x/2.pcm".
        String pcmPaths = (String) SharedPreferencesUtils.getValue(getActivity(), "savePcmPath", "");
        if (TextUtils.isEmpty(pcmPaths)) return;
        // Paths are stored joined by "_". A path that itself contains "_" is split apart. A missing
        // file is skipped, so later files in the list are still deleted.
        String[] paths = pcmPaths.split("_");
        for (int i = 0; i < paths.length; i++) {
            Log.e("klt", "clearPcm: " + paths[i]);
            File file = new File(paths[i]);
            if (file.exists()) {
                // The result of delete is not checked, so a file that cannot be removed is passed
                // over without notice.
                file.delete();
            }
        }
    }


    private void startTimer() {
        // The counters roll over on the Timer thread. For example, 00:59:59 plus one tick gives
        // 01:00:00. The redraw is handed to timeHandler because the TextView cannot be touched
        // from this thread.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                seconds++;
                if (seconds >= 60) {
                    seconds = 0;
                    minutes++;
                    if (minutes >= 60) {
                        minutes = 0;
                        hours++;
                    }
                }
                timeHandler.sendEmptyMessage(1);
            }
        };
        // A cancelled Timer cannot schedule again, so each start or resume needs a new one. The
        // first tick comes after one second, then one every second.
        timer = new Timer();
        timer.schedule(timerTask, 1000, 1000);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes any PCM paths still listed on every exit, including after a save, since complete
        // does not clear savePcmPath.
        clearPcmFiles();
        // The ringer is restored only if a take was live. Pause, complete and delete have already
        // restored it in the other cases.
        if (recording) restoreRinger();
        if (timer != null) timer.cancel();
        Save.recording = false;
        paused = false;
        Save.count = 0;
        recording = false;
        // Unbinds only if complete or delete have not already done so.
        if (serviceBound) {
            getActivity().unbindService(serviceConnection);
        }
        SwitchInformer.getInstance().unregister(this);
        waveLineView.e();
        // With reference counting off, this single release frees the lock taken by the last button
        // press.
        if (wakeLock != null) wakeLock.release();
    }

}
