/*
 * Runs the app's settings screen. The activity records a screen hit, loads its layout, swaps a
 * PrefsFragment into the content container and applies the app typeface to its views. The fragment
 * loads preferences from XML and keeps the font and alarm-string summaries in step with their
 * stored values. It opens a time picker seeded from the stored alarm time, and registers or
 * unregisters the scheduled alarm when the alarm toggle or the time changes. Choosing a different
 * font shows a confirmation dialog that, on OK, finishes the activity and ends the app's process.
 */
package com.raldebex.homework.setting;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentTransaction;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TimePicker;
import android.widget.Toast;

import com.raldebex.homework.R;
import com.raldebex.homework.alarm.SchedulerAlarm;
import com.raldebex.homework.shared.AnalyticsUtil;
import com.raldebex.homework.shared.HAToast;
import com.raldebex.homework.shared.L;
import com.raldebex.homework.shared.TypeFaceUtil;
import com.raldebex.homework.shared.UserAuth;
import com.raldebex.homework.shared.Util;
import com.raldebex.homework.signin.SignInActivity;

public class SettingsActivity extends AppCompatPreferenceActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsUtil analyticsUtil = new AnalyticsUtil(this);
        analyticsUtil.setScreen();
        setContentView(R.layout.activity_settings);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content, new PrefsFragment()).commit();
        TypeFaceUtil.setFont(this, getWindow().getDecorView());
    }

    @Override
    public void onClick(View v) {
        // Only the back button's id is handled; clicks from any other view fall through and do
        // nothing.
        switch (v.getId()) {
            case R.id.btn_diary_back:
                finish();
                break;
        }
    }

    public static class PrefsFragment extends PreferenceFragment implements TimePickerDialog.OnTimeSetListener {
        /**
         * Created in onCreate from the hosting activity and read later by the "my info" click
         * handler to choose between the info screen and sign-in.
         */
        UserAuth auth;
        /**
         * Hosting activity captured in onCreate, used as the context for the toast, the time
         * picker dialog and the preference write in onTimeSet.
         */
        private Context mCtx;
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mCtx=getActivity();
            auth = new UserAuth(mCtx);
            addPreferencesFromResource(R.xml.pref_raldebex);
            // Binding installs the shared summary listener and immediately pushes the current
            // stored value through it, so the summary is filled before the user changes anything.
            bindPreferenceSummaryToValue(findPreference("PREF_FONT_NAME"));
            bindPreferenceSummaryToValue(findPreference("PREF_ALARM_STRING"));
            final Preference pref_alarm_time_value = findPreference("PREF_ALARM_TIME_VALUE");
            pref_alarm_time_value.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    String alarmvalue = PreferenceManager.getDefaultSharedPreferences(pref_alarm_time_value.getContext()).getString(pref_alarm_time_value.getKey(), "");
                    // Expects the stored form written by onTimeSet, "<header> H:M": the header and
                    // all spaces are removed and the rest is split on the colon, e.g. header + "
                    // 9:5" becomes "9:5" and then hour 9, minute 5.
                    String[] time = alarmvalue.replace(pref_alarm_time_value.getContext().getString(R.string.pref_alarm_time_header), "").replace(" ", "").split(":");
                    int hour = Integer.parseInt(time[0]);
                    int minute = Integer.parseInt(time[1]);
                    showTimeDialog(hour, minute);
                    // Returning false reports the click as unhandled, so the preference's default
                    // click handling still runs after the dialog is shown.
                    return false;
                }
            });

            Preference my = findPreference("MY_INFO_LINK");
            my.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Logged-in users open their info screen; otherwise a login-required toast is
                    // shown and the sign-in screen is started instead.
                    if(auth.isLogin()){
                        Intent intent = new Intent(getActivity(), MyInfoActivity.class);
                        startActivity(intent);

                    }else{
                        HAToast haToast = new HAToast(mCtx);
                        haToast.makeShow(mCtx,getResources().getString(R.string.need_login_msg),Toast.LENGTH_SHORT);
                        Intent intent = new Intent(getActivity(), SignInActivity.class);
                        startActivity(intent);

                    }

                    return false;
                }
            });
            // This preference gets no summary listener, so its summary is set here once and
            // refreshed by onTimeSet after each pick.
            pref_alarm_time_value.setSummary(PreferenceManager.getDefaultSharedPreferences(pref_alarm_time_value.getContext()).getString(pref_alarm_time_value.getKey(), ""));
            Preference pref_alarm = findPreference("PREF_ALARM");
            pref_alarm.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The new value is turned into text and parsed, so only "true" (any case)
                    // enables the alarm. Returning true lets the new state be saved.
                    setAlarm(preference.getContext(), Boolean.parseBoolean(newValue.toString()));
                    return true;
                }
            });
        }

        private void setAlarm(Context context, Boolean set) {
            // Enabling always unregisters before registering, so enabling again or changing the
            // time starts from a cleared registration. Disabling only unregisters. Each branch
            // logs its own analytics action.
            if (set) {
                SchedulerAlarm calendarAlarm = new SchedulerAlarm();
                calendarAlarm.unregisterAlarm(context);
                SchedulerAlarm sAlarm = new SchedulerAlarm();
                sAlarm.registerAlarm(context);

                AnalyticsUtil analyticsUtil = new AnalyticsUtil(context);
                analyticsUtil.setEvent("알람설정", "등록함");
            } else {

                SchedulerAlarm calendarAlarm = new SchedulerAlarm();
                calendarAlarm.unregisterAlarm(context);
                AnalyticsUtil analyticsUtil = new AnalyticsUtil(context);
                analyticsUtil.setEvent("알람설정", "해제함");
            }
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            L.d("SETTING TIMEPICKER", "hourOfDay:" + hourOfDay + " minute:" + minute);
            Preference ptime = findPreference("PREF_ALARM_TIME_VALUE");
            // Minutes are not zero-padded, e.g. 7:03 is stored as header + " 7:3". The click
            // handler's split and parseInt read that back as hour 7, minute 3.
            String value = getString(R.string.pref_alarm_time_header) + " " + hourOfDay + ":" + minute;
            // The value is saved before setAlarm runs, and the summary is updated right away.
            // Picking a time re-registers the alarm even if the toggle was off.
            Util.setPref(mCtx, "DEFAULT", "PREF_ALARM_TIME_VALUE", value);
            ptime.setSummary(value);
            setAlarm(ptime.getContext(), true);

            AnalyticsUtil analyticsUtil = new AnalyticsUtil(ptime.getContext());
            analyticsUtil.setEvent("알람시간 변경", value);

        }

        private void showTimeDialog(int hour, int min) {
            TimePickerDialog timePickerDialog =
                    new TimePickerDialog(mCtx, this, hour, min, false);
            timePickerDialog.show();

        }

        /**
         * One static listener is shared by every bound preference. For list preferences it shows
         * the entry label matching the value, and a value not in the list gives a null summary.
         * Ringtone preferences show the tone title, or the silent text when the value is empty.
         * Any other preference shows the raw value.
         */
        private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                String stringValue = value.toString();
                if (preference instanceof ListPreference) {
                    ListPreference listPreference = (ListPreference) preference;
                    int index = listPreference.findIndexOfValue(stringValue);
                    preference.setSummary(
                            index >= 0
                                    ? listPreference.getEntries()[index]
                                    : null);

                    if (preference.getKey().equals("PREF_FONT_NAME")) {
                        // Inside a change callback getValue still returns the old selection, so
                        // the restart prompt appears only when the font really changes. The
                        // initial bind passes the stored value, which matches.
                        if (!listPreference.getValue().equals(value)) {
                            resetApplication(preference.getContext());
                        }
                        // The font analytics event is sent on every call, including the initial
                        // bind from bindPreferenceSummaryToValue.
                        AnalyticsUtil analyticsUtil = new AnalyticsUtil(preference.getContext());
                        analyticsUtil.setEvent("폰트 변경", "변경폰트-" + value.toString());
                    }
                } else if (preference instanceof RingtonePreference) {
                    if (TextUtils.isEmpty(stringValue)) {
                        preference.setSummary(R.string.pref_ringtone_silent);
                    } else {
                        Ringtone ringtone = RingtoneManager.getRingtone(
                                preference.getContext(), Uri.parse(stringValue));
                        if (ringtone == null) {
                            preference.setSummary(null);
                        } else {
                            String name = ringtone.getTitle(preference.getContext());
                            preference.setSummary(name);
                        }
                    }
                } else {
                    preference.setSummary(stringValue);
                }
                return true;
            }
        };

        private static void bindPreferenceSummaryToValue(Preference preference) {
            preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                    PreferenceManager
                            .getDefaultSharedPreferences(preference.getContext())
                            .getString(preference.getKey(), ""));
        }
    }


    /**
     * The context must be an Activity, because the OK handler casts it to finish it. Cancelling or
     * dismissing the dialog leaves the new font saved without any restart.
     */
    private static void resetApplication(final Context context) {

        new AlertDialog.Builder(context).setMessage(TypeFaceUtil.getSpannableString(context,context.getString(R.string.prompt_change_font)))
                .setPositiveButton(TypeFaceUtil.getSpannableString(context,context.getString(android.R.string.ok)), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Build.VERSION.SDK holds the API level as text, so it is parsed before
                        // the comparison with 8.
                        if (Integer.parseInt(Build.VERSION.SDK) < 8) {
                            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                            am.restartPackage(context.getPackageName());
                            ((Activity) context).finish();
                        } else {
                            ((Activity) context).moveTaskToBack(true);
                            ((Activity) context).finish();
                            // Sends the task to the background, finishes the activity, then kills
                            // the current process.
                            android.os.Process.killProcess(android.os.Process.myPid());
                            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                            am.restartPackage(context.getPackageName());
                        }
                    }
                }).show();
    }
}
