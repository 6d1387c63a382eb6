/*
 * Turns incoming Firebase data messages into system notifications that open DiaryActivity.
 * onMessageReceived reads the payload fields. GET_PDIARY_COMMENT messages go to
 * sendPrivateNotification, which shows the payload's title and message; all others go to
 * sendNotification, which shows fixed app strings and passes the payload on as intent extras. Both
 * paths do nothing unless the PREF_PUSH_NOTI preference is on. Both also read the first diary
 * topic from DBManager to fill the intent, and both post under notification id 0, so each new
 * notification replaces the previous one.
 */
package com.raldebex.homework.shared;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.raldebex.homework.R;
import com.raldebex.homework.db.DBManager;
import com.raldebex.homework.entries.DiaryActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {

            Map<String, String> dataPack = remoteMessage.getData();

            String title = dataPack.get("title");
            String message = dataPack.get("message");
            String url = dataPack.get("url");
            String image = dataPack.get("image");
            String type = dataPack.get("type");
            String sound = dataPack.get("sound");
            String vibrate = dataPack.get("vibrate");

            if(TextUtils.equals(type, "GET_PDIARY_COMMENT")) {
                sendPrivateNotification(title, message, url, image, sound, vibrate, type);
            } else {
                sendNotification(title, message, url, image, sound, vibrate);
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
        }
    }


    /**
     * Create and show a private Notification containing the received FCM message.
     */
    private void sendPrivateNotification(String title, String message, String url, String img, String sound, String vibrate, String type) {

        // The preference is read from the DEFAULT file on every message, so switching it off
        // suppresses the next notification immediately.
        Boolean receivePush = Util.getPrefBoolean(getBaseContext(), "DEFAULT", "PREF_PUSH_NOTI");

        if(receivePush) {

            Intent intent = new Intent(this, DiaryActivity.class);
            // With CLEAR_TOP, any activities above an existing DiaryActivity in the task are
            // finished when the notification is opened.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The database is opened only for this one read and closed again before the intent is
            // filled.
            DBManager manager = new DBManager(this);
            manager.opeDB();
            String[] topicInfo = manager.getFirstDiaryTopic();
            manager.closeDB();

            // Index 1 is read as the topic id and index 0 as its title. parseLong throws
            // NumberFormatException if the id text is null or not a number. An empty title sets
            // has_entries to false.
            intent.putExtra("topicId", Long.parseLong(topicInfo[1]));
            intent.putExtra("diaryTitle", topicInfo[0]);
            if (TextUtils.isEmpty(topicInfo[0])) {
                intent.putExtra("has_entries", false);
            }
            else {
                intent.putExtra("has_entries", true);
            }

            // Request code 0 with FLAG_UPDATE_CURRENT makes both methods reuse one PendingIntent
            // for DiaryActivity and overwrite its extras with the newest ones. FLAG_ONE_SHOT lets
            // it fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.icon_push)
                    .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            // Sound and vibration are opt-in per message: only the exact text 1 turns each on, and
            // null or any other value leaves it off.
            if(TextUtils.equals(sound, "1"))
                notificationBuilder.setSound(defaultSoundUri);
            if(TextUtils.equals(vibrate, "1"))
                notificationBuilder.setVibrate(new long[]{0, 100, 100, 100});

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Id 0 is shared with sendNotification, so an earlier notification from this service
            // is replaced rather than stacked.
            notificationManager.notify(0, notificationBuilder.build());
        }

    }


    /**
     * Create and show a simple notification for the received FCM message.
     */
    private void sendNotification(String title, String message, String url, String img, String sound, String vibrate) {

        Boolean receivePush = Util.getPrefBoolean(getBaseContext(), "DEFAULT", "PREF_PUSH_NOTI");

        if(receivePush) {

            Intent intent = new Intent(this, DiaryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Unlike the private path, the payload's title, message, url and image travel as
            // extras, with pushed marking the launch. The visible text set below comes from app
            // strings instead.
            intent.putExtra("pushed", true);
            intent.putExtra("pushTit", title);
            intent.putExtra("pushMsg", message);
            intent.putExtra("pushUrl", url);
            intent.putExtra("pushImg", img);


            DBManager manager = new DBManager(this);
            manager.opeDB();
            String[] topicInfo = manager.getFirstDiaryTopic();
            manager.closeDB();

            intent.putExtra("topicId", Long.parseLong(topicInfo[1]));
            intent.putExtra("diaryTitle", topicInfo[0]);
            if (TextUtils.isEmpty(topicInfo[0])) {
                intent.putExtra("has_entries", false);
            }
            else {
                intent.putExtra("has_entries", true);
            }

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    .setContentTitle(getString(R.string.app_name) + " " + getString(R.string.push_title))
                    .setContentText(getString(R.string.push_messsage_guide))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            if(TextUtils.equals(sound, "1"))
                notificationBuilder.setSound(defaultSoundUri);
            if(TextUtils.equals(vibrate, "1"))
                notificationBuilder.setVibrate(new long[]{0, 100, 100, 100});

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Same id 0 as the private path, so this replaces whatever notification came before.
            notificationManager.notify(0, notificationBuilder.build());
        }

    }
}
