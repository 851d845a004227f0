/*
 * Reports free space on the external storage root and opens store or web links. openMarket turns a
 * package id or a store URL into a market link aimed at the store package when it can, and both
 * openMarket and openUrl pass the final URL to startIntent, which sets it as the intent data and
 * launches it.
 */
package com.app.droid.voice.recorder.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

public class MMTool {

    public static long getAvailableStorage(){
        final String sysDiskDir = Environment.getExternalStorageDirectory().getPath();
        StatFs statFs = new StatFs(sysDiskDir);

        long blockSize = statFs.getBlockSize();
        long block = statFs.getAvailableBlocks();

        // blockSize is a long, so a large product such as 4096 × 3,000,000 = 12,288,000,000 bytes
        // does not wrap at int range.
        long total = blockSize * block;
        return total;
    }

    public static void openMarket(Context context, String id) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        String url = "https://play.google.com/store/apps/details?id=";
        // A full store URL is reduced to its id, so the https prefix plus com.example.app becomes
        // com.example.app; anything that still starts with http after that is another page and is
        // opened as it is.
        if(id.startsWith("http")){
            id = id.replace(url, "");
            if(id.startsWith("http")){
                startIntent(context, id, intent);
                return;
            }
        }

        try{
            // getApplicationEnabledSetting throws when the package is not installed; the catch
            // then keeps the https store URL and sets no target package.
            PackageManager packageManager = context.getPackageManager();
            int setting = packageManager.getApplicationEnabledSetting("com.android.vending");
            // Only in the default enabled state is the store app targeted with a market link.
            if(setting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT){
                url = "market://details?id=";
                intent.setPackage("com.android.vending");
            }
        }catch (Exception e){ e.printStackTrace(); }

        startIntent(context, url + id, intent);
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        startIntent(context, url, intent);
    }


    private static void startIntent(Context context, String url, Intent intent) {
        intent.setData(Uri.parse(url));
        try {
            // A non-Activity context has no task to start into, so FLAG_ACTIVITY_NEW_TASK is
            // added; any launch failure is shown as a toast of the exception message.
            if (context instanceof Activity) {
                context.startActivity(intent);
            } else {
                context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

}
