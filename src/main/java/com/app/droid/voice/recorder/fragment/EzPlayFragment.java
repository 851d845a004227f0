/*
 * Plays recorded audio files one at a time, with a seek bar, elapsed and total time labels,
 * previous and next buttons, and a wave view fed by a Visualizer on the player's audio session.
 * The RecFile rows are loaded through LitePal's DataSupport, reversed and shared with a
 * FileAdapter. The file to play comes from the public currentFile field, which must be set before
 * the view is created, because onViewCreated starts playback at once. togglePlayback,
 * restartPlayer and startPlayback share one MediaPlayer and the isPlaying, wasPaused and isStopped
 * flags; completion listeners release the player and null the field, so later calls build a new
 * one. A runnable on handler reposts itself to refresh the time and seek bar each second until
 * isStopped is set.
 */
package com.app.droid.voice.recorder.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.droid.voice.R;
import com.app.droid.voice.recorder.adapter.FileAdapter;
import com.app.droid.voice.recorder.bean.RecFile;
import com.app.droid.voice.recorder.util.SharedPreferencesUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import jaygoo.widget.wlv.WaveLineView;

import org.litepal.crud.DataSupport;

public class EzPlayFragment extends Fragment implements View.OnClickListener {

    private TextView currentTimeView;
    private TextView maxTimeView;
    private SeekBar seekBar;
    /**
     * The single player used by every playback path; completion listeners release it and set it to
     * null, and several catch blocks replace it with a new, unprepared instance.
     */
    MediaPlayer mediaPlayer;

    /**
     * Database rows in reversed order; the same list object is handed to fileAdapter, and the prev
     * and next buttons search it by id.
     */
    public List<RecFile> recFiles;
    public long playPosition;
    private TextView timeView;

    /**
     * File that startPlayback reads; it is assigned from outside before playback and again by the
     * prev and next buttons.
     */
    public RecFile currentFile;
    private String durationText;
    private ImageView prevButton, nextButton;
    private ImageView playButton;
    /**
     * Set true when playback starts or resumes, and false when a pause is detected or playback
     * completes; playNewFile uses it to choose between restarting the player and going through the
     * toggle.
     */
    private boolean isPlaying;
    private Visualizer visualizer;
    private WaveLineView waveLineView;//水波纹
    public OnListSizeChangeListener listSizeChangeListener;
    public FileAdapter fileAdapter;
    boolean audioFocusRequested = false;
    /**
     * True only between a pause and the next resume, so togglePlayback resumes the same player
     * instead of loading currentFile again.
     */
    boolean wasPaused = false;
    private AudioManager audioManager = null;
    /**
     * Once true, progressUpdater stops reposting itself; togglePlayback clears it, while
     * completion and onDestroy set it.
     */
    private boolean isStopped = false;
    private boolean isReady = false;
    private int stateCode = -1001;
    private View rootView;
    public CallBack callBack;
    public EzPlayFragment() {

    }

