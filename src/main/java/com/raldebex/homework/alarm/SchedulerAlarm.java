/*
 * Schedules a daily repeating wall-clock alarm that broadcasts to CustomNotificationReceiver at
 * the time of day saved in preferences. checkRegisteredAlarm, registerAlarm and unregisterAlarm
 * all build the same PendingIntent, with this receiver and request code 881, and that is how the
 * system matches them to one alarm. registerAlarm cancels the old alarm first, then schedules from
 * the next trigger time given by getTriggerTime.
 */
package com.raldebex.homework.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.raldebex.homework.R;
import com.raldebex.homework.shared.L;
import com.raldebex.homework.shared.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SchedulerAlarm {

    static String TAG = "SchedulerAlarm";
    /**
     * Request code shared by the check, register and unregister calls; changing it in only one
     * place would break the matching.
     */
    static int ALARM_SET_CODE = 881;

    /**
     * =================================알람 설정 시간==========================================
     */
    final long INTERVAL_1DAY = AlarmManager.INTERVAL_DAY;
    final long INTERVAL_HALF_DAY = AlarmManager.INTERVAL_HALF_DAY;
    final long INTERVAL_1HOUR = AlarmManager.INTERVAL_HOUR;

    /**
     * =================================== 알람 등록 여부 체크 ========================================
     */

    public static boolean checkRegisteredAlarm(Context context) {
        Intent intent = new Intent(context, CustomNotificationReceiver.class);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists. Because
        // unregisterAlarm cancels the PendingIntent itself, this returns false after it.
        PendingIntent sender = PendingIntent.getBroadcast(context, ALARM_SET_CODE, intent, PendingIntent.FLAG_NO_CREATE);
        if (sender != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * =================================== 알람 등록 ================================================
     */
    public static void registerAlarm(Context context) {

        unregisterAlarm(context);

        final long INTERVAL = AlarmManager.INTERVAL_DAY;
        Log.e(TAG, "registerAlarm");
        Intent intent = new Intent(context, CustomNotificationReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, ALARM_SET_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager manager;

        manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // From M on, only setRepeating is used. From KitKat through Lollipop both calls are made
        // with the same PendingIntent, so the second replaces the first. Below KitKat no alarm is
        // set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager.setRepeating(AlarmManager.RTC, getTriggerTime(context), INTERVAL, sender);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            manager.setInexactRepeating(AlarmManager.RTC, getTriggerTime(context), INTERVAL, sender);
            manager.setRepeating(AlarmManager.RTC, getTriggerTime(context), INTERVAL, sender);
        }

    }

    /***
     * ================================== 알람 해제 ================================================
     */
    public static void unregisterAlarm(Context context) {
        Log.e(TAG, "unregisterAlarm");
        Intent intent = new Intent(context, CustomNotificationReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, ALARM_SET_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(sender);
        // Canceling the PendingIntent as well as the alarm is what lets checkRegisteredAlarm
        // report false afterwards.
        sender.cancel();
    }


    /***
     * ================================== 알람 시작 타임 ================================================
     */
    private static long getTriggerTime(Context context) {
        // Only the letters are date fields, so formatting and parsing today yields midnight at the
        // start of today.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd 00:00:01");
        String alarmValue = Util.getPrefString(context, "DEFAULT", "PREF_ALARM_TIME_VALUE");
        // Strips the header text and spaces, then splits on the colon. A value ending in 07:30
        // gives 7 × 3,600,000 + 30 × 60,000 = 27,000,000 ms after midnight.
        String[] time = alarmValue.replace(context.getString(R.string.pref_alarm_time_header), "").replace(" ","").split(":");
        long ts = 0;
        try {
            Date date = df.parse(df.format(new Date()));
            // A stored time that does not parse leaves the start of today, not the epoch.
            ts = date.getTime();
            long timemillis = 0;
            timemillis += Long.parseLong(time[0]) * 60 * 60 * 1000;
            timemillis += Long.parseLong(time[1]) * 60 * 1000;
            ts = date.getTime() + timemillis;
        } catch (Exception ex) {
            L.d(TAG, "시간변환 에러:" + ex.getStackTrace().toString());
        }

        // A time already past today moves to tomorrow: at 09:00, a 07:30 setting fires at 07:30
        // the next day.
        if (ts < (new Date()).getTime()) ts = ts + AlarmManager.INTERVAL_DAY;

        // 알람날짜지정
        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyyMMdd HH:mm");
        Date nowDate = new Date(ts);
        String tempDate = sdFormat.format(nowDate);
        L.d("알람 시간", ts + ":" + tempDate);

        return ts;
    }

}
