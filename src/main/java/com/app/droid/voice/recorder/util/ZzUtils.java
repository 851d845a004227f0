/*
 * Opens this app's own store listing. It prefers a market link handled by the store package and
 * falls back to the https listing URL, and startViewIntent launches the result and reports
 * failures as a toast.
 */
package com.app.droid.voice.recorder.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

public class ZzUtils {
    public static boolean reviewEnabled;
    public static boolean ratingEnabled;
    public static void openStoreListing(Context context) {
        String id = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);

        String url = "https://play.google.com/store/apps/details?id=";
        // A value that begins with http has the https listing prefix removed; anything that still
        // starts with http is opened directly as a web link.
        if(id.startsWith("http")){
            id = id.replace(url, "");
            if(id.startsWith("http")){
                startViewIntent(context, id, intent);
                return;
            }
        }

        try{
            // If the store package is missing, the lookup throws and the catch keeps the https URL
            // with no target package.
            PackageManager packageManager = context.getPackageManager();
            int setting = packageManager.getApplicationEnabledSetting("com.android.vending");
            // The default and explicitly enabled states both send the link to the store app.
            if (setting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                    || setting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                url = "market://details?id=";
                intent.setPackage("com.android.vending");
            }
        }catch (Exception e){ e.printStackTrace(); }

        startViewIntent(context, url + id, intent);
    }

    private static void startViewIntent(Context context, String url, Intent intent) {
        intent.setData(Uri.parse(url));
        try {
            // Contexts other than an Activity need FLAG_ACTIVITY_NEW_TASK to start an activity;
            // errors become a toast of the exception message instead of propagating.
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
