/*
 * Records microphone audio in parts and converts the finished parts into one WAV file. Binding
 * reads the file number and an optional custom name from the intent, shows the recording
 * notification through EzNoticeService and posts initAudio to the main handler. initAudio opens a
 * mono 16-bit AudioRecord, then creates a WaveCanvas or reuses the current one. It appends the new
 * part's PCM path to the "savePcmPath" preference and hands capture to the canvas, whose volume
 * samples go to every SwitchInformer callback. The binder then pauses, deletes, restarts or
 * completes the recording; completion splits the stored paths and converts them with Pcm2Wav.
 */
package com.app.droid.voice.recorder.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.app.droid.voice.R;
import com.app.droid.voice.recorder.bean.RecFile;
import com.app.droid.voice.recorder.fragment.IndexInformer;
import com.app.droid.voice.recorder.fragment.SwitchInformer;
import com.app.droid.voice.recorder.util.RecordDirectory;
import com.app.droid.voice.recorder.util.Save;
import com.app.droid.voice.recorder.util.SharedPreferencesUtils;
import com.torrofen.wavelibrary.draw.WaveCanvas;
import com.torrofen.wavelibrary.utils.Pcm2Wav;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EzRecorderService extends Service {
    /**
     * When true, initAudio continues the existing canvas instead of creating a new one; refreshed
     * from Save.recording on restart.
     */
    private boolean isDayMode;
    private Handler handler;
    private int bufferSize;
    private AudioRecord audioRecord;
    private WaveCanvas waveCanvas;
    private long startTime;
    private String dateString;
    /**
     * Part number appended to each PCM file name; reset to 0 by deleteRecording.
     */
    private int fileIndex;
    /**
     * File numbers of the recordings completed by this instance.
     */
    private List<Integer> recordedIndexes;
    /**
     * Stored under the "length_" preference on each setup and returned by getLength.
     */
    private int length;
    private String[] pcmParts;
    private String defaultFileNameOne;
    private String customName;
    private RecFile savedRecFile;
    /**
     * Part paths of the recording in progress. The same list object is handed to the canvas, and
     * it is cleared after each conversion and for each fresh canvas.
     */
    private  ArrayList<String> pcmList = new ArrayList<>();
    //生成总的文件名时需要的id
    private Integer fileNumber = 1;
    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        // Part index and current file are read from Save state at creation. A new service has no
        // canvas to continue, so it starts outside day mode and its first setup creates one;
        // restartRecording refreshes index and mode from Save.
        fileIndex = Save.count;
        isDayMode = false;
        savedRecFile = Save.currentFile;
        recordedIndexes = new ArrayList<>();
        IndexInformer informer = IndexInformer.getInstance();
        // The contains check keeps this instance from being listed twice; onDestroy removes it.
        if (!informer.listeners.contains(this)) {
            informer.listeners.add(this);
        }
    }

    private void postInit() {
        // handler runs on the main looper because onCreate runs there, so initAudio executes after
        // the current call, for example after onBind has returned its binder.
        handler.post(initRunnable);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The system calls onBind for the first binding with an equal intent and reuses that
        // binder afterwards, so this setup runs once per such binding. A missing index_max gives
        // 0.
        fileNumber = intent.getIntExtra("index_max", 0);
        customName = intent.getStringExtra("name");
        postInit();
        // from 0 selects the recording notification.
        startService(new Intent(this, EzNoticeService.class).putExtra("from", 0));
        Log.e("test", "onStart: "+fileNumber);
        return new MyBinder();
    }

    /**
     * Every method here assumes initAudio has already created waveCanvas.
     */
    public class MyBinder extends Binder{
        public final EzRecorderService service = EzRecorderService.this;
        public final void pauseRecording() {
            EzRecorderService.this.waveCanvas.Pause();
        }
        public final void deleteRecording() {
            // Part numbering for the next setup restarts at 0.
            EzRecorderService.this.fileIndex = 0;
            EzRecorderService.this.waveCanvas.delete();
        }
        public final void restartRecording() {
            EzRecorderService.this.fileIndex = Save.count;
            // With Save.recording true, the posted initAudio keeps the current canvas and starts a
            // new part on it.
            EzRecorderService.this.isDayMode = Save.recording;
            postInit();
        }
        public final void completeRecording(Context context) {
            String originalPath = (String) SharedPreferencesUtils.getValue(context, "savePcmPath", "");
            // initAudio joined the parts with "_": "p/R10.pcm_p/R11.pcm" splits into two paths. An
            // empty stored value yields one empty entry.
            pcmParts = originalPath.split("_");
            for (int i = 0; i < pcmParts.length; i++){
                pcmList.add(pcmParts[i]);
                Log.e("klt", "complete: "+pcmParts[i]);
            }
            waveCanvas.setPcmList(pcmList);
            String wavPath;
            // With no custom name the file is "<default name> #<fileNumber>.wav", so number 3 ends
            // in " #3.wav".
            if (TextUtils.isEmpty(customName)) {
                wavPath = RecordDirectory.recordPath + "/" + getString(R.string.defaultFileName) + " #" + String.valueOf(fileNumber) + ".wav";
            } else {
                wavPath = RecordDirectory.recordPath+"/"+customName+".wav";
            }
            recordedIndexes.add(fileNumber);
            // Incremented after the path is built, so the next recording in this service gets the
            // following number.
            fileNumber++;
            for (String pcmPath : pcmList){
                Log.e("klt", "complete: "+pcmPath);
            }
            Pcm2Wav.convert(pcmList,wavPath, RecordDirectory.sampleRate);
            // Cleared so the next recording starts with no parts.
            pcmList.clear();
        }
    }

    private void initAudio(Context context) {
        // The buffer is the platform minimum for this rate with mono 16-bit PCM.
        bufferSize = AudioRecord.getMinBufferSize(RecordDirectory.sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RecordDirectory.sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        Log.e("audio_init", "initAudio: "+audioRecord);
        RecordDirectory.createRecordDir();
        startTime = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy_HH:mm:ss");
        Date date = new Date(startTime);
        dateString = simpleDateFormat.format(date);
        Log.e("klt", "initAudio: + date====================== "+dateString);
        // A fresh canvas takes its theme from the "is_day" preference.
        if (!isDayMode) {
            waveCanvas = new WaveCanvas(EzRecorderService.this, (Boolean) SharedPreferencesUtils.getValue(EzRecorderService.this,
                    "is_day", false), new WaveCanvas.OnUpdateListener() {
                @Override
                public final void onUpdate(ArrayList<Short> pcm) {
                    for (SwitchInformer.OnRecorderCallback callback : SwitchInformer.getInstance().callbacks) {
                        callback.onVolumeSamples(pcm);
                    }
                }
            });
            pcmList.clear();
            waveCanvas.setPcmList(pcmList);
        } else {
            // Continuing needs an existing canvas; without one, the recorder just opened is
            // released and nothing starts.
            if (waveCanvas == null){

                Log.e("klt", "startAudio: waveCanvas == nullwaveCanvas == nullwaveCanvas == nullwaveCanvas == nullwaveCanvas == nullwaveCanvas == null" );
                audioRecord.release();
                return;
            }
        }
        // Half the stored view height: 290 with the default of 580.
        waveCanvas.baseLine = ((int) SharedPreferencesUtils.getValue(this, "sfv_height", 580)) / 2;
        defaultFileNameOne = getString(R.string.defaultFileName)+fileNumber;
        SharedPreferencesUtils.putValue(EzRecorderService.this,"length_",length);
        String savePcmPath = (String) SharedPreferencesUtils.getValue(EzRecorderService.this, "savePcmPath", "");
        String pcmPath;
        if (!TextUtils.isEmpty(savePcmPath)){
            // The new part is appended with "_" to the paths already stored, building the list
            // that completeRecording splits. With fileNumber 2 and fileIndex 0 the part is
            // "<recordPath>/<default name>20.pcm".
            pcmPath = savePcmPath +"_"+ RecordDirectory.recordPath + "/" + defaultFileNameOne + fileIndex + ".pcm";
        }else {
            pcmPath = RecordDirectory.recordPath + "/" + defaultFileNameOne + fileIndex + ".pcm";
        }
        Log.e("klttest", "startAudio: "+pcmPath);
        SharedPreferencesUtils.putValue(EzRecorderService.this,
                "savePcmPath", pcmPath);
        String customNameTemp = "";
        if (TextUtils.isEmpty(customName)) {
            customNameTemp = getString(R.string.defaultFileName) + " #" + fileNumber;
        } else {
            customNameTemp = customName;
        }

        // The canvas takes over recording with the part index, file number, view width (default
        // 540) and display name; its message callback consumes every message.
        waveCanvas.Start(audioRecord, bufferSize, getString(R.string.defaultFileName), RecordDirectory.recordPath, dateString,
                new Handler.Callback() {
                    public final boolean handleMessage(Message msg) {
                        return true;
                    }
                }, isDayMode, fileIndex, fileNumber, (Integer) SharedPreferencesUtils.getValue(EzRecorderService.this, "sfv_width", 540), customNameTemp);
    }

    Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            initAudio(EzRecorderService.this);
        }
    };

    public static int getLength(EzRecorderService ezRecorderService) {
        return ezRecorderService.length;
    }

        @Override
    public void onDestroy() {
        Log.e("klt-----onDestroy", "onDestroy: ====== stopRecorder");
            // Unregisters, stops the canvas if one exists and drops the reference.
            IndexInformer.getInstance().listeners.remove(this);
            if (waveCanvas !=null) {
                waveCanvas.Stop();
            }
            waveCanvas = null;

        super.onDestroy();
    }
}
