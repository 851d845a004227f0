/*
 * Plays stored recordings, and pauses or resumes when the same recording is requested again. Each
 * start request carries an "id" that is looked up as a RecFile through LitePal. Comparing it with
 * the last handled id and with the playing and paused flags picks one of three actions: pause,
 * resume, or a fresh play of the file's path on a MediaPlayer with a Visualizer on its audio
 * session. A fresh play also starts EzNoticeService for the playback notification. Progress goes
 * from a Timer task through progressHandler to the static AnimeListener, which also gets start,
 * pause, resume, stop and completion events. Audio focus is requested when the "keep_play"
 * preference allows it, and a transient focus loss pauses playback.
 */
package com.app.droid.voice.recorder.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import androidx.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.app.droid.voice.R;
import com.app.droid.voice.recorder.bean.RecFile;
import com.app.droid.voice.recorder.util.SharedPreferencesUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.crud.DataSupport;

public class EzPlayerService extends Service {

    /**
     * Shared by start requests, the completion listener and the focus listener. It is set to null
     * after completion or a failed load, and replaced by a new instance when isPlaying throws.
     */
    MediaPlayer mediaPlayer;
    boolean playing;
    /**
     * Becomes true once focus is requested and is not reset, so onDestroy abandons focus.
     */
    boolean keepPlaying = false;
    /**
     * True while playback is paused by a repeat request or a transient focus loss. While it is
     * set, the timer task sends no progress messages.
     */
    boolean paused = false;
    Timer timer;
    Visualizer visualizer;
    private AudioManager audioManager = null;
    private RecFile recFile;
    boolean completed = false;
    /**
     * Id of the current request; -1 skips the database lookup and keeps the previous recFile.
     */
    long currentId = -1L;
    /**
     * Id handled by the previous request, compared with currentId to tell a repeat tap from a
     * different recording.
     */
    private long lastId = -1L;
    private int count = 0;
    private int index = 0;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }
    public class MyBinder extends Binder{

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("enterthis","onStartCommand");
        // A missing extra yields 0, not -1, so it still goes through the lookup below.
        currentId = intent.getLongExtra("id",0);
        if (currentId != -1L){
            recFile = DataSupport.find(RecFile.class, currentId);
        }

        Log.e("testid", "" + currentId);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The preference comes back as an Object. With no stored value it defaults to true, so
        // focus is requested unless the setting was turned off.
        if ((Boolean) SharedPreferencesUtils.getValue(this, "keep_play", true)){
            keepPlaying = true;
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        completed = false;
        playing = false;
        // isPlaying throws IllegalStateException on a player in an invalid state; that player is
        // swapped for a fresh one and treated as not playing.
        if (mediaPlayer != null){
           try {
               playing = mediaPlayer.isPlaying();
           }catch (IllegalStateException e){
               mediaPlayer = null;
               mediaPlayer = new MediaPlayer();
           }
        }
        // Example: a start with id 5 plays it, a second start with 5 pauses it, and a third
        // resumes it. A start with 7 falls through to the new-play branch. A pause notifies
        // onPause, then onStop.
        if (playing && lastId == currentId){
            mediaPlayer.pause();
            if (listener != null){
                listener.onPause(currentId);
                listener.onStop();
            }
            Log.e("klt", "onCompletion: + 暂停播放音乐 +   mediaPlayer.pause();"+"id="+currentId);
            paused = true;
        } else if (paused && lastId == currentId){
            //如果要播放的音乐是上一次暂停的音乐
            if (mediaPlayer != null){
                    playing = true;
                    mediaPlayer.start();
                    Log.e("klt", "onCompletion: + 恢复播放音乐 +   mediaPlayer.start();"+paused+"id="+currentId);
                    paused = false;
                if (listener != null){
                    listener.onResume(currentId);
                    listener.onStart();
                }
                Log.e("lastid", "id="+currentId + " lastid="+lastId);
                // Resuming schedules another progress task on the shared timer.
                startProgressTimer();
            }

        } else {
            //播放新的音乐
                Log.e("lastid", "id="+currentId + " lastid="+lastId);
            if (mediaPlayer != null){
                  // Reset clears the previous data source so setDataSource below is valid on a
                  // reused player; the visualizer bound to its session is released with it.
                  mediaPlayer.reset();
                  visualizer.release();
            }
            // Only a player that was null (first play or after completion) starts the progress
            // timer here; a reset player keeps the tasks already scheduled.
            if (mediaPlayer == null){
                mediaPlayer = new MediaPlayer();
                startProgressTimer();
            }
            if (listener != null){
                 new Handler().postDelayed(new Runnable() {
                     @Override
                     public void run() {
                     }
                 }, 2000);
                 // The listener hears onStart and then onNewPlay before the file is opened, so a
                 // failed load that follows is reported as onStop and onComplete.
                 listener.onStart();
                 listener.onNewPlay(currentId);
             }
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                }
            });
            // On natural end the player is released and the field cleared, and playing and paused
            // go false. The next start, whatever its id, therefore takes the new-play branch with
            // a fresh player. The listener gets onStop, then onComplete.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp != null) {
                        mp.release();
                        Log.e("klt", "onCompletion: + 播放完成 + mpreleaseid="+currentId);
                        completed = true;
                        mediaPlayer = null;
                        Toast.makeText(EzPlayerService.this, R.string.complete, Toast.LENGTH_SHORT).show();
                        paused = false;
                        playing = false;
                        visualizer.setEnabled(false);
                        visualizer.release();
                        if (mediaPlayer != null){
                            if (timer !=null){
                                timer.cancel();
                            }

                        }
                        if (listener != null){
                            listener.onStop();
                            listener.onComplete(currentId);
                        }
                    }
                }
            });

                Log.e("klt", "newPlay play: " + recFile.getName());
                playing = true;
                try {
                    // The player no longer needs the stream once setDataSource has taken its
                    // descriptor, so the stream is closed before prepare.
                    FileInputStream inputStream = new FileInputStream(recFile.getPath());
                    mediaPlayer.setDataSource(inputStream.getFD());
                    inputStream.close();
                    mediaPlayer.setLooping(false);
                    // prepare is synchronous, so start below can follow directly and the prepared
                    // listener has nothing to do.
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Nothing can play: the player is dropped as on completion, the failure shown
                    // and the listener told that playback ended.
                    mediaPlayer.release();
                    mediaPlayer = null;
                    paused = false;
                    Toast.makeText(this, R.string.fail_file_is_not_exists, Toast.LENGTH_SHORT).show();
                    if (listener != null){
                        listener.onStop();
                        listener.onComplete(currentId);
                    }
                    return START_NOT_STICKY;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    Log.e("klt", "play:IllegalStateExceptionIllegalStateException ");
                }
            // 创建Visualizer，该对象的捕获是从AudioEffect对象中获得的
                int audioSessionId = mediaPlayer.getAudioSessionId();

                // Bound to this player's audio session; it is released on completion or when the
                // player is reset for another file.
                visualizer = new Visualizer(audioSessionId);
                visualizer.setDataCaptureListener(
                        new Visualizer.OnDataCaptureListener() {
                            public void onWaveFormDataCapture(Visualizer visualizer,byte[] bytes, int samplingRate) {
                            }
                            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                            }
                        }, Visualizer.getMaxCaptureRate() / 2, true, false);
                visualizer.setEnabled(true);

                mediaPlayer.start();
                Log.e("klt", "play: " +mediaPlayer.isPlaying() );
                // from 1 selects the playback notification in EzNoticeService.
                startService(new Intent(this, EzNoticeService.class).putExtra("from", 1));

                paused = false;
            //保存最后的id值
        }
        // Set on every path except the failed load, which returns early, so a file that could not
        // open is not taken as the last played one.
        lastId = currentId;
        // Not sticky: a restart after the system killed the service would bring a null intent and
        // no player to resume.
        return START_NOT_STICKY;
    }

    /**
     * Only a transient loss changes state: it pauses a playing player and sets paused, so the next
     * start with the same id resumes. The listener is not told. Gain, permanent loss and duck only
     * log.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {


        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.e("klt", "AUDIOFOCUS_GAIN");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.e("klt", "AUDIOFOCUS_LOSS");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.e("klt", "AUDIOFOCUS_LOSS_TRANSIENT");
                    boolean tempPlaying = false;
                    if (mediaPlayer != null){
                        try {
                            tempPlaying = mediaPlayer.isPlaying();
                        }catch (IllegalStateException e){
                            mediaPlayer = null;
                            mediaPlayer = new MediaPlayer();
                        }
                    }
                    if (tempPlaying) {
                        mediaPlayer.pause();
                        Log.e("klt", "onCompletion: + 暂停播放音乐 +   mediaPlayer.pause();");
                        paused = true;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.e("klt", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        completed = true;
        if (keepPlaying) {
            audioManager.abandonAudioFocus(focusListener);
        }
        if (mediaPlayer != null) {
            try {
                // stop throws IllegalStateException in some player states; the catch still
                // releases the player.
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mediaPlayer.release();
            }
        }
        if (timer != null) {
            timer.cancel();
        }
        if (visualizer !=null) {
            visualizer.release();
            visualizer = null;
        }
    }
    /**
     * Callbacks for the playback screen. Events carry the recording id where one applies, and
     * onProgress gets position and duration in milliseconds from the MediaPlayer.
     */
    public interface  AnimeListener{
        void onStart();
        void onNewPlay(long id);
        void onProgress(int currentTime,int duration);
        void onResume(long id);
        void onPause(long id);
        void onStop();
        void onComplete(long id);

    }
    /**
     * Static, so a single listener is shared by every instance and outlives the service;
     * setAnimeListener replaces it.
     */
    public static AnimeListener listener = null;

    public void setAnimeListener(AnimeListener animeListener) {
        listener = animeListener;
    }

    /**
     * Built on the main thread, where services are created, so onProgress runs there although
     * messages come from the Timer thread. The message content is not read.
     */
    Handler progressHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (listener !=null && mediaPlayer != null) {
                listener.onProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            }
            super.handleMessage(msg);
        }
    };
    private void startProgressTimer(){
            // Duration in seconds parsed from an "HH:mm:ss" string: "00:01:30" gives 0 + 60 + 30 =
            // 90. recFile must be set before this runs.
            int totalTime = Integer.parseInt(recFile.getTime().substring(0,2)) * 3600
                    + Integer.parseInt(recFile.getTime().substring(3, 5)) * 60
                    + Integer.parseInt(recFile.getTime().substring(6, 8));
        // A zero length reports 0/0 progress once, to a listener if one is set, and schedules no
        // repeating task.
        if (totalTime == 0){
            if (listener != null) {
                listener.onProgress(0,0);
            }
            return;
        }
        // A single Timer is created lazily and reused by later calls.
        if (timer == null){
            timer = new Timer();
        }
        timerTask = new TimerTask() {

            @Override
            public void run() {
                if (!paused){
                Message message = new Message();
                message.what = 1;
                progressHandler.sendMessage(message);}
            }
        };
        Log.e("enter", "count="+count);
        if (totalTime != 0){

            // The second count is passed as the period in milliseconds, so a 90-second recording
            // gets a tick every 90 ms after a 100 ms delay.
            timer.schedule(timerTask, 100, totalTime);
        }
    }
    /**
     * Holds the task built by the latest startProgressTimer call.
     */
    private TimerTask timerTask = null;
}
