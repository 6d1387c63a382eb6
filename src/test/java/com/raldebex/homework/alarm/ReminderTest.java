/*
 * Checks the daily reminder through Robolectric's AlarmManager and NotificationManager shadows.
 * Each test runs a first start, sets PREF_ALARM, registers the alarm and then fires the scheduled
 * PendingIntent by hand. With the switch on, a notification with the app name and the saved
 * default text appears, and tapping it opens InitActivity and then DiaryActivity. With the switch
 * off nothing is posted, yet the alarm stays registered until unregisterAlarm removes it.
 */
package com.raldebex.homework.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.raldebex.homework.AppTest;
import com.raldebex.homework.R;
import com.raldebex.homework.entries.DiaryActivity;
import com.raldebex.homework.init.InitActivity;
import com.raldebex.homework.shared.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest extends AppTest {

    private AlarmManager alarms() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** First start (the reminder's default time and text), then the reminder registered as the alarm switch does. */
    private void registerAfterFirstRun(boolean alarmOn) {
        // The first start saves the reminder's default text; nextStarted drains the activity it
        // launches, so later openNext calls see only what the notification starts.
        Robolectric.buildActivity(InitActivity.class).setup();
        nextStarted();
        Util.setPref(app(), "DEFAULT", "PREF_ALARM", alarmOn);
        SchedulerAlarm.registerAlarm(app());
    }

    @Test
    public void reminderPostsSavedTextAndOpensTheApp() throws Exception {
        registerAfterFirstRun(true);
        // Sending the PendingIntent is how the alarm fires here; idle runs the main-looper work it
        // posts.
        shadowOf(alarms()).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        // getNotification looks notifications up by id, so the reminder must post under 300.
        Notification note = shadowOf(notifications()).getNotification(300);
        assertEquals(app().getString(R.string.app_name), note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app().getString(R.string.pref_default_alarm_string), note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        note.contentIntent.send();
        openNext(InitActivity.class);
        openNext(DiaryActivity.class);
    }

    @Test
    public void alarmOffPostsNothingAndCheckFollowsRegistration() throws Exception {
        registerAfterFirstRun(false);
        // Registration does not depend on the switch: the alarm is scheduled even while it is off.
        assertTrue(SchedulerAlarm.checkRegisteredAlarm(app()));
        shadowOf(alarms()).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());

        SchedulerAlarm.unregisterAlarm(app());
        assertFalse(SchedulerAlarm.checkRegisteredAlarm(app()));
        assertNull(shadowOf(alarms()).getNextScheduledAlarm());
    }
}
