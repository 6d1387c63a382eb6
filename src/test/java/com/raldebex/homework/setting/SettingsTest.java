/*
 * Tests of the settings screen opened from the diary home. They cover the shown defaults, the font
 * change prompt, a daily reminder scheduled and cancelled through AlarmManager, the reminder text
 * and the push switch. A new settings instance must show every choice, and the my-info row must
 * send signed-out users to sign-in. clickPreference is public and static so MyInfoTest can reach
 * the profile screen the same way a tap would.
 */
package com.raldebex.homework.setting;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.raldebex.homework.AppTest;
import com.raldebex.homework.R;
import com.raldebex.homework.signin.SignInActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

    @Before
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    /** Clicks the settings row of the preference, as a tap on it would. */
    public static void clickPreference(SettingsActivity settings, String key) {
        // The preferences live in a PreferenceFragment placed in R.id.content, and its ListView
        // has the standard android.R.id.list id.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        Preference preference = fragment.findPreference(key);
        for (int i = 0; i < list.getCount(); i++) {
            // A row is matched by identity of the adapter item with the Preference object, not by
            // key or title.
            if (list.getItemAtPosition(i) == preference) {
                // Child i is used as the row view, which matches position i while the list shows
                // from its first row.
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                // Idling the main looper runs work posted by the click, such as showing a dialog
                // or starting an activity.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // When no row holds the preference, the test fails with the key in the message.
        throw new AssertionError("no row " + key);
    }

    private AlarmManager alarms() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void settingsKeepEveryValueAndScheduleTheReminder() {
        newUserDiaryHome().findViewById(R.id.btn_settings).performClick();
        SettingsActivity settings = openNext(SettingsActivity.class);
        String shown = visibleText(settings.getWindow().getDecorView());
        // Defaults: the "Dabanzi" font, alarm time 21:0 with an unpadded minute, and the default
        // reminder text.
        assertTrue(shown, shown.contains("Dabanzi") && shown.contains("Alarm time 21:0")
                && shown.contains("Time to write your diary!"));

        // another font asks for a restart
        clickPreference(settings, "PREF_FONT_NAME");
        ListView fonts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Choosing list item 1 picks a font other than the current one.
        fonts.performItemClick(fonts.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(settings.getString(R.string.prompt_change_font)));

        clickPreference(settings, "PREF_ALARM");
        // Switching the alarm on must schedule a reminder right away.
        assertNotNull(shadowOf(alarms()).getNextScheduledAlarm());

        // the picker opens at the saved time; the choice is saved and the reminder moves to it
        clickPreference(settings, "PREF_ALARM_TIME_VALUE");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker opens at the saved hour, 21.
        assertEquals(21, shadowOf(picker).getHourOfDay());
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // 7:05 is saved and shown as "7:5", hour and minute without padding.
        assertEquals("7:5", at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
        // The reminder repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        clickPreference(settings, "PREF_ALARM_STRING");
        Dialog text = ShadowDialog.getLatestDialog();
        ((EditText) text.findViewById(android.R.id.edit)).setText("Write now");
        ((AlertDialog) text).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Push starts on, so this click turns it off, as checked below.
        clickPreference(settings, "PREF_PUSH_NOTI");

        // a second visit shows what was chosen
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shown = visibleText(settings.getWindow().getDecorView());
        // Font item 1 is shown by name as "SD Misaeng".
        assertTrue(shown, shown.contains("SD Misaeng") && shown.contains("Alarm time 7:5") && shown.contains("Write now"));
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content);
        assertTrue(((SwitchPreference) fragment.findPreference("PREF_ALARM")).isChecked());
        assertFalse(((SwitchPreference) fragment.findPreference("PREF_PUSH_NOTI")).isChecked());

        clickPreference(settings, "PREF_ALARM");
        // Switching the alarm off cancels the scheduled reminder.
        assertNull(shadowOf(alarms()).getNextScheduledAlarm());
        // The lookup defaults to true, so reading false proves the off state was written to the
        // default preferences.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("PREF_ALARM", true));
    }

    @Test
    public void myInfoNeedsSignIn() {
        // The test starts signed out, so the row must refuse to open the profile.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        clickPreference(settings, "MY_INFO_LINK");
        assertEquals(settings.getString(R.string.need_login_msg), latestToastText().trim());
        assertEquals(SignInActivity.class.getName(), nextStarted().getComponent().getClassName());

        // After sign-in the same settings instance, clicked again, now opens the profile.
        FirebaseAuth.getInstance().signIn("Settings", "myInfoNeedsSignIn@example.com", "password");
        clickPreference(settings, "MY_INFO_LINK");
        assertEquals(MyInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
