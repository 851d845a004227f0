/*
 * Measures a file or a whole directory tree in bytes and returns the size in megabytes, rounded to
 * two decimals. getFileSize chooses the file or the directory path, getDirectoryLength recurses
 * into subdirectories and adds up getFileLength for each file, and formatFileSize converts the
 * byte total.
 */
package com.app.droid.voice.recorder.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileSizeUtil {
    public static double getFileSize(String path){
        long blockSize=0;
        File file=new File(path);
        // Any exception while measuring leaves blockSize at 0, so the caller gets 0.0 rather than
        // a partial total.
        try {
            if (file.isDirectory()){
                blockSize = getDirectoryLength(file);//文件夹时
            }else{
                blockSize = getFileLength(file);//单个文件时
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
        }
        return formatFileSize(blockSize);
    }
    private static long getFileLength(File temp) throws IOException {
        long size = 0;
        if (temp.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(temp);
            // available() on a freshly opened stream gives the bytes left to read, and that is
            // used as the file length.
            size = fis.available();
            fis.close();
        } else {
            temp.createNewFile();
            Log.e("获取文件大小", "文件不存在!");
        }
        return size;
    }
    private static long getDirectoryLength(File dir)throws IOException{
        long size = 0;
        File[] files = dir.listFiles();
        // If listFiles returns null, the resulting exception reaches getFileSize's catch and the
        // size becomes 0.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                size += getDirectoryLength(files[i]);

            } else {
                size += getFileLength(files[i]);

            }
        }
        return size;
    }

    private static double formatFileSize(long bytes) {
        double fileSize;
        try{
            // size in megabytes, scaled by 100 for two-decimal rounding
            double scaled = (bytes / ((double)1024*(double)1024))*100;
            // Example: 1,000,000 bytes is 0.9537 MB, which scales to 95.37, rounds to 95 and
            // divides back to 0.95.
            fileSize= Math.round(scaled);
            fileSize=fileSize/100;
            Log.e("klt","formatFileSize: " + fileSize);
            fileSize= Math.round(scaled);
            fileSize=fileSize/100;
        } catch(Exception e) {
            e.printStackTrace();
            return 0;
        }
        return fileSize;
    }
}
