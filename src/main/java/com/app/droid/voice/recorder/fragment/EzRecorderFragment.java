/*
 * Runs the recording screen. It loads every stored RecFile to find the highest index and offers
 * the next default name. It registers itself with SwitchInformer so volume samples drive the wave
 * view, and with UpdateInformer so onUpdate can reload those indexes. The complete button ends the
 * recording through the service binder, saves a RecFile row under the edited or default name,
 * resets the clock and passes the new id to CompleteInformer. The delete button opens a
 * full-screen confirm dialog that discards the recording and its PCM files. When the onCalling
 * preference is on, PhoneReceiver pauses an active recording on outgoing, ringing or answered
 * calls.
 */
package com.app.droid.voice.recorder.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.client.AndroidSdk;
import com.app.droid.voice.R;
import com.app.droid.voice.recorder.bean.RecFile;
import com.app.droid.voice.recorder.service.EzRecorderService;
import com.app.droid.voice.recorder.util.RecordDirectory;
import com.app.droid.voice.recorder.util.FileSizeUtil;
import com.app.droid.voice.recorder.util.MMTool;
import com.app.droid.voice.recorder.util.Save;
import com.app.droid.voice.recorder.util.SharedPreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

import jaygoo.widget.wlv.WaveLineView;

import org.litepal.crud.DataSupport;

/**
 * Implements both informer callbacks. The same instance is also put in FMImformer's untyped
 * listener list, and onDestroyView undoes all three registrations.
 */
public class EzRecorderFragment extends Fragment implements SwitchInformer.OnRecorderCallback, UpdateInformer.OnUpdateCallBack {


    /**
     * Optional; the small animation view's click calls it only when it is non-null.
     */
    public OnCompleteClickListener completeClickListener;

    /**
     * True while audio is being captured. onUpdate returns early while it is set, and each
     * call-pause branch clears it and sets paused instead.
     */
    boolean recording;
    /**
     * Built on complete as RecordDirectory.recordPath, a slash, the name and ".wav"; the name "A
     * #3" gives recordPath/A #3.wav.
     */
    private String filePath;
    ImageView  completeButton;
    ImageView  deleteButton;
    TextView timeView;
    /**
     * Cancelled on complete, on delete and when a call pauses recording; a cancelled
     * java.util.Timer accepts no further tasks.
     */
    Timer timer;
    WaveLineView waveLineView;

    /**
     * Elapsed recording time, shown as HH:MM:SS with %02d fields, so 1, 5, 9 prints 01:05:09.
     * Complete copies it into the RecFile, and complete and delete both reset it to zero.
     */
    int seconds;
    int minutes;
    int hours;

    /**
     * Used to complete, delete or pause the recording; it must be set before the complete, delete
     * or call handlers run, since they call it directly.
     */
    EzRecorderService.MyBinder recorderBinder;
    ServiceConnection serviceConnection;
    /**
     * serviceBound guards every unbindService call here. paused marks a recording stopped by a
     * call; onResume checks it, and complete, delete and onDestroy clear it.
     */
    boolean serviceBound, paused;

    /**
     * Re-read from the onCalling preference on every resume; when true, onResume registers
     * PhoneReceiver.
     */
    private boolean onCalling;


    private TextView nameView;
    private EditText editText;
    private ImageView editPen;
    LinearLayout readyLayout;
    /**
     * Current recording name. The TextWatcher keeps it equal to editText's text, and complete
     * falls back to a default name when it is empty.
     */
    private String fileName;
    private List<RecFile> recFiles;
    /**
     * Highest RecFile index seen so far, and the next offered name uses this value plus one.
     * Stored indexes 2, 7 and 4 give 7 and a default name ending in #8.
     */
    private Integer currentIndex = 0;

    /**
     * Stops PhoneReceiver from being registered twice across resumes, and lets onPause unregister
     * only what onResume registered.
     */
    boolean receiverRegistered;

