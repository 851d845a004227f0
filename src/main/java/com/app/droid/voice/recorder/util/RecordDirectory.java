/*
 * Fixes the recordings folder as ETRecord under the external storage root and creates it when
 * needed; sampleRate is a shared setting that any code can change.
 */
package com.app.droid.voice.recorder.util;

import android.os.Environment;

import java.io.File;

public class RecordDirectory {

    /**
     * Resolved once when the class loads, so the stored string stays the same afterwards.
     */
    public static final String recordPath = Environment.getExternalStorageDirectory().getPath() + "/ETRecord";
    public static int sampleRate = 16000;

    public static void createRecordDir() {
        // mkdirs is attempted whether or not storage reports mounted, and its result is not
        // checked.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(recordPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        } else {
            File file = new File(recordPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }
}
