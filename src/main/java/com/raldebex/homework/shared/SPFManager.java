package com.raldebex.homework.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * App state kept in SharedPreferences: first run, release note and version code, and the premium
 * item that billing stores under Util.PREF_PREMIUM.
 */
public class SPFManager {

    private static final String FILE_KEY = "SPFMANAGER";
    private static final String KEY_FIRST_RUN = "FIRST_RUN";
    private static final String KEY_RELEASE_NOTE_CLOSE = "RELEASE_NOTE_CLOSE";
    private static final String KEY_VERSION_CODE = "VERSION_CODE";

    /** Premium items in the order of their index, as BuyPremiumActivity lists them. */
    private static final String[] PREMIUM_ITEMS = {"premium", "premium_365", "premium_100"};

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(FILE_KEY, Context.MODE_PRIVATE);
    }

    public static Boolean getFirstRun(Context context) {
        return getPrefs(context).getBoolean(KEY_FIRST_RUN, true);
    }

    public static void setFirstRun(Context context, boolean firstRun) {
        getPrefs(context).edit().putBoolean(KEY_FIRST_RUN, firstRun).commit();
    }

    public static boolean getReleaseNoteClose(Context context) {
        return getPrefs(context).getBoolean(KEY_RELEASE_NOTE_CLOSE, false);
    }

    public static void setReleaseNoteClose(Context context, boolean close) {
        getPrefs(context).edit().putBoolean(KEY_RELEASE_NOTE_CLOSE, close).commit();
    }

    /** The version code saved by setVersionCode, or 0 before the first save. */
    public static int getVersionCode(Context context) {
        return getPrefs(context).getInt(KEY_VERSION_CODE, 0);
    }

    /** Saves the installed app's version code. */
    public static void setVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        getPrefs(context).edit().putInt(KEY_VERSION_CODE, versionCode).commit();
    }

    /**
     * -1 when nothing was bought, else the index of the bought item: 0 premium (unlimited),
     * 1 premium_365, 2 premium_100.
     */
    public static int getPremiumUser(Context context) {
        if (!Util.getPrefBoolean(context, Util.PREF_PREMIUM.FILE_KEY, "PREMIUM")) {
            return -1;
        }
        String item = Util.getPrefString(context, Util.PREF_PREMIUM.FILE_KEY, "ITEM");
        for (int i = 0; i < PREMIUM_ITEMS.length; i++) {
            if (PREMIUM_ITEMS[i].equals(item)) {
                return i;
            }
        }
        return -1;
    }
}
