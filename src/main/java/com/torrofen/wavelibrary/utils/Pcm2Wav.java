/*
 * Builds a WAV file in two passes. The first sums the part lengths, and the second writes a
 * 44-byte header sized from that sum, then each part's bytes. The header always declares one
 * channel of 16-bit samples at the given rate, so the parts must hold that format. Write errors
 * are logged and can leave a partial file at wavPath.
 */
package com.torrofen.wavelibrary.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Joins 16-bit mono PCM parts, in order, into one WAV file; parts that don't exist are skipped.
 */
public class Pcm2Wav {

    public static void convert(List<String> pcmPaths, String wavPath, int sampleRate) {
        // A part that does not exist measures 0 bytes, so it adds nothing to the size in the
        // header.
        long[] sizes = new long[pcmPaths.size()];
        long dataSize = 0;
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = new File(pcmPaths.get(i)).length();
            dataSize += sizes[i];
        }
        byte[] buffer = new byte[8192];
        try (OutputStream out = new FileOutputStream(wavPath)) {
            out.write(header(dataSize, sampleRate));
            for (int i = 0; i < sizes.length; i++) {
                File part = new File(pcmPaths.get(i));
                if (!part.isFile()) {
                    continue;
                }
                // Copies only the length measured for the header, in case a part is still growing.
                long left = sizes[i];
                try (InputStream in = new FileInputStream(part)) {
                    int read;
                    // The min keeps the cast to int in range. With 10000 bytes left, the reads are
                    // 8192 and then 1808. If a part has shrunk since it was measured, copying
                    // stops at end of file and the data comes out shorter than the header says.
                    while (left > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
                        out.write(buffer, 0, read);
                        left -= read;
                    }
                }
            }
        } catch (IOException e) {
            Log.e("Pcm2Wav", "cannot write " + wavPath, e);
        }
    }

    private static byte[] header(long dataSize, int sampleRate) {
        int channels = 1;
        int bitsPerSample = 16;
        // At 44100 Hz this is 44100 × 1 × 16 / 8 = 88200 bytes per second.
        long byteRate = (long) sampleRate * channels * bitsPerSample / 8;
        byte[] header = new byte[44];
        ascii(header, 0, "RIFF");
        // The RIFF size counts everything after these first 8 bytes: the other 36 header bytes
        // plus the data.
        le(header, 4, 36 + dataSize, 4);
        ascii(header, 8, "WAVE");
        ascii(header, 12, "fmt ");
        le(header, 16, 16, 4);
        // Format code 1 means uncompressed PCM.
        le(header, 20, 1, 2);
        le(header, 22, channels, 2);
        le(header, 24, sampleRate, 4);
        le(header, 28, byteRate, 4);
        // Block align is the number of bytes in one sample frame, 2 for 16-bit mono.
        le(header, 32, channels * bitsPerSample / 8, 2);
        le(header, 34, bitsPerSample, 2);
        ascii(header, 36, "data");
        le(header, 40, dataSize, 4);
        return header;
    }

    private static void ascii(byte[] target, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            target[offset + i] = (byte) text.charAt(i);
        }
    }

    /**
     * Writes the low byte first, as WAV needs. For example, 88200 (0x15888) over 4 bytes becomes
     * 0x88, 0x58, 0x01, 0x00. Any higher bytes beyond the requested count are dropped.
     */
    private static void le(byte[] target, int offset, long value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            target[offset + i] = (byte) (value >> (8 * i));
        }
    }
}
