/*
 * Posts the reminder notification when the alarm preference is on, showing the stored reminder
 * text under the app name. Tapping it opens InitActivity with a fromAlarm extra.
 * CustomNotificationReceiver creates one of these for each alarm broadcast.
 */
package com.raldebex.homework.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.raldebex.homework.R;
import com.raldebex.homework.init.InitActivity;
import com.raldebex.homework.shared.Util;

public class CustomNotification{
	
    Context mCtx=null;
    /**
     * Serves as both the PendingIntent request code and the notification id, so each new reminder
     * replaces the previous one.
     */
    int DEFID=300;

    public CustomNotification(Context context){
        super();
        mCtx=context;
    }

    public void setCustomNoti() {

        Boolean isAlarm = Util.getPrefBoolean(mCtx, "DEFAULT", "PREF_ALARM"); //알람 설정 판단

        if(isAlarm){

            String title, content;
            title = mCtx.getString(R.string.app_name);
            content = Util.getPrefString(mCtx, "DEFAULT", "PREF_ALARM_STRING");

            Intent intent = new Intent(mCtx, InitActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("fromAlarm", "OK");

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // FLAG_ONE_SHOT lets the tap intent fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(mCtx, DEFID, intent, PendingIntent.FLAG_ONE_SHOT);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mCtx).setSmallIcon(R.drawable.icon_push).setContentTitle(title).setContentText(content).setAutoCancel(true).setContentIntent(pendingIntent);
            mBuilder.setSound(defaultSoundUri);
            // Waits 0 ms, then vibrates 100 ms, pauses 100 ms and vibrates 100 ms.
            mBuilder.setVibrate(new long[]{0, 100, 100, 100});
            Notification notification = mBuilder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE); //알림 매니저
            notificationManager.notify(DEFID, notification);

        }

    }


    public void releaseNotification(Context context, int id){

        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) context.getSystemService(ns);
        // Cancels id DEFID minus id, so passing 0 cancels 300, the notification that setCustomNoti
        // posts.
        nMgr.cancel(DEFID-id); //기본 알림창

    }

}
