package com.torrofen.wavelibrary.draw;

import android.content.Context;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads 16-bit mono samples from an AudioRecord on its own thread, appends them to the current
 * PCM part and hands each batch to the listener on the main thread. Each Start after a Pause
 * writes the next part.
 */
public class WaveCanvas {
    public int baseLine;
    private final OnUpdateListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ArrayList<String> pcmList;
    private AudioRecord audioRecord;
    private Thread thread;
    private volatile boolean recording;
    private String partPath;

    public WaveCanvas(Context context, boolean isDay, OnUpdateListener listener) {
        this.listener = listener;
    }

    public void setPcmList(ArrayList<String> pcmList) {
        this.pcmList = pcmList;
    }

    /**
     * Starts reading into dir/defaultName + fileNumber + fileIndex + ".pcm"; date, callback,
     * isDayMode, width and customName are the caller's and not needed to record.
     */
    public void Start(AudioRecord audioRecord, int bufferSize, String defaultName, String dir, String date,
                      Handler.Callback callback, boolean isDayMode, int fileIndex, int fileNumber, int width,
                      String customName) {
        // Stops and releases any earlier recorder and thread first, so a second Start never leaves
        // two readers running.
        Stop();
        this.audioRecord = audioRecord;
        // For example, defaultName "rec", fileNumber 3 and fileIndex 2 give dir/rec32.pcm; the
        // numbers are joined with no separator.
        partPath = dir + "/" + defaultName + fileNumber + fileIndex + ".pcm";
        // bufferSize is in bytes, two per 16-bit sample, so 3200 bytes read 1600 samples. The
        // minimum of 1 keeps the buffer from being empty.
        final int samples = Math.max(bufferSize / 2, 1);
        final String path = partPath;
        // Set before the thread starts, so its loop cannot see false and end at once.
        recording = true;
        audioRecord.startRecording();
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(path, samples);
            }
        }, "WaveCanvas");
        thread.start();
    }

    private void record(String path, int samples) {
        short[] buffer = new short[samples];
        byte[] bytes = new byte[samples * 2];
        // Opened for append, so reusing a part path adds to that file rather than replacing it.
        try (FileOutputStream out = new FileOutputStream(path, true)) {
            while (recording) {
                int read = audioRecord.read(buffer, 0, samples);
                // Zero or a negative error code ends the loop, and that closes the part.
                if (read <= 0) {
                    break;
                }
                // A new list for each batch, because the posted runnable runs later, after buffer
                // has been refilled.
                final ArrayList<Short> batch = new ArrayList<>(read);
                for (int i = 0; i < read; i++) {
                    // Low byte first, as little-endian PCM. For example, 0x1234 is written as
                    // 0x34, 0x12.
                    bytes[i * 2] = (byte) buffer[i];
                    bytes[i * 2 + 1] = (byte) (buffer[i] >> 8);
                    batch.add(buffer[i]);
                }
                out.write(bytes, 0, read * 2);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUpdate(batch);
                    }
                });
            }
        } catch (IOException e) {
            Log.e("WaveCanvas", "cannot write " + path, e);
        }
    }

    /** Stops reading and closes the current part; the next Start begins a new one. */
    public void Pause() {
        recording = false;
        if (thread != null) {
            try {
                // Waits for the loop's last write and for the file to close before the recorder is
                // stopped or a new part starts.
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
        if (audioRecord != null) {
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }
        }
    }

    /** Ends recording and releases the AudioRecord. */
    public void Stop() {
        Pause();
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    /** Stops and removes the current part. */
    public void delete() {
        Stop();
        if (partPath != null) {
            new File(partPath).delete();
        }
    }

    public interface OnUpdateListener {
        void onUpdate(ArrayList<Short> pcm);
    }
}
