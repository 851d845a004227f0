/*
 * Builds a view intent for a URL that goes through the com.facebook.katana app when that app is
 * installed and enabled, and opens a mailto compose screen that falls back to a toast.
 */
package com.app.droid.voice.recorder.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.app.droid.voice.R;

public class LLsayShare {

    public static Intent getFacebookIntent(PackageManager pm,String url) {
        String FACEBOOK_URL = url;
        Uri uri = Uri.parse(FACEBOOK_URL);
        try
        {
            // NameNotFoundException means the package is absent; it is swallowed so that the plain
            // web URL is used.
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            if(applicationInfo.enabled){
                FACEBOOK_URL = "fb://facewebmodal/f?href=" + url;
                uri = Uri.parse(FACEBOOK_URL);
            }
        }
        catch (PackageManager.NameNotFoundException ignored) {}
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    public static void sendEmail(String email,Context context)
    {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"+email));
        try
        {
            context.startActivity(intent);
        }
        catch(Exception e)
        {
            // Any failure to start the intent, such as no app handling mailto, shows the
            // setting_no_email string instead of crashing.
            Toast.makeText(context, context.getResources().getString(R.string.setting_no_email), Toast.LENGTH_SHORT).show();
        }
    }
}