    /**
     * Copied into the RecFile's when field on complete.
     */
    private String startTime;

    /**
     * Index of every stored RecFile, plus each index added on complete. Duplicates are kept, and
     * Collections.max over the list picks the next number.
     */
    private List<Integer> indexes;

    private LottieAnimationView lottieSmallView;

    private PhoneReceiver phoneReceiver;
    /**
     * From the notifi_voice preference. When true, complete, delete and each call pause set the
     * ringer back to normal mode.
     */
    boolean notificationVoice;
    public boolean saving;
    /**
     * Replaced on every delete tap; the confirm and close buttons dismiss whichever dialog is
     * current.
     */
    AlertDialog deleteDialog;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied at this
        // step.
        View view = inflater.inflate(R.layout.fragment_recorder, null);
        // A recreated view runs this again. register ignores a callback that is already present,
        // and the two lists below are guarded with contains for the same reason.
        SwitchInformer.getInstance().register(this);
        UpdateInformer updateInformer = UpdateInformer.getInstance();
        if (!updateInformer.callbacks.contains(this)) {
            updateInformer.callbacks.add(this);
        }
        FMImformer fmImformer = FMImformer.getInstance();
        if (!fmImformer.listeners.contains(this)) {
            fmImformer.listeners.add(this);
        }
        completeButton = (ImageView) view.findViewById(R.id.btn_complete);
        deleteButton = (ImageView) view.findViewById(R.id.btn_delete);
        readyLayout = (LinearLayout) view.findViewById(R.id.ll_ready);
        editText = (EditText) view.findViewById(R.id.edit_text);
        editPen = (ImageView) view.findViewById(R.id.edit_pen);
        waveLineView = view.findViewById(R.id.waveLineView);
        lottieSmallView = (LottieAnimationView) view.findViewById(R.id.lottie_small);
        long availableStorage = MMTool.getAvailableStorage();
        Context context = getContext();
        // Quality index 1 is used when the preference is unset.
        Integer qualityIndex = (Integer) SharedPreferencesUtils.getValue(context, "audio_quality_index",1);
        int time = 0;

        // The storage figure is divided by 1024 twice, then by 108, 300 or 54 for quality index 1,
        // 0 or 2. With 1073741824 and index 1 that is 1024 / 108 = 9 after integer division. Any
        // other index leaves time at 0.
        if (qualityIndex==1) {
            time = (int) (availableStorage / 1024 / 1024) / 108 ;
        } else if (qualityIndex==0) {
            time = (int) (availableStorage / 1024 / 1024) / 300 ;
        }else if (qualityIndex==2) {
            time = (int) (availableStorage / 1024 / 1024)/ 54;
        }
            Log.e("klt","updateSaveTime: "+ time);


        indexes = new ArrayList<>();
        recFiles = DataSupport.findAll(RecFile.class);

        // Collections.max throws on an empty collection, so it is only called when rows exist.
        if (recFiles.size() != 0) {
            for (int i = 0; i < recFiles.size(); i++) {
                RecFile recFile = recFiles.get(i);
                indexes.add(recFile.getIndex());
            }
            currentIndex = Collections.max(indexes);
            Log.e("klt", "onCreateView: "+currentIndex );
        }


        // With no RecFile rows currentIndex stays 0, so the default name ends in " #1".
        fileName = getString(R.string.defaultFileName) + " #" + (currentIndex + 1);

        nameView = (TextView) view.findViewById(R.id.name);