    /**
     * Handles no messages of its own; it only schedules progressUpdater through postDelayed on the
     * thread that created the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_play, container, false);
        recFiles = DataSupport.findAll(RecFile.class);
        maxTimeView = (TextView) rootView.findViewById(R.id.time_max);
        currentTimeView = (TextView) rootView.findViewById(R.id.time_current);
        rootView.findViewById(R.id.back).setOnClickListener(this);
        playButton = (ImageView) rootView.findViewById(R.id.iv_button);
        prevButton = (ImageView) rootView.findViewById(R.id.btn_pre);
        nextButton = (ImageView) rootView.findViewById(R.id.btn_next);
        timeView = (TextView) rootView.findViewById(R.id.time);
        seekBar = (SeekBar) rootView.findViewById(R.id.seekbar);
        waveLineView = (WaveLineView) rootView.findViewById(R.id.waveLineView);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        // The list returned by findAll is reversed in place, and the adapter is given this
        // fragment along with the list.
        if (recFiles != null) {
            Collections.reverse(recFiles);
            fileAdapter = new FileAdapter(getContext(), recFiles, EzPlayFragment.this);
        }
        int num = recFiles.size();//判断是否拥有录音数据
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);//音频管理器实例
        // The keep_play preference, true by default, decides whether audio focus is requested;
        // audioFocusRequested records this so that onDestroy abandons focus only when it was asked
        // for.
        if ((boolean) SharedPreferencesUtils.getValue(getContext(), "keep_play", true)) {//后台播放
            audioFocusRequested = true;//获取听焦点情况
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initSeekBarAndPlay();
    }

    /**
     * Chooses one of three paths from the player state. If the player reports it is playing, it
     * pauses. If wasPaused is set, it resumes the same player. Otherwise it attaches prepare and
     * completion listeners and loads currentFile through startPlayback. isStopped is cleared first
     * so the progress loop started on prepare keeps running.
     */
    private void togglePlayback() {
        isStopped = false;
        isPlaying = false;
        if (mediaPlayer!=null) {
           // isPlaying() throws on a player in an invalid state; the player is then swapped for a
           // new one, isPlaying stays false, and the code falls through to the resume or
           // fresh-start path.
           try{
               isPlaying = mediaPlayer.isPlaying();
           }catch (IllegalStateException e){
               mediaPlayer = null;
               mediaPlayer = new MediaPlayer();
           }
        }

        if (isPlaying) {
            mediaPlayer.pause();
            Log.e("klt", "onCompletion: + 暂停播放音乐 +   mediaPlayer.pause();");
            wasPaused = true;
            waveLineView.d();
            playButton.setImageResource(R.mipmap.play);
        } else {
            if (wasPaused) {
                if (mediaPlayer != null) {
                    isPlaying = true;
                    mediaPlayer.start();
                    waveLineView.c();
                    playButton.setImageResource(R.mipmap.pause);
                    Log.e("klt", "onCompletion: + 恢复播放音乐 +   mediaPlayer.start();" + wasPaused);
                    wasPaused = false;
                }
            } else {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                waveLineView.c();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // getDuration() is in milliseconds and the division is integer, so 125400
                        // ms gives 125 s and the label 02:05; the seek bar keeps full millisecond
                        // units.
                        int durationSeconds = Math.round(mediaPlayer.getDuration() / 1000);
                        durationText = String.format("%02d:%02d", durationSeconds / 60, durationSeconds % 60);
                        maxTimeView.setText(durationText);
                        timeView.setText(durationText);
                        seekBar.setMax(mediaPlayer.getDuration());
                        // The first progress tick comes one second after prepare; from then on
                        // progressUpdater reposts itself.
                        handler.postDelayed(progressUpdater, 1000);
                    }
                });

