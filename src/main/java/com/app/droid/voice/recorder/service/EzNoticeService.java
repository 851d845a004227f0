/*
 * Posts one of two custom-layout notifications, chosen by the integer extra "from" on each start
 * request. A value of 0 builds the recording notification under id 101. Any other value, including
 * a missing extra (read as -1), builds the playback notification under id 102. In each
 * notification the root view opens appMainActivity with a matching "fragment" extra, and the image
 * view sends a broadcast that carries a state flag taken from two fields set in onCreate.
 */
package com.app.droid.voice.recorder.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Binder;
import android.os.IBinder;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.app.droid.voice.R;
import com.app.droid.voice.recorder.appMainActivity;

public class EzNoticeService extends Service {

    /**
     * Sent as the "isplaying" extra of the playback control broadcast; set true in onCreate and
     * not reassigned in this class.
     */
    private boolean isPlaying;
    /**
     * Sent as the "isrecording" extra of the recording control broadcast; set true in onCreate.
     */
    private  boolean isRecording;
    /**
     * Layout of the recording notification, rebuilt on every from-0 start before its click targets
     * are wired.
     */
    private  RemoteViews recordRemoteViews;
    private  RemoteViews playRemoteViews;
    private Notification notification;
    private NotificationManager notificationManager;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder with no methods, so binding only keeps the service alive for
        // the client.
        return new NoticeBinder();
    }

    public class NoticeBinder extends Binder {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("klt", "showNotice:onCreateonCreateonCreateonCreate" );
        isPlaying = true;
        isRecording = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent posts nothing and falls through to the default return.
        if (intent !=null){
            int from = intent.getIntExtra("from", -1);
            Log.e("klt", "onStartCommand: "+from );
            if (from == 0){
                Log.e("klt", "showNotice: showNoticeshowNoticeshowNoticeshowNotice" );
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                builder.setDefaults(Notification.DEFAULT_LIGHTS)
                        .setSmallIcon(R.mipmap.title_icon);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                builder.setLargeIcon(bitmap);
                recordRemoteViews = new RemoteViews(getPackageName(), R.layout.layout_notifycation_record);
                builder.setContent(recordRemoteViews);
                Intent activityIntent = new Intent(this, appMainActivity.class);
                activityIntent.putExtra("fragment",0);
                // Request code 0 here and 1 for playback keep apart the two pending activity
                // intents, so FLAG_UPDATE_CURRENT on one does not replace the other's extras.
                PendingIntent activityPI = PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                Intent controlIntent = new Intent("action.record")
                        .putExtra("isrecording",isRecording);
                // Request code 101 is shared with the playback control intent, but the actions
                // differ, so the two broadcasts are separate PendingIntents and
                // FLAG_UPDATE_CURRENT refreshes only the extra of the matching one.
                PendingIntent controlPI = PendingIntent.getBroadcast(this,101,controlIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT );
                recordRemoteViews.setOnClickPendingIntent(R.id.image,controlPI);
                recordRemoteViews.setOnClickPendingIntent(R.id.rv_root,activityPI);
                // Accent colour, lights and large icon are set only for the recording
                // notification.
                builder.setColor(Color.parseColor("#EAA935"));
                notification = builder.build();
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // The fixed id 101 makes each new recording start replace the previous recording
                // notification instead of adding another.
                notificationManager.notify(101, notification);
            } else {
                Log.e("klt", "showNotice: showNoticeshowNoticeshowNoticeshowNotice" );
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                builder.setSmallIcon(R.mipmap.ic_launcher);
                playRemoteViews = new RemoteViews(getPackageName(), R.layout.layout_notifycation_play);
                builder.setContent(playRemoteViews);
                Intent activityIntent = new Intent(this, appMainActivity.class);
                activityIntent.putExtra("fragment",1);

                PendingIntent activityPI = PendingIntent.getActivity(this, 1, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                Intent controlIntent = new Intent("action.control")
                        .putExtra("isplaying",isPlaying);
                PendingIntent controlPI = PendingIntent.getBroadcast(this,101,controlIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT );
                playRemoteViews.setOnClickPendingIntent(R.id.image,controlPI);
                playRemoteViews.setOnClickPendingIntent(R.id.rv_root,activityPI);
                notification = builder.build();
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Id 102 differs from the recording id, so both notifications can be shown
                // together; repeated playback starts replace this one.
                notificationManager.notify(102, notification);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