        timeView = (TextView) view.findViewById(R.id.time);
        // When the firstinit preference is true, onUpdate reloads the indexes and writes the
        // default name into both name views; otherwise neither view is filled here.
        Boolean isFirstInit = (Boolean) SharedPreferencesUtils.getValue(getContext(), "firstinit", false);
        if (isFirstInit) {
            onUpdate();
        }
        return view;
    }

    /**
     * Removes this fragment from all three singletons so they stop calling into a fragment whose
     * views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SwitchInformer.getInstance().unregister(this);
        UpdateInformer.getInstance().callbacks.remove(this);
        FMImformer.getInstance().listeners.remove(this);

    }

    /**
     * Each sample is unboxed, divided by 10 with integer division and made positive before it
     * reaches the wave view, so -1234 becomes 123.
     */
    @Override
    public final void onVolumeSamples(ArrayList<Short> volume) {


        for (Short s : volume) {
            Log.e("klt", "fragment callback: "  );
            waveLineView.setVolume(Math.abs(s / 10));
        }


    }

    /**
     * Both preferences are read again on every resume, so a change made while the fragment was
     * away takes effect.
     */
    @Override
    public void onResume() {
        super.onResume();
        notificationVoice = (boolean) SharedPreferencesUtils.getValue(getContext(), "notifi_voice", false);
        onCalling = (boolean) SharedPreferencesUtils.getValue(getContext(), "onCalling", false);
        if (onCalling){
            Log.e("klt", "initData: "+ onCalling);
            phoneReceiver = new PhoneReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
            // The filter takes both call broadcasts at the highest priority. The receiver is
            // registered on the activity at most once per resume, tracked by receiverRegistered.
            intentFilter.setPriority(Integer.MAX_VALUE);
            if (!receiverRegistered) {
                receiverRegistered = true;
                getActivity().registerReceiver(phoneReceiver, intentFilter);
            }
        }

        waveLineView.a();
        if (paused) {
            waveLineView.g();
        }
    }

    /**
     * Stops the call-state listener before unregistering the receiver. An IllegalStateException
     * from either step is printed and ignored. The flag is cleared first, so the next resume
     * registers again.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (receiverRegistered) {
            try {
                receiverRegistered = false;
                ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE)).listen(
                        phoneReceiver.phoneStateListener, PhoneStateListener.LISTEN_NONE);
                getActivity().unregisterReceiver(phoneReceiver);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        waveLineView.b();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("klt", "onViewCreated: "    + currentIndex);
        // On losing focus with a blank or whitespace-only name, the name is reset to the largest
        // stored index plus one, or #1 when there are none. A null name is left alone.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    if (fileName != null) {
                        if (TextUtils.isEmpty(fileName.trim())) {
                            String fileName = "";
                            if (indexes.size() == 0) {
                                fileName = getString(R.string.defaultFileName) + " #" + 1;
                            } else {
                                int max = Collections.max(indexes);
                                fileName = getString(R.string.defaultFileName) + " #" + (max + 1);
                            }
                            editText.setText(fileName);
                            nameView.setText(fileName);
                            EzRecorderFragment.this.fileName = fileName;
                        }
                    }

                }else{
                    AndroidSdk.a("录音界面","录音文件名被选中","");
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Every change runs this, including setText calls made elsewhere in this class. So
            // fileName and nameView always follow editText.
            @Override
            public void afterTextChanged(Editable s) {
                fileName = s.toString();
                nameView.setText(fileName);
            }
        });
        // The field is made focusable in touch mode before focus is requested, so requestFocus can
        // succeed; then the soft keyboard is opened for it.
        editPen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        });
        // Order matters. The service is unbound and the flags and Save statics are cleared, then
        // the binder completes the recording. The RecFile is built from the clock fields, and they
        // are zeroed only after the row is saved.
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (serviceBound) {
                    getContext().unbindService(serviceConnection);
                    serviceBound = false;
                }

                if (notificationVoice) {
                    AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager != null) {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        audioManager.getStreamVolume(AudioManager.STREAM_RING);
                        Log.d("SilentListenerService", "RINGING 取消静音");
                    }
                }
                Save.recording = false;
                paused = false;
                Save.count = 0;
                recording = false;
                deleteButton.setVisibility(View.INVISIBLE);
                completeButton.setVisibility(View.INVISIBLE);
                waveLineView.d();
                waveLineView.setVisibility(View.INVISIBLE);
                recorderBinder.completeRecording(getContext());
                RecFile recFile = new RecFile();
                // The new index is the largest known index plus one, or 1 when there is none.
                // Indexes [1, 4] give 5, which is appended so the next complete gives 6.
                Integer currentIndex = 1;
                Log.e("name_test", "onClick: integers = " + indexes + indexes.size());
                if (indexes != null && indexes.size() > 0) {
                    Integer max = Collections.max(indexes);
                    currentIndex = max + 1;
                    indexes.add(currentIndex);
                    recFile.setIndex(currentIndex);
                } else {
                    recFile.setIndex(currentIndex);
                    indexes.add(currentIndex);
                }
                EzRecorderFragment.this.currentIndex = currentIndex;
                // This fallback name uses the index just stored in the record. It is applied only
                // when the typed name is empty.
                String fileName = getString(R.string.defaultFileName) + " #" + currentIndex;
                if (TextUtils.isEmpty(EzRecorderFragment.this.fileName)) {
                    EzRecorderFragment.this.fileName = fileName;
                }
                Log.e("name_test", "onClick: " + EzRecorderFragment.this.fileName);
                filePath = RecordDirectory.recordPath + "/" + EzRecorderFragment.this.fileName + ".wav";
                recFile.setName(EzRecorderFragment.this.fileName);
                recFile.setTime(String.format("%1$02d:%2$02d:%3$02d", hours, minutes, seconds));
                recFile.setWhen(startTime);
                recFile.setPath(filePath);
                // The size text is FileSizeUtil's result for filePath followed by "MB", measured
                // after completeRecording returns.
                recFile.setSize(FileSizeUtil.getFileSize(filePath) + "MB");
                // LitePal's save inserts the row and assigns the id that is later passed to
                // CompleteInformer.
                recFile.save();
                Log.e("klt", "onClick: "+recFile.toString() );

                if (serviceBound) {
                    getContext().unbindService(serviceConnection);
                    serviceBound = false;
                }
                timer.cancel();
                seconds = 0;
                minutes = 0;
                hours = 0;
                timeView.setText(String.format("%1$02d:%2$02d:%3$02d", hours, minutes, seconds));
                // Stores one more than EzRecorderService.getLength for the binder's service under
                // save_size.
                SharedPreferencesUtils.putValue(getContext(), "save_size", EzRecorderService.getLength(recorderBinder.service)+1);
                // Both name views get the default for the next index. Because of the TextWatcher,
                // setting editText also makes fileName that default, ready for the next recording.
                nameView.setText(getString(R.string.defaultFileName) + " #" + (EzRecorderFragment.this.currentIndex + 1));
                editText.setText(getString(R.string.defaultFileName) + " #" + (EzRecorderFragment.this.currentIndex + 1));

                // Listeners receive the id LitePal assigned when the row was saved.
                CompleteInformer.getInstance().notifyComplete(recFile.getId());
                readyLayout.setVisibility(View.VISIBLE);

                Log.e("kltdatabase", "onClick: " + recFile.getName() + "----" + recFile.getSize() + "----" + recFile.getTime() + "----" + recFile.getWhen());
            }
        });
        // Builds a new dialog on every tap and sizes it to the real display metrics, so it covers
        // the whole screen.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onClick(View v) {
                final View deleteView = View.inflate(getContext(), R.layout.dialog_delete, null);
                LinearLayout root = (LinearLayout) deleteView.findViewById(R.id.root);
                TextView sure = (TextView) deleteView.findViewById(R.id.sure);

                root.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_dialog_rank));
                sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The service discards the recording first; then the flags and clock are
                        // reset and the service is unbound.
                        recorderBinder.deleteRecording();

                        recording = false;
                        Save.count = 0;
                        Save.recording = false;
                        paused = false;

                        if (serviceBound) {
                            getContext().unbindService(serviceConnection);
                            serviceBound = false;
                        }
                        timer.cancel();
                        seconds = 0;
                        minutes = 0;
                        hours = 0;
                        timeView.setText(String.format("%1$02d:%2$02d:%3$02d", hours, minutes, seconds));
                        // Must run before savePcmPath is cleared below, because clearPcmFiles
                        // reads its file list from that preference.
                        clearPcmFiles();

                        SharedPreferencesUtils.putValue(getContext(), "index", 0);
                        SharedPreferencesUtils.putValue(getContext(), "savePcmPath", "");
                        completeButton.setVisibility(View.INVISIBLE);
                        deleteButton.setVisibility(View.INVISIBLE);
                        waveLineView.d();
                        waveLineView.setVisibility(View.INVISIBLE);
                        readyLayout.setVisibility(View.VISIBLE);
                        if (notificationVoice) {
                            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                            if (audioManager != null) {
                                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                                audioManager.getStreamVolume(AudioManager.STREAM_RING);
                                Log.d("SilentListenerService", "RINGING 取消静音");
                            }
                        }

                        deleteDialog.dismiss();
                    }


                });

                deleteView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });
                // The dialog is shown before its window attributes and content view are set. Its
                // width and height come from getRealMetrics, which includes the system bar areas.
                deleteDialog = new AlertDialog.Builder(getContext(), R.style.dialog).create();
                deleteDialog.getWindow().setWindowAnimations(R.style.dialog_animation);
                deleteDialog.setCanceledOnTouchOutside(false);
                deleteDialog.show();
                DisplayMetrics realDisplayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(realDisplayMetrics);
                WindowManager.LayoutParams attributes = deleteDialog.getWindow().getAttributes();
                attributes.width = realDisplayMetrics.widthPixels;
                attributes.height = realDisplayMetrics.heightPixels;
                int systemUiVisibility;
                // From KitKat on, the sticky immersive flag keeps the bars hidden after a swipe;
                // earlier versions use low profile instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                } else {
                    systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                }

                deleteDialog.getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
                deleteDialog.getWindow().setAttributes(attributes);
                deleteDialog.getWindow().setContentView(deleteView);
            }


        });

        // The small animation starts once the view exists, and tapping it forwards to
        // completeClickListener.
        lottieSmallView.playAnimation();
        lottieSmallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (completeClickListener != null) {
                    completeClickListener.onCompleteClick();
                }

            }
        });
    }

    /**
     * Skipped while recording, so the name of the take in progress is not replaced. Otherwise it
     * reloads the indexes from the database and writes the default for the next number into both
     * name views. Through the TextWatcher that also resets fileName. With no rows it shows #1.
     */
    @Override
    public void onUpdate() {
        Log.e("klt", "callback: "  );
        if (recording) {
            return;
        }

        if (indexes!=null){
            indexes.clear();
        }else{
            indexes = new ArrayList<>();
        }

        recFiles = DataSupport.findAll(RecFile.class);
        if (recFiles.size() != 0) {
            for (int i = 0; i < recFiles.size(); i++) {
                RecFile recFile = recFiles.get(i);
                indexes.add(recFile.getIndex());
            }
            currentIndex = Collections.max(indexes);
            Log.e("klt", "callback: "+currentIndex );
            nameView.setText(getString(R.string.defaultFileName) + " #" + (currentIndex + 1));
            editText.setText(getString(R.string.defaultFileName) + " #" + (currentIndex + 1));
        } else {
            nameView.setText(getString(R.string.defaultFileName) + " #" + (1));
            editText.setText(getString(R.string.defaultFileName) + " #" + (1));
            currentIndex = 1;
        }

    }

    /**
     * Implemented by whatever is assigned to completeClickListener.
     */
    public interface OnCompleteClickListener {
        void onCompleteClick();
    }

    /**
     * Deletes any PCM files still listed in preferences and resets the Save statics and local
     * flags, then unbinds if the service is still bound.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        clearPcmFiles();
        Save.recording = false;
        saving = false;
        paused = false;
        Save.count = 0;
        recording = false;
        if (serviceBound) {
            getContext().unbindService(serviceConnection);
        }
        waveLineView.e();
    }

    /**
     * Reads an underscore-separated path list from savePcmPath and deletes each file that exists;
     * "/a/1.pcm_/a/2.pcm" gives two files. An empty or unset preference does nothing, and the
     * preference itself is left unchanged.
     */
    public void clearPcmFiles() {
        String savePcmPath = (String) SharedPreferencesUtils.getValue(getContext(), "savePcmPath", "");
        if (TextUtils.isEmpty(savePcmPath)){
            return;
        }
        String[] paths = savePcmPath.split("_");
        for (int i = 0; i < paths.length; i++) {
            Log.e("klt","clearPcm: "+ paths[i]);
            File file = new File(paths[i]);
            if (!file.exists()) {
                // A missing file is skipped, so the files listed after it are still deleted.
                continue;
            }
            file.delete();
        }

    }


    /**
     * An inner class, so it reads and changes the fragment's recording state directly. An outgoing
     * call pauses at once. Any other action starts call-state listening, and that listener pauses
     * on ringing or off-hook.
     */
    public class PhoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //如果是去电（拨出）
            Log.e("klt", "onReceive" + intent.getAction());
            // Any action other than a new outgoing call is treated as a phone state change.
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {

                String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                if (recording) {
                    if (notificationVoice) {
                        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                        if (audioManager != null) {
                            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                            audioManager.getStreamVolume(AudioManager.STREAM_RING);
                            Log.d("SilentListenerService", "RINGING 取消静音");
                        }
                    }
                    recording = false;
                    paused = true;
                    Log.e("klt", "onPause=======:" + "+ 暂停操作 ");
                    recorderBinder.pauseRecording();
                    timer.cancel();
                }

                Log.e("klt", "call OUT:" + phoneNumber);

            } else {//如果是来电
                Log.e("klt", "call IN:");
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // The same listener instance is passed on every state broadcast, and onPause stops
                // it with LISTEN_NONE.
                tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }

        /**
         * Each pausing branch acts only while recording, so a later ringing or off-hook event does
         * nothing once the recording is paused.
         */
        PhoneStateListener phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                switch (state) {
                    // Idle only logs and does not resume recording.
                    case TelephonyManager.CALL_STATE_IDLE://空闲
                    {
                        Log.e("klt", "call OUT:" + "挂断");
                    }
                    break;

                    case TelephonyManager.CALL_STATE_RINGING: {//响铃
                        Log.e("klt", "call OUT:" + "响铃来电号码" + incomingNumber);
                        if (recording) {
                            if (notificationVoice) {
                                AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                                if (audioManager != null) {
                                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                                    audioManager.getStreamVolume(AudioManager.STREAM_RING);
                                    Log.d("SilentListenerService", "RINGING 取消静音");
                                }
                            }
                            recording = false;
                            paused = true;
                            Log.e("klt", "onPause=======:" + "+ 暂停操作 ");
                            recorderBinder.pauseRecording();
                            timer.cancel();
                        }
                        break;
                    }
                    case TelephonyManager.CALL_STATE_OFFHOOK: {//接听
                        Log.e("klt", "call OUT:" + "接听");
                        if (recording) {

                            if (notificationVoice) {
                                AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                                if (audioManager != null) {
                                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                                    audioManager.getStreamVolume(AudioManager.STREAM_RING);
                                    Log.d("SilentListenerService", "RINGING 取消静音");
                                }
                            }
                            recording = false;
                            paused = true;
                            Log.e("klt", "onPause=======:" + "+ 暂停操作 ");
                            recorderBinder.pauseRecording();
                            timer.cancel();
                        }
                        break;
                    }
                }
            }
        };
    }



}