                // On completion the player is released and the field nulled, so the next toggle
                // takes the fresh-start path; the visualizer is also disabled and released, and
                // the adapter list is redrawn.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (mp != null) {
                            mp.release();
                            Log.e("klt", "onCompletion: + 播放完成 + mprelease");
                            waveLineView.d();
                            playButton.setImageResource(R.mipmap.play);
                            isStopped = true;
                            mediaPlayer = null;
                            currentTimeView.setText(durationText);
                            seekBar.setProgress(seekBar.getMax());
                            Toast.makeText(getContext(), R.string.complete, Toast.LENGTH_SHORT).show();
                            wasPaused = false;
                            isPlaying = false;
                            visualizer.setEnabled(false);
                            visualizer.release();
                            fileAdapter.notifyDataSetChanged();
                        }
                    }
                });

                startPlayback();
                wasPaused = false;
            }
        }
    }

    /**
     * Reposts itself before touching the player, so the one-second loop goes on even when reading
     * the position throws; only isStopped ends it. An IllegalStateException replaces the player
     * with a new one.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (!isStopped) {
                handler.postDelayed(this,1000);
                try {
                    // Uses the same seconds-to-mm:ss conversion as onPrepared: 61000 ms gives
                    // 01:01.
                    int currentPosition = Math.round(mediaPlayer.getCurrentPosition() / 1000);
                    String text = String.format("%02d:%02d", currentPosition / 60, currentPosition % 60);
                    currentTimeView.setText(text);
                    if (mediaPlayer != null) {
                        seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    mediaPlayer = null;
                    mediaPlayer = new MediaPlayer();
                }
            }
        }
    };
    /**
     * Used to switch files while audio plays. It stops and releases the current player, builds a
     * new one with the same completion handling, and loads currentFile. It does nothing if no
     * player exists. The first progress tick here comes after 300 ms instead of one second.
     */
    private void restartPlayer() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                int durationSeconds = Math.round(mediaPlayer.getDuration() / 1000);
                durationText = String.format("%02d:%02d", durationSeconds / 60, durationSeconds % 60);
                maxTimeView.setText(durationText);
                timeView.setText(durationText);
                seekBar.setMax(mediaPlayer.getDuration());
                handler.postDelayed(progressUpdater, 300);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != null) {
                    mp.release();
                    Log.e("onCompletion", "onCompletion: + 播放完成 + mprelease2222222");
                    mediaPlayer = null;
                    isStopped = true;
                    seekBar.setProgress(seekBar.getMax());
                    Toast.makeText(getContext(), R.string.complete, Toast.LENGTH_SHORT).show();
                    playButton.setImageResource(R.mipmap.play);
                    waveLineView.d();
                    wasPaused = false;
                    isPlaying = false;
                    visualizer.setEnabled(false);
                    visualizer.release();
                    fileAdapter.notifyDataSetChanged();
                }
            }
        });
        startPlayback();
        wasPaused = false;
    }
    /**
     * Requires currentFile and mediaPlayer to be set and listeners to be attached; prepare() is
     * synchronous, so onPrepared runs before start(). A file that can't be read starts nothing.
     */
    private void startPlayback() {//开始播放
        Log.e("klt", "newPlay play: " + currentFile.getName());
        isPlaying = true;
        playButton.setImageResource(R.mipmap.pause);
        waveLineView.c();
        try {
            // The descriptor is handed to the player, and the stream is closed only after
            // prepare() has read from it.
            FileInputStream fis = new FileInputStream(currentFile.getPath());
            mediaPlayer.setDataSource(fis.getFD());
            mediaPlayer.setLooping(false);
            mediaPlayer.prepare();
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing can play: the button and the wave go back to stopped.
            isPlaying = false;
            playButton.setImageResource(R.mipmap.play);
            waveLineView.d();
            return;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.e("klt", "play:IllegalStateExceptionIllegalStateException ");
        }
        int id = mediaPlayer.getAudioSessionId();
        // The Visualizer is bound to this player's audio session id, so it samples this playback.
        visualizer = new Visualizer(id);
        Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                // Takes the peak of the signed waveform bytes: a peak of -128 gives volume 0, and
                // a peak of 127 gives (127+128)/3 = 85.
                int max = bytes[0];
                for (int i = 1; i < bytes.length; i++) {
                    if (bytes[i] > max) {
                        max = bytes[i];
                    }
                }
                int volume = (max+128)/3;//获取的数据区间是-128到127
                waveLineView.setVolume(volume);
            }

            // With the capture flags set below, FFT data is not requested, so this callback is not
            // fed; it would compute the same peak-based volume.
            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                int max = bytes[0];
                for (int i = 1; i < bytes.length; i++) {
                    if (bytes[i] > max) {
                        max = bytes[i];
                    }
                }
                int volume = (max+128)/3;//获取的数据区间是-128到127
                waveLineView.setVolume(volume);
            }
        };
        // Captures at half the platform's maximum capture rate, with waveform on and FFT off.
        visualizer.setDataCaptureListener(captureListener, Visualizer.getMaxCaptureRate() / 2, true, false);
        visualizer.setEnabled(true);
        // start() runs only after prepare() has returned and the visualizer has been enabled.
        mediaPlayer.start();
        Log.e("klt", "play: " + mediaPlayer.isPlaying());
    }

    /**
     * Reloads all rows and reverses them, reusing the adapter when one exists; it resets the
     * adapter's selectedPosition and playPosition to the first item before redrawing.
     */
    public final void reloadFiles() {//重新加载文件
        recFiles = DataSupport.findAll(RecFile.class);
        Collections.reverse(recFiles);
        if (fileAdapter == null) {
            fileAdapter = new FileAdapter(getContext(), recFiles, this);
        }
        fileAdapter.recFiles = recFiles;
        fileAdapter.selectedPosition = 0;
        fileAdapter.playPosition = 0;
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * Only a transient loss acts: a playing player is paused and wasPaused is set, so the next tap
     * on play resumes it. Gains, permanent losses and duck requests are only logged. The local
     * isPlaying hides the field of the same name, which keeps its value.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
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
                    boolean isPlaying = false;
                    if (mediaPlayer != null) {
                        try {
                            isPlaying =mediaPlayer.isPlaying();
                        }catch (IllegalStateException e){
                            mediaPlayer = null;
                            mediaPlayer = new MediaPlayer();
                        }
                    }
                    if (isPlaying) {
                        mediaPlayer.pause();
                        Log.e("klt", "onCompletion: + 暂停播放音乐 +   mediaPlayer.pause();");
                        wasPaused = true;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.e("klt", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        waveLineView.a();
        fileAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        waveLineView.b();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * isStopped is set first so that a pending progressUpdater run does nothing. stop() can throw
     * on a player in the wrong state; the exception is caught so the visualizer and wave view are
     * still cleaned up.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isStopped = true;
        if (audioFocusRequested) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
        waveLineView.e();
    }

    /**
     * Seeks only when the user lets go of the thumb; progress is in milliseconds because max was
     * set from getDuration(). It then toggles playback, so this runs both on view creation and on
     * each tap of the play button.
     */
    public final void initSeekBarAndPlay() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null)
                    mediaPlayer.seekTo(seekBar.getProgress());
            }
        });
        togglePlayback();
    }

    public interface OnListSizeChangeListener {

    }

    @Override
    public void onClick(View v) {
        // num defaults to 0, so if currentFile is not found in the list, the search below leaves
        // the index at the first entry.
        int num = 0;
        switch (v.getId()) {
            case R.id.back:
                if (callBack != null) {
                    callBack.onBackClick();
                }
                break;
            case R.id.btn_pre:
                if (recFiles == null) {
                    recFiles = DataSupport.findAll(RecFile.class);
                }

                // Finds currentFile's index by id. btn_pre then takes the next index and wraps
                // around: with 3 files, index 2 goes to 0.
                for (int i = 0; i < recFiles.size(); i++) {
                    if (recFiles.get(i).getId() == currentFile.getId()) {
                        num = i;
                    }
                }
                num = num + 1;
                if (num > recFiles.size() - 1){  //到开头，循环
                    num = 0;

                }
                currentFile = recFiles.get(num);
                playNewFile();
                break;
            case R.id.btn_next:
                if (recFiles == null) {
                    recFiles = DataSupport.findAll(RecFile.class);
                }

                // btn_next takes the previous index and wraps the other way: index 0 goes to size
                // - 1, which is 2 for 3 files.
                for (int i = 0; i < recFiles.size(); i++) {
                    if (recFiles.get(i).getId() == currentFile.getId()) {
                        num = i;
                    }
                }
                num = num - 1;
                if (num < 0){  //到结尾，循环
                    num = recFiles.size() - 1;

                }
                currentFile = recFiles.get(num);
                playNewFile();
                break;
            case R.id.iv_button:
                initSeekBarAndPlay();
                break;
        }
    }

    /**
     * If audio is playing, an enabled visualizer is released and restartPlayer loads the new
     * currentFile. Otherwise playback goes through the toggle, which either resumes a paused
     * player or starts currentFile fresh.
     */
    private void playNewFile() {
        Log.e("klt", "newPlay: recFile= " + currentFile.getName());
        if (isPlaying) {
            if (visualizer != null) {
                if (visualizer.getEnabled()) {
                    visualizer.setEnabled(false);
                    visualizer.release();
                }
            }

            restartPlayer();

        } else {

            initSeekBarAndPlay();
        }
    }
    /**
     * Receives the back button tap; the tap is ignored while callBack is null.
     */
    public interface CallBack{
        void onBackClick();
    }
}
