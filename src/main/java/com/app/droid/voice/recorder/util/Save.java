/*
 * Static recording state that any code can read or change: whether recording is on, a count and
 * the current file.
 */
package com.app.droid.voice.recorder.util;

import com.app.droid.voice.recorder.bean.RecFile;

public class Save {
    public static boolean recording;
    public static int count;
    public static RecFile currentFile;
}
