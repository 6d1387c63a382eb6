/*
 * Static helpers around SharedPreferences and device details. Every typed preference getter and
 * setPref overload picks its store the same way, the app's default preferences when the file key
 * equals DEFAULT_KEY and otherwise a private file named by that key, then reads with a fixed
 * fallback or writes and commits one value. The nested PREF_ classes hold file and key names that
 * callers pass in, such as the USERAUTH file that UserAuth uses. The push token pair keeps its own
 * hard-coded file, and the remaining methods read the locale, ANDROID_ID and the package version.
 */
package com.raldebex.homework.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Locale;

public class Util {

    /**
     * File key that routes a call to PreferenceManager's default preferences instead of a named
     * file.
     */
    public static final String DEFAULT_KEY = "DEFAULT";

    public static final class PREF_USERAUTH {
        public static String FILE_KEY = "USERAUTH";
        public static String KEY_LOCALINFO = "LOCALINFO";
        public static String KEY_USERNAME = "USERNAME";
        public static String KEY_FIREBASEUID = "FIREBASEUID";
        public static String KEY_USERPHOTO = "";
    }

    /*
    * 배너를 위한 AD 정보 저장
    */
    public static final class PREF_BANNER {
        public static String FILE_KEY = "BANNERINFO_";
    }

    /*
    * 프리미엄 사용자 정보 저장
    */
    public static final class PREF_PREMIUM {
        public static String FILE_KEY = "PREMIUMINFO_";
    }

    /*
    * 기본언어를 얻음
    * */
    public static String getDeviceLang() {
        // Language code of the default Locale, for example "ko" for Korean, read at call time so a
        // locale change shows on the next call.
        String lang = Locale.getDefault().getLanguage();
        return lang;
    }

    public static String getPrefString(Context ctx, String FILE_KEY, String key) {
        SharedPreferences prefs;
        if (TextUtils.equals(FILE_KEY, DEFAULT_KEY)) {
            prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        } else {
            prefs = ctx.getSharedPreferences(FILE_KEY, Context.MODE_PRIVATE);
        }
        // A missing key reads as "", so callers cannot tell an unset value from a stored empty
        // string.
        String rk = prefs.getString(key, "");
        if (rk.isEmpty()) {
            rk = "";
        }
        return rk;
    }

    public static int getPrefInt(Context ctx, String FILE_KEY, String key) {
        SharedPreferences prefs;
        if (TextUtils.equals(FILE_KEY, DEFAULT_KEY)) {
            prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        } else {
            prefs = ctx.getSharedPreferences(FILE_KEY, Context.MODE_PRIVATE);
        }
        // Integer.MIN_VALUE marks a missing key; a stored value equal to it reads the same way.
        int rk = prefs.getInt(key, Integer.MIN_VALUE);
        return rk;
    }

    public static long getPrefLong(Context ctx, String FILE_KEY, String key) {
        SharedPreferences prefs;
        if (TextUtils.equals(FILE_KEY, DEFAULT_KEY)) {
            prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        } else {
            prefs = ctx.getSharedPreferences(FILE_KEY, Context.MODE_PRIVATE);
        }
        // Long.MIN_VALUE marks a missing key, the same way getPrefInt uses Integer.MIN_VALUE.
        long rk = prefs.getLong(key, Long.MIN_VALUE);
        return rk;
    }

    public static boolean getPrefBoolean(Context ctx, String FILE_KEY, String key) {
        SharedPreferences prefs;
        if (TextUtils.equals(FILE_KEY, DEFAULT_KEY)) {
            prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        } else {
            prefs = ctx.getSharedPreferences(FILE_KEY, Context.MODE_PRIVATE);
        }
        // A missing key reads as false.
        boolean rk = prefs.getBoolean(key, false);
        return rk;
    }

    public static void setPref(Context ctx, String FILE_KEY, String key, String data) {
        SharedPreferences prefs;
        if (TextUtils.equals(FILE_KEY, DEFAULT_KEY)) {
            prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        } else {
            prefs = ctx.getSharedPreferences(FILE_KEY, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor  editor = prefs.edit();
        editor.putString(key, data);
        // commit writes synchronously on the calling thread, and its success flag is not passed
        // back to the caller.
        editor.commit();
    }

    /**
     * data is unboxed for putBoolean, so a null Boolean throws a NullPointerException.
     */
    public static void setPref(Context ctx, String FILE_KEY, String key, Boolean data) {
        SharedPreferences prefs;
        if (TextUtils.equals(FILE_KEY, DEFAULT_KEY)) {
            prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        } else {
            prefs = ctx.getSharedPreferences(FILE_KEY, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, data);
        editor.commit();
    }

    public static void setPref(Context ctx, String FILE_KEY, String key, int data) {
        SharedPreferences prefs;
        if (TextUtils.equals(FILE_KEY, DEFAULT_KEY)) {
            prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        } else {
            prefs = ctx.getSharedPreferences(FILE_KEY, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, data);
        editor.commit();
    }

    public static void setPref(Context ctx, String FILE_KEY, String key, long data) {
        SharedPreferences prefs;
        if (TextUtils.equals(FILE_KEY, DEFAULT_KEY)) {
            prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        } else {
            prefs = ctx.getSharedPreferences(FILE_KEY, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, data);
        editor.commit();
    }


    public static String getDeviceId(Context context){
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The value is handed to L.d under the tag "DeviceID" before being returned.
        L.d("DeviceID", androidId);
        return androidId;
    }

    public static String getDeviceIdMD5(Context context){
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Same ANDROID_ID that getDeviceId reads, passed through Encryption.MD5 and then
        // upper-cased.
        String deviceId = Encryption.MD5(androidId).toUpperCase();
        return deviceId;
    }

    /*
 // 장치에 저장되어 있는 Push Token을 요청한다.
 // */
    public static String getPushToken(Context context){
        String pushTokenFile = "BabyTouch_BabyInfo_MOMINFO";

        // The file name and the "PUSHTOKEN" key must match setPushToken.
        // Returns "" when no token is saved.
        SharedPreferences settings = context.getSharedPreferences(pushTokenFile, Context.MODE_PRIVATE);
        return settings.getString("PUSHTOKEN", "");
    }

    /*
     * 해당 장치에 Push Token값을 Shared Preference 형태로 저장한다.
     */
    public static void setPushToken(Context context, String token){
        String pushTokenFile = "BabyTouch_BabyInfo_MOMINFO";

        // Same file name and key as getPushToken; commit writes the token before this method
        // returns.
        SharedPreferences settings = context.getSharedPreferences(pushTokenFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putString("PUSHTOKEN", token);
        prefEditor.commit();
    }
/*
*  App Version 얻음
 */
    public static String getAppVersionName(Context context) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager()
            .getPackageInfo(context.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            // A missing package yields "" instead of an exception; flags 0 ask for no extra
            // package data.
            e.printStackTrace();
            return "";
        }
        return packageInfo.versionName;
    }

}
